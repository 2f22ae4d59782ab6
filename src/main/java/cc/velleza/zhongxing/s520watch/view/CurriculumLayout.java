/*
 * Builds the timetable in notifDataChanaged, which runs in three steps. It sizes the row count
 * from the data and drops each entry into a lessons-by-seven grid, filling empty slots with blank
 * entries. It then adds the header labels, the number labels and one child per run of equal names,
 * each child carrying CellParams (row, column, span). onMeasure derives the column widths and row
 * height and stores them in fields that onLayout and the getters read, so those values mean
 * nothing before the first measure. setData alone changes nothing on screen; notifDataChanaged
 * must follow it.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A week's timetable: a header row of weekdays (Monday first), a column of lesson numbers, and
 * a grid of lessons. The same lesson name in consecutive lessons of a day shows as one cell.
 * Tapping a lesson cell, or the "+" that a tap on an empty cell puts there, reports it to the
 * curriculum click listener; a long press on a lesson cell reports it to the delete listener.
 * Either view's tag is the list of {@link CurriculumInfo} it covers. Tapping a lesson number
 * reports its index to the lesson click listener.
 */
public class CurriculumLayout extends ViewGroup {
    /**
     * Fixed column count; entries whose weekday lies outside 0..6 are dropped.
     */
    private static final int DAYS = 7;
    /**
     * Row count used when data is null or empty; otherwise the rows come from the data.
     */
    private static final int DEFAULT_LESSONS = 8;
    /**
     * Cell colours are picked by the hash of the lesson name, so equal names always get the same
     * colour.
     */
    private static final int[] COLORS = {0xFF26A69A, 0xFF42A5F5, 0xFFAB47BC, 0xFFFFA726, 0xFFEF5350, 0xFF66BB6A, 0xFF5C6BC0, 0xFF8D6E63};

    /** One lesson of one weekday: lesson and weekday count from 0 (weekday 0 is Monday). */
    public static class CurriculumInfo implements Serializable {
        public int lesson;
        public int weekday;
        public String name;
    }

    public interface OnLessonClickLestener {
        void onLessonClick(int index);
    }

    /**
     * Held by reference and only read; the blank entries for empty slots go into a local grid,
     * never into this list.
     */
    private List<CurriculumInfo> data;
    private int lessons = DEFAULT_LESSONS;
    private View addButton;
    private OnClickListener onCurriculumClickListener;
    private OnLongClickListener onCurriculumDeleteListener;
    private OnLessonClickLestener onLessonClickListener;
    private int weekDaysHeight;
    private int lessonsWidth;
    private int cellWidth;
    private int cellHeight;

    public CurriculumLayout(Context context) {
        this(context, null);
    }

