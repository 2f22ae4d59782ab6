/*
 * Stand-in for MPAndroidChart v3.0's BarChart (com.github.PhilJay:MPAndroidChart, not served here).
 * It lays the bars of its BarData out along the x axis' range and shows a window of that range
 * (setScaleMinima, setVisibleXRange, moveViewToX) that a drag scrolls. On its Canvas it draws the
 * bars, their values, the grid, the axis labels (through each axis' IAxisValueFormatter) and the
 * legend, and a tap on a bar calls the OnChartValueSelectedListener with that bar's entry. It has
 * no zoom gestures, so the calls that switch zooming off have nothing to switch.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View here; MPAndroidChart's BarChart descends from Chart, which is a ViewGroup.
 */
public class BarChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    /**
     * Held only for callers and never drawn, while MPAndroidChart draws the enabled description
     * text in the lower right corner.
     */
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final GestureDetector mGestures;
    private final float mDensity;
    private BarData mData;
    private OnChartValueSelectedListener mListener;
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mFitBars;
    private int mMaxVisibleCount = 100;
    private float mMinScaleX = 1f;
    private float mVisibleXMin;
    private float mVisibleXMax;
    /** Left edge of the shown window in x values; NaN until moved: the start of the axis. */
    private float mViewLeftX = Float.NaN;
    /** Width of the window that was drawn last, in x values. */
    private float mShownRange = 1f;
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!mDragEnabled || mContent.width() <= 0) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // The window moves only while the finger drags; MPAndroidChart by default keeps it
                // gliding after release, as drag deceleration is on.
                mViewLeftX += dx / mContent.width() * mShownRange;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectAt(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    /** The layout is worked out again on every draw, from the data as it is then. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Values are written on the bars only while fewer bars than count are shown. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Adds half a bar at both ends of a worked-out x range, so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Borders are drawn only when switched on, which no caller does; the width alone shows nothing. */
    public void setBorderWidth(float width) {
    }

    /** Shows 1/scaleX of the x range at a time (at least the whole range when scaleX <= 1). */
    public void setScaleMinima(float scaleX, float scaleY) {
        // scaleY is ignored and the y axis always shows its whole range, while MPAndroidChart also
        // zooms y to at least scaleY.
        mMinScaleX = Math.max(1f, scaleX);
        mVisibleXMin = mVisibleXMax = 0f;
    }

    /** Keeps the shown width of the x range between min and max. */
    public void setVisibleXRange(float min, float max) {
        mVisibleXMin = min;
        mVisibleXMax = max;
        invalidate();
    }

    /** Scrolls so that the shown window starts at xValue. */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        invalidate();
    }

    /** Lets the bars appear from left to right over durationX and grow over durationY (ms). */
    public void animateXY(final int durationX, final int durationY) {
        final int duration = Math.max(durationX, durationY);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, duration);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                mPhaseX = durationX <= 0 ? 1f : Math.min(1f, t / durationX);
                mPhaseY = durationY <= 0 ? 1f : Math.min(1f, t / durationY);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        return mGestures.onTouchEvent(event);
    }

    private void selectAt(float px, float py) {
        if (mListener == null || mData == null) {
            return;
        }
        float x = mViewLeftX + (px - mContent.left) / mContent.width() * mShownRange;
        float half = mData.getBarWidth() / 2f;
        BarEntry hit = null;
        int hitSet = -1;
        if (mContent.contains(px, py)) {
            for (int s = 0; s < mData.getDataSetCount(); s++) {
                IBarDataSet set = mData.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    float d = Math.abs(e.getX() - x);
                    if (d <= half && (hit == null || d < Math.abs(hit.getX() - x))) {
                        hit = e;
                        hitSet = s;
                    }
                }
            }
        }
        performClick();
        // A second tap on the same bar selects it again, and the bar is not drawn highlighted;
        // MPAndroidChart shades the tapped bar and clears the selection, calling
        // onNothingSelected, on a repeat tap.
        if (hit == null) {
            mListener.onNothingSelected();
        } else {
            mListener.onValueSelected(hit, new Highlight(hit.getX(), hit.getY(), hitSet));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float half = mFitBars ? mData.getBarWidth() / 2f : 0f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        mAxisLeft.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        mAxisRight.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());

        // the shown window of the x range
        float xMin = mXAxis.getAxisMinimum();
        float total = mXAxis.getAxisMaximum() - xMin;
        float range = total / mMinScaleX;
        if (mVisibleXMax > 0f) {
            range = Math.min(Math.max(range, mVisibleXMin), mVisibleXMax);
        }
        range = Math.min(range, total);
        float left = Float.isNaN(mViewLeftX) ? xMin : Math.max(xMin, Math.min(mViewLeftX, xMin + total - range));
        mViewLeftX = left;
        mShownRange = range;

        // the content rectangle: the view less the room for labels and legend
        float[] leftLabels = labels(mAxisLeft, mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        float[] rightLabels = labels(mAxisRight, mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());
        float[] xLabels = labels(mXAxis, left, left + range);
        mContent.set(getPaddingLeft(), getPaddingTop() + 10 * mDensity,
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mContent.left += labelRoom(mAxisLeft, leftLabels);
        mContent.right -= labelRoom(mAxisRight, rightLabels);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mContent.bottom -= textSize(mXAxis.getTextSize()) + 10 * mDensity;
        }
        if (mLegend.isEnabled()) {
            mContent.bottom -= textSize(mLegend.getTextSize()) * 1.5f + 5 * mDensity;
        }
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisRight, rightLabels, false);
        drawYAxis(canvas, mAxisLeft, leftLabels, true);
        drawXAxis(canvas, xLabels, left, range);
        drawBars(canvas, left, range);
        drawLegend(canvas);
    }

    private void drawBars(Canvas canvas, float left, float range) {
        float half = mData.getBarWidth() / 2f;
        List<float[]> values = new ArrayList<float[]>();
        canvas.save();
        canvas.clipRect(mContent.left, 0, mContent.right, mContent.bottom);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            int shown = (int) Math.ceil(set.getEntryCount() * mPhaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e.getX() + half < left || e.getX() - half > left + range) {
                    continue;
                }
                float barLeft = xPx(e.getX() - half, left, range);
                float barRight = xPx(e.getX() + half, left, range);
                if (mDrawBarShadow) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getBarShadowColor());
                    canvas.drawRect(barLeft, mContent.top, barRight, mContent.bottom, mPaint);
                }
                float y = e.getY() * mPhaseY;
                float top = yPx(Math.max(y, 0f));
                float bottom = yPx(Math.min(y, 0f));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(barLeft, top, barRight, bottom, mPaint);
                if (set.getBarBorderWidth() > 0f) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(set.getBarBorderWidth() * mDensity);
                    // Always black; MPAndroidChart takes the data set's border colour, which is
                    // black by default.
                    mPaint.setColor(Color.BLACK);
                    canvas.drawRect(barLeft, top, barRight, bottom, mPaint);
                }
                values.add(new float[]{(barLeft + barRight) / 2f, y >= 0 ? top : bottom, e.getY()});
            }
        }
        // Counts bars in the shown window; MPAndroidChart compares the whole entry count with this
        // count times the x zoom.
        if (mData.isDrawValuesEnabled() && values.size() < mMaxVisibleCount) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mData.getValueTextColor());
            mPaint.setTextSize(textSize(mData.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            float gap = 4 * mDensity;
            for (float[] v : values) {
                float y = mDrawValueAboveBar ? v[1] - gap : v[1] + gap + mPaint.getTextSize();
                canvas.drawText(valueText(v[2]), v[0], y, mPaint);
            }
        }
        canvas.restore();
    }

    private static String valueText(float value) {
        // Whole numbers with no decimals, others with one; MPAndroidChart formats values through
        // each data set's value formatter instead.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(java.util.Locale.US, "%.1f", value);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] labels, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        if (axis.isDrawGridLinesEnabled()) {
            mPaint.setColor(Color.LTGRAY);
            mPaint.setPathEffect(axis.getGridDashPathEffect());
            for (float v : labels) {
                float y = yPx(axis, v);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            mPaint.setPathEffect(null);
        }
        mPaint.setColor(Color.GRAY);
        float x = leftSide ? mContent.left : mContent.right;
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        if (axis.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(textSize(axis.getTextSize()));
            mPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float offset = axis.getXOffset() * mDensity;
            for (float v : labels) {
                canvas.drawText(axis.getFormattedLabel(v), leftSide ? x - offset : x + offset,
                        yPx(axis, v) + mPaint.getTextSize() / 3f, mPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, float[] labels, float left, float range) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        if (mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(Color.LTGRAY);
            mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (float v : labels) {
                float x = xPx(v, left, range);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            mPaint.setPathEffect(null);
        }
        mPaint.setColor(Color.GRAY);
        // The x axis line and labels always sit at the bottom; MPAndroidChart's XAxis defaults to
        // the top.
        canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        if (mXAxis.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(textSize(mXAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = mContent.bottom + 5 * mDensity + mPaint.getTextSize();
            for (float v : labels) {
                canvas.drawText(mXAxis.getFormattedLabel(v), xPx(v, left, range), y, mPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize(mLegend.getTextSize()));
        mPaint.setTextAlign(Paint.Align.LEFT);
        float form = mLegend.getFormSize() * mDensity;
        float formGap = form > 0 ? form + 4 * mDensity : 0f;
        float space = mLegend.getXEntrySpace() * mDensity;
        float width = 0f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            width += (s > 0 ? space : 0f) + formGap + mPaint.measureText(label(s));
        }
        // Centred under the chart; MPAndroidChart's legend defaults to the bottom left.
        float x = (getWidth() - width) / 2f;
        float baseline = getHeight() - getPaddingBottom() - mPaint.getTextSize() / 2f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            if (form > 0) {
                mPaint.setColor(set.getColor(0));
                canvas.drawRect(x, baseline - form, x + form, baseline, mPaint);
            }
            x += formGap;
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(label(s), x, baseline, mPaint);
            x += mPaint.measureText(label(s)) + space;
        }
    }

    private String label(int set) {
        String label = mData.getDataSetByIndex(set).getLabel();
        return label == null ? "" : label;
    }

    /** Label values between min and max: evenly spread when forced, else at round steps. */
    private static float[] labels(AxisBase axis, float min, float max) {
        int count = axis.getLabelCount();
        float range = max - min;
        if (count <= 0 || range <= 0) {
            return new float[0];
        }
        if (axis.isForceLabelsEnabled()) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = count == 1 ? min : min + range * i / (count - 1);
            }
            return values;
        }
        double raw = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.max(Math.ceil(raw / magnitude) * magnitude, axis.getGranularity());
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    private float labelRoom(YAxis axis, float[] labels) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mPaint.setTextSize(textSize(axis.getTextSize()));
        float widest = 0f;
        for (float v : labels) {
            widest = Math.max(widest, mPaint.measureText(axis.getFormattedLabel(v)));
        }
        return widest + 2 * axis.getXOffset() * mDensity;
    }

    private float textSize(float dp) {
        return dp * mDensity;
    }

    private float xPx(float x, float left, float range) {
        return mContent.left + (x - left) / range * mContent.width();
    }

    private float yPx(float y) {
        // Every bar is placed on the left axis; MPAndroidChart places each data set on the axis it
        // depends on.
        return yPx(mAxisLeft, y);
    }

    private float yPx(YAxis axis, float y) {
        float min = axis.getAxisMinimum();
        float span = axis.getAxisMaximum() - min;
        return mContent.bottom - (y - min) / span * mContent.height();
    }
}
