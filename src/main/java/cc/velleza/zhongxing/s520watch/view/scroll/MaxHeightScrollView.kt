/*
 * Limits how tall this ScrollView can measure itself. On each measure pass while wm is null,
 * onMeasure takes the cap from the display height of a hosting BaseActivity. It then shrinks the
 * incoming height spec's size to that cap in every mode and hands the rebuilt spec to ScrollView's
 * own measuring.
 */
package cc.velleza.zhongxing.s520watch.view.scroll

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView

import cn.yc.base.BaseActivity

class MaxHeightScrollView : ScrollView {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Cap in pixels, kept at 50 when the context is not a BaseActivity.
     */
    private var mMaxHeight = 50
    var wm: WindowManager? = null
    val TAG = "MaxHeightScrollView"
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.e(TAG, "onMeasure " + measuredHeight + "  " + widthMeasureSpec + " " + heightMeasureSpec)

        // Limit the height to a tenth of the screen height when hosted in a BaseActivity
        if (wm == null && context is BaseActivity) {
            val atx = context as BaseActivity

            // Example: a display 1920 pixels high gives a cap of 1920 / 10 = 192.
            mMaxHeight = atx.windowManager.defaultDisplay.height / 10
        }
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // EXACTLY, UNSPECIFIED and AT_MOST are all clamped the same way, so an exact size from the
        // parent is also cut down to the cap.
        if (heightMode == View.MeasureSpec.EXACTLY && heightSize > mMaxHeight) {
            heightSize = mMaxHeight
        }
        if (heightMode == View.MeasureSpec.UNSPECIFIED && heightSize > mMaxHeight) {
            heightSize = mMaxHeight
        }
        if (heightMode == View.MeasureSpec.AT_MOST && heightSize > mMaxHeight) {
            heightSize = mMaxHeight
        }
        // Only the size changes and the mode stays. For example, AT_MOST 800 with a cap of 192
        // becomes AT_MOST 192.
        val limitedHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode)

        super.onMeasure(widthMeasureSpec, limitedHeightMeasureSpec)
        Log.e(TAG, "onMeasure " + measuredHeight + " " + widthMeasureSpec + " " + heightMeasureSpec + " " + mMaxHeight)

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }
}