    public CurriculumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs with data still null, so a fresh view shows eight rows of empty cells.
        notifDataChanaged();
    }

    public void setData(List<CurriculumInfo> data) {
        this.data = data;
    }

    public void setOnCurriculumClickLestener(OnClickListener listener) {
        onCurriculumClickListener = listener;
    }

    public void setOnCurriculumDeleteLestener(OnLongClickListener listener) {
        onCurriculumDeleteListener = listener;
    }

    public void setOnLessonClickLestener(OnLessonClickLestener listener) {
        onLessonClickListener = listener;
    }

    public int getWeekDaysLayoutHeight() {
        return weekDaysHeight;
    }

    public int getLessonsLayoutWidth() {
        return lessonsWidth;
    }

    public int getCurriculumInfoHeight() {
        return cellHeight;
    }

    public int getCurriculumInfoWidth() {
        return cellWidth;
    }

    /** Removes the "+" of an empty cell. */
    public void clearAddButton() {
        if (addButton != null) {
            removeView(addButton);
            addButton = null;
        }
    }

    /** Rebuilds the grid from the data. */
    public void notifDataChanaged() {
        removeAllViews();
        addButton = null;
        // With data, the row count becomes the largest lesson + 1. Lessons 0 and 5, for example,
        // give six rows even though rows 1 to 4 are empty.
        lessons = DEFAULT_LESSONS;
        if (data != null && !data.isEmpty()) {
            lessons = 0;
            for (CurriculumInfo info : data) {
                lessons = Math.max(lessons, info.lesson + 1);
            }
        }
        CurriculumInfo[][] grid = new CurriculumInfo[lessons][DAYS];
        if (data != null) {
            for (CurriculumInfo info : data) {
                // Negative lessons and out-of-range weekdays are skipped, while lesson is always
                // below lessons here. When two entries share a slot, the later one wins.
                if (info.lesson >= 0 && info.weekday >= 0 && info.weekday < DAYS) {
                    grid[info.lesson][info.weekday] = info;
                }
            }
        }
        // getShortWeekdays is indexed by the Calendar day constants, not from Monday, hence the
        // order array that puts Monday in column 0.
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int day = 0; day < DAYS; day++) {
            TextView header = label(weekdays[order[day]], 0xFF0B7079);
            addView(header, new CellParams(-1, day, 1));
        }
        for (int lesson = 0; lesson < lessons; lesson++) {
            TextView number = label(String.valueOf(lesson + 1), 0xFF0B7079);
            // A final copy of the loop index for the listener to capture.
            final int index = lesson;
            number.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLessonClickListener != null) {
                        onLessonClickListener.onLessonClick(index);
                    }
                }
            });
            addView(number, new CellParams(lesson, -1, 1));
        }
        // Walks each day's column top to bottom, making one child per empty slot and one per run
        // of equal names.
        for (int day = 0; day < DAYS; day++) {
            int lesson = 0;
            while (lesson < lessons) {
                // cell never returns null: an empty slot gets a blank entry that knows its lesson
                // and weekday, which the empty cell later reports.
                CurriculumInfo info = cell(grid, lesson, day);
                // A null or empty name counts as empty.
                if (TextUtils.isEmpty(info.name)) {
                    addEmptyCell(info, lesson, day);
                    lesson++;
                    continue;
                }
                List<CurriculumInfo> covered = new ArrayList<CurriculumInfo>();
                covered.add(info);
                int end = lesson + 1;
                // Extends the run while the next row has the same name. Maths at lessons 2, 3 and
                // 4 followed by Art at 5 gives one cell at row 2 with span 3, and the walk resumes
                // at 5. Equal names with a gap between them become separate cells.
                while (end < lessons && info.name.equals(cell(grid, end, day).name)) {
                    covered.add(cell(grid, end, day));
                    end++;
                }
                addLessonCell(covered, lesson, day, end - lesson);
                lesson = end;
            }
        }
        // The children changed and the row count may have changed, so the measured height can
        // differ.
        requestLayout();
    }

    private static CurriculumInfo cell(CurriculumInfo[][] grid, int lesson, int day) {
        if (grid[lesson][day] == null) {
            CurriculumInfo info = new CurriculumInfo();
            info.lesson = lesson;
            info.weekday = day;
            info.name = "";
            grid[lesson][day] = info;
        }
        return grid[lesson][day];
    }

    private TextView label(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return view;
    }

    private void addLessonCell(List<CurriculumInfo> covered, int lesson, int day, int span) {
        String name = covered.get(0).name;
        TextView cell = label(name, 0xFFFFFFFF);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        // Allows two text lines for each lesson the cell spans.
        cell.setMaxLines(2 * span);
        GradientDrawable background = new GradientDrawable();
        // Masking the sign bit keeps the index non-negative for negative hash codes.
        background.setColor(COLORS[(name.hashCode() & 0x7FFFFFFF) % COLORS.length]);
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        cell.setBackgroundDrawable(background);
        // The listeners read this list to learn which lessons and weekday the cell covers.
        cell.setTag(covered);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAddButton();
                if (onCurriculumClickListener != null) {
                    onCurriculumClickListener.onClick(v);
                }
            }
        });
        cell.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no delete listener is set, so the long press is not consumed.
                return onCurriculumDeleteListener != null && onCurriculumDeleteListener.onLongClick(v);
            }
        });
        addView(cell, new CellParams(lesson, day, span));
    }

    private void addEmptyCell(final CurriculumInfo info, final int lesson, final int day) {
        // An invisible view that serves only as a tap target for the empty slot.
        View cell = new View(getContext());
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one "+" exists at a time; a tap elsewhere first removes the previous one.
                clearAddButton();
                TextView plus = label("+", 0xFF0B7079);
                plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                GradientDrawable background = new GradientDrawable();
                background.setColor(0x220B7079);
                background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
                plus.setBackgroundDrawable(background);
                List<CurriculumInfo> covered = new ArrayList<CurriculumInfo>();
                covered.add(info);
                plus.setTag(covered);
                plus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCurriculumClickListener != null) {
                            onCurriculumClickListener.onClick(v);
                        }
                    }
                });
                // Added after the blank cell with the same CellParams, so it is drawn on top of
                // it.
                addButton = plus;
                addView(plus, new CellParams(lesson, day, 1));
            }
        });
        addView(cell, new CellParams(lesson, day, 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // An UNSPECIFIED width falls back to 360 dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (360 * density) : MeasureSpec.getSize(widthMeasureSpec);
        weekDaysHeight = (int) (32 * density);
        // The number column takes an eighth of the width and the rest is split over seven days. A
        // width of 1080 gives lessonsWidth 135 and cellWidth (1080 - 135) / 7 = 135.
        lessonsWidth = width / 8;
        cellWidth = (width - lessonsWidth) / DAYS;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // An exact height is shared among the rows. At density 3 a height of 1000 leaves 1000
            // - 96 = 904, or 113 px for each of 8 rows; Math.max keeps rows at least 1 px high.
            cellHeight = Math.max(1, (MeasureSpec.getSize(heightMeasureSpec) - weekDaysHeight) / lessons);
        } else {
            // Without an exact height, each row is 56 dp tall.
            cellHeight = (int) (56 * density);
        }
        int height = weekDaysHeight + cellHeight * lessons;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellParams params = (CellParams) child.getLayoutParams();
            int w = params.column < 0 ? lessonsWidth : cellWidth;
            int h = params.row < 0 ? weekDaysHeight : cellHeight * params.span;
            // Each child is inset by its gap on every side; the header and number labels have gap
            // 0.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - 2 * params.gap), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h - 2 * params.gap), MeasureSpec.EXACTLY));
        }
        // resolveSize keeps the wanted height within an AT_MOST limit, or takes the exact size.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellParams params = (CellParams) child.getLayoutParams();
            // Column -1 sits at x = 0; other columns start past the number column. Column 2 with
            // cellWidth 135 starts at 135 + 270 = 405.
            int left = params.column < 0 ? 0 : lessonsWidth + params.column * cellWidth;
            int top = params.row < 0 ? 0 : weekDaysHeight + params.row * cellHeight;
            child.layout(left + params.gap, top + params.gap,
                    left + params.gap + child.getMeasuredWidth(), top + params.gap + child.getMeasuredHeight());
        }
    }

    /** Where a child sits: row -1 is the weekday header, column -1 the lesson numbers. */
    private class CellParams extends ViewGroup.LayoutParams {
        final int row;
        final int column;
        final int span;
        final int gap;

        CellParams(int row, int column, int span) {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.row = row;
            this.column = column;
            this.span = span;
            // Grid cells get a one-dp gap, truncated to whole pixels: density 2.625 gives 2 px.
            this.gap = row >= 0 && column >= 0 ? (int) getResources().getDisplayMetrics().density : 0;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children must carry CellParams, since onMeasure and onLayout cast to it.
        return p instanceof CellParams;
    }
}
