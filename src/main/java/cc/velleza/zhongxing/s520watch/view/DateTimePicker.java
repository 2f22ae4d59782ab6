package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time wheels put into a container: {@link #date} (one item per day), {@link #hour}
 * (00-23) and {@link #min} (00-59). Set it up with the chained setters and the wheels' own
 * setters, then {@link #create()} fills and shows the wheels; the getters read the choice.
 */
public class DateTimePicker {
    public final DateWheel date;
    public final LoopView hour;
    public final LoopView min;

    private final ViewGroup container;
    private final Calendar initial = Calendar.getInstance();
    private boolean showDate = true;
    private boolean showTime = true;
    private int maxYear = -1;
    private int maxMonth = -1;
    private int maxDay = -1;
    private boolean created;

    private DateTimePicker(ViewGroup container) {
        this.container = container;
        Context context = container.getContext();
        date = new DateWheel(context);
        hour = new LoopView(context);
        min = new LoopView(context);
    }

    /** Pickers for the given container; the wheels go into it on {@link #create()}. */
    public static DateTimePicker init(ViewGroup container) {
        return new DateTimePicker(container);
    }

    public DateTimePicker setShowDate(boolean show) {
        showDate = show;
        return this;
    }

    public DateTimePicker setShowTime(boolean show) {
        showTime = show;
        return this;
    }

    /** The date shown first (its time of day is not used). */
    public DateTimePicker setDate(Date value) {
        Calendar c = Calendar.getInstance();
        c.setTime(value == null ? new Date() : value);
        initial.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (created) {
            date.select(initial);
        }
        return this;
    }

    public DateTimePicker setHour(byte value) {
        initial.set(Calendar.HOUR_OF_DAY, value);
        return this;
    }

    public DateTimePicker setMin(byte value) {
        initial.set(Calendar.MINUTE, value);
        return this;
    }

    /** With setMaxMonth (1-12) and setMaxYear: the last date offered. */
    public DateTimePicker setMaxDay(int day) {
        maxDay = day;
        return this;
    }

    public DateTimePicker setMaxMonth(int month) {
        maxMonth = month;
        return this;
    }

    public DateTimePicker setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public boolean isCreated() {
        return created;
    }

    /** Fills the wheels, selects the values set, and shows them in the container. */
    public void create() {
        if (maxYear > 0) {
            Calendar max = Calendar.getInstance();
            max.clear();
            max.set(maxYear, maxMonth > 0 ? maxMonth - 1 : Calendar.DECEMBER, 1);
            max.set(Calendar.DAY_OF_MONTH, maxDay > 0 ? maxDay : max.getActualMaximum(Calendar.DAY_OF_MONTH));
            date.setMaxDate(max);
        }
        date.select(initial);
        hour.setItems(numbers(24));
        hour.setSelectedItemPosition(initial.get(Calendar.HOUR_OF_DAY));
        min.setItems(numbers(60));
        min.setSelectedItemPosition(initial.get(Calendar.MINUTE));
        date.setVisibility(showDate ? ViewGroup.VISIBLE : ViewGroup.GONE);
        hour.setVisibility(showTime ? ViewGroup.VISIBLE : ViewGroup.GONE);
        min.setVisibility(showTime ? ViewGroup.VISIBLE : ViewGroup.GONE);
        if (!created) {
            // A container reused for a new picker drops the wheels of the one before.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof WheelRow) {
                    container.removeViewAt(i);
                }
            }
            LinearLayout row = new WheelRow(container.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(date, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            row.addView(hour, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(min, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        created = true;
    }

    /** The row that holds one picker's wheels. */
    private static class WheelRow extends LinearLayout {
        WheelRow(Context context) {
            super(context);
        }
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }

    public int getCurHour() {
        return created ? hour.getSelectedItemPosition() : initial.get(Calendar.HOUR_OF_DAY);
    }

    public int getCurMin() {
        return created ? min.getSelectedItemPosition() : initial.get(Calendar.MINUTE);
    }

    /** The chosen day at the chosen hour and minute, seconds 0. */
    public Date getCurDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        if (created) {
            Calendar day = date.getSelectedDay();
            c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        } else {
            c.set(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        }
        c.set(Calendar.HOUR_OF_DAY, getCurHour());
        c.set(Calendar.MINUTE, getCurMin());
        return c.getTime();
    }

    /**
     * A wheel of days from January 1st of the start year to December 31st of the end year (or the
     * max date when earlier); by default a hundred years either side of this year.
     */
    public static class DateWheel extends LoopView {
        private static final long DAY = 24L * 60 * 60 * 1000;
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.getDefault());
        private int yearStart = Calendar.getInstance().get(Calendar.YEAR) - 100;
        private int yearEnd = Calendar.getInstance().get(Calendar.YEAR) + 100;
        private Calendar maxDate;
        /** The day numbers of the first and the last day, kept as the years and the max date are set. */
        private long firstDay;
        private long lastDay;

        public DateWheel(Context context) {
            super(context);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            range();
        }

        public void setYearStart(int year) {
            yearStart = year;
            range();
        }

        public void setYearEnd(int year) {
            yearEnd = year;
            range();
        }

        void setMaxDate(Calendar max) {
            maxDate = max;
            range();
        }

        private void range() {
            firstDay = dayNumber(yearStart, Calendar.JANUARY, 1);
            lastDay = dayNumber(yearEnd, Calendar.DECEMBER, 31);
            if (maxDate != null) {
                lastDay = Math.min(lastDay, dayNumber(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH)));
            }
            requestLayout();
        }

        /** Day numbers count from 1970-01-01 in UTC, which has no daylight saving gaps. */
        private static long dayNumber(int year, int month, int day) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(year, month, day);
            return c.getTimeInMillis() / DAY;
        }

        @Override
        protected int getItemCount() {
            return (int) Math.max(0, lastDay - firstDay + 1);
        }

        @Override
        protected String getItemText(int position) {
            return format.format(new Date((firstDay + position) * DAY));
        }

        void select(Calendar day) {
            long number = dayNumber(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            number = Math.max(firstDay, Math.min(lastDay, number));
            setSelectedItemPosition((int) (number - firstDay));
        }

        /** The selected day, as a calendar in the default time zone. */
        public Calendar getSelectedDay() {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis((firstDay + getSelectedItemPosition()) * DAY);
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
            return day;
        }
    }
}
