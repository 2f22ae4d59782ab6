/*
 * Stand-in for AigeStudio's WheelPicker (cn.aigestudio.wheelpicker, not served here): a wheel that
 * holds a list and the position of the selected item. It draws the selected item in the middle,
 * with its neighbours fainter above and below, and a vertical drag turns it one item per row
 * height.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    private static final int VISIBLE_NEIGHBOURS = 2;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List mData = new ArrayList();
    private int mSelectedItemPosition;
    private float mDownY;
    private int mDownPosition;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(20 * context.getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public List getData() {
        return mData;
    }

    public void setData(List data) {
        mData = data == null ? new ArrayList() : data;
        setSelectedItemPosition(mSelectedItemPosition);
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    /** Selects position, kept within the data. */
    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = Math.max(0, Math.min(position, mData.size() - 1));
        invalidate();
    }

    /** The item shown in the middle: the selected one. */
    public int getCurrentItemPosition() {
        return mSelectedItemPosition;
    }

    private float rowHeight() {
        return mPaint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0f;
        for (Object item : mData) {
            widest = Math.max(widest, mPaint.measureText(String.valueOf(item)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        int height = (int) (rowHeight() * (2 * VISIBLE_NEIGHBOURS + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = -VISIBLE_NEIGHBOURS; i <= VISIBLE_NEIGHBOURS; i++) {
            int position = mSelectedItemPosition + i;
            if (position < 0 || position >= mData.size()) {
                continue;
            }
            mPaint.setColor(i == 0 ? Color.BLACK : Color.LTGRAY);
            float baseline = centreY + i * rowHeight() - (mPaint.ascent() + mPaint.descent()) / 2f;
            canvas.drawText(String.valueOf(mData.get(position)), x, baseline, mPaint);
        }
    }

    /**
     * Unlike the library's WheelPicker, which flings and then settles on an item after the finger
     * lifts, this stub only follows the drag and ignores ACTION_UP, so the wheel stops wherever
     * the finger leaves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownPosition = mSelectedItemPosition;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A selection made by dragging is told to no listener, whereas the library's wheel
                // reports the item it settles on to its OnItemSelectedListener.
                setSelectedItemPosition(mDownPosition - Math.round((event.getY() - mDownY) / rowHeight()));
                return true;
            default:
                return true;
        }
    }
}
