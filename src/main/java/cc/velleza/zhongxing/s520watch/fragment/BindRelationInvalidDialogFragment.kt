/*
 * Shows a dialog anchored to the bottom of the screen that asks for a verification code. It has a
 * countdown-limited button to request a new code and a confirm button that hands the entered code
 * back. showInvalidDialog packs the texts and request code into the fragment's arguments and shows
 * the fragment. onCreateView reads them back, builds a full-window ConstraintLayout and fills it
 * through createDialogView, which builds content only for the two ReqCode constants. onStart
 * stretches the dialog window over the whole screen with a transparent, dimmed background.
 * Requesting a code goes through onGetInvalidCode; confirming delivers the code through
 * onActivityResult of the target fragment or the host activity.
 */
package cc.velleza.zhongxing.s520watch.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cc.velleza.zhongxing.s520watch.R

import kotlin.jvm.JvmStatic

open class BindRelationInvalidDialogFragment : AppCompatDialogFragment() {
    companion object {
        /**
         * Intent extra names used by the confirm button: Key_InvalidCode carries the trimmed
         * input, and Key_ExtraData carries the whole arguments bundle.
         */
        @JvmStatic
        val Key_ExtraData = "Key_ExtraData"
        @JvmStatic
        val Key_InvalidCode = "Key_InvalidCode"
        /**
         * Request codes accepted by createDialogView. They also serve as view ids:
         * ReqCode_Invalid_Email for the title, ReqCode_Invalid_Phone for the tips and
         * ReqCode_Invalid_Phone + 1 for the input, so constraints can refer to those views.
         */
        @JvmStatic
        val ReqCode_Invalid_Email = 0x00FF0001
        @JvmStatic
        val ReqCode_Invalid_Phone = 0x00FF0002

        /**
         * Builds one GradientDrawable per entry and registers it under that entry's state set.
         * Each entry must be exactly two arrays: the state set, then a color config of fill color,
         * optional stroke color and stroke width.
         */
        @JvmStatic
        fun generateCustomStateListDrawable(shape: Int,
                                            corners: FloatArray?,
                                            vararg stateValueAndConfigs: Array<out IntArray?>?): MyStateListDrawable? {

            val drawable = MyStateListDrawable()
            val iterator = stateValueAndConfigs.iterator()

            while (iterator.hasNext()) {
                val stateValueAndConfig = iterator.next()

                // A null or wrongly sized entry makes the whole call return null, and any states
                // already added are discarded.
                if (stateValueAndConfig == null || stateValueAndConfig.size != 2) {
                    return null
                }

                val stateSet = stateValueAndConfig[0]
                val colorConfig = stateValueAndConfig[1]
                if (stateSet == null || colorConfig == null) {
                    return null
                }
                val shapeDrawable = GradientDrawable()
                shapeDrawable.shape = shape

                // Corner arrays of any length other than 1, 4 or 8 are ignored, which leaves
                // square corners.
                if (corners != null) {
                    if (corners.size == 1) {
                        shapeDrawable.cornerRadius = corners[0]
                    } else if (corners.size == 8) {
                        shapeDrawable.cornerRadii = corners
                    } else if (corners.size == 4) {
                        //  注意：数组用 8 个值来代表 4 个对角的圆角半径。需要为每个角指定 X,Y 两个半径值，尽管目前的实现中暂时只使用 X 值。
                        val newCorners = FloatArray(8)
                        // Each per-corner value is doubled into an X,Y pair, so [0, c, c, 0]
                        // becomes [0, 0, c, c, c, c, 0, 0]. That rounds only the top-right and
                        // bottom-right corners.
                        0.until(corners.size).forEach {
                            newCorners[it * 2] = corners[it]
                            newCorners[it * 2 + 1] = corners[it]
                        }
                        shapeDrawable.cornerRadii = newCorners
                    }
                }

                shapeDrawable.setColor(colorConfig[0])
                // A stroke is applied only when the config has at least three values; with two
                // values the second one is unused.
                if (colorConfig.size >= 3) {
                    // setStroke takes the width first, so index 2 is the width and index 1 is the
                    // color.
                    shapeDrawable.setStroke(colorConfig[2], colorConfig[1])
                }
                // States are matched in the order they were added, so a pressed entry placed
                // before its negated counterpart wins while the view is pressed.
                drawable.addState(stateSet, shapeDrawable)
            }
            // With no entries at all, the result is an empty drawable rather than null.
            return drawable
        }

        @JvmStatic
        fun showInvalidDialog(activity: AppCompatActivity,
                              reqCode: Int,
                              targetFragment: Fragment? = null,
                              title: String?,
                              tips: String?,
                              btnGetText: String?,
                              btnConfirmText: String?,
                              bindRelationInvalidDialogFragment: BindRelationInvalidDialogFragment = BindRelationInvalidDialogFragment()) {
            // Reusing an existing bundle keeps any extra keys a caller set, and those keys travel
            // back in Key_ExtraData.
            val arguments = bindRelationInvalidDialogFragment.arguments ?: Bundle()
            arguments.putInt("ReqCode", reqCode)
            arguments.putString("Title", title)
            arguments.putString("Tips", tips)
            arguments.putString("BtnGetText", btnGetText)
            arguments.putString("BtnConfirmText", btnConfirmText)
            bindRelationInvalidDialogFragment.arguments = arguments

            if (targetFragment != null) {
                // onCreateView prefers targetRequestCode, so with a target the request code comes
                // from here rather than from the ReqCode argument.
                bindRelationInvalidDialogFragment.setTargetFragment(targetFragment, reqCode)
            }

            // A target fragment's own manager is used so that the dialog and its target live in
            // the same FragmentManager.
            bindRelationInvalidDialogFragment.show(
                    if (targetFragment == null) activity.supportFragmentManager else targetFragment.fragmentManager,
                    "BindRelationInvalidDialogFragment")
        }

        /**
         * Records every state/drawable pair in statesDrawableList in insertion order, next to the
         * normal StateListDrawable registration.
         */
        class MyStateListDrawable : StateListDrawable() {
            var statesDrawableList = mutableListOf<StatesDrawable>()

            inner class StatesDrawable {
                var drawable: Drawable? = null
                var stateSet: IntArray? = null
            }

            override fun addState(stateSet: IntArray, drawable: Drawable) {
                super.addState(stateSet, drawable)
                statesDrawableList.add(StatesDrawable().also { it.stateSet = stateSet;it.drawable = drawable })
            }
        }
    }

    /**
     * Filled in onCreateView from the arguments before createDialogView runs.
     */
    var reqCode = 0
    var title: String? = null
    var tips: String? = null
    var btnGetText: String? = null
    var btnConfirmText: String? = null
    /**
     * Created together with the get-code button and cancelled in onDestroyView, so its callbacks
     * never touch a destroyed view.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * Rounds to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 = 8px. It needs an attached
     * context.
     */
    fun dip2px(dpValue: Float): Int = (context!!.resources.displayMetrics.density * dpValue + 0.5F).toInt()

    /**
     * 设置控件背景色
     */
    @Suppress("DEPRECATION")
    fun setBackgroundDrawableCompat(v: View, background: Drawable?) {
        // setBackground exists only from API 16; older versions use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.background = background
        } else {
            v.setBackgroundDrawable(background)
        }
    }

    /**
     * Hook that returns target unchanged here. The keyboard handler passes action 1 and the margin
     * params through it, so subclasses can adjust them.
     */
    open fun <T> oemTarget(action: Int = 0, target: T): T = target


    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    @Suppress("NAME_SHADOWING", "DEPRECATION")
    open fun createDialogView(container: ConstraintLayout, reqCode: Int): View? {

        // Only the two ReqCode constants get built-in content; a subclass can override this for
        // other codes.
        when (reqCode) {
            ReqCode_Invalid_Email,
            ReqCode_Invalid_Phone -> {
                val padding = dip2px(16F)
                // The white card itself. Its click listener hides the keyboard and consumes the
                // click, so taps on the card never reach the outer layout, which dismisses the
                // dialog.
                val dialogLayout = ConstraintLayout(context!!).apply {
                    setBackgroundColor(Color.WHITE)
                    setPadding(padding, padding, padding, padding)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        setPaddingRelative(padding, padding, padding, padding)
                    }
                    setOnClickListener {
                        (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
                            it.hideSoftInputFromWindow(windowToken, 0)
                        }
                    }
                    // Width 0 with both sides tied to the parent stretches the card edge to edge,
                    // and bottomToBottom pins it to the bottom.
                    layoutParams = ConstraintLayout.LayoutParams(0, WRAP_CONTENT).apply {
                        leftToLeft = 0
                        startToStart = 0
                        rightToRight = 0
                        endToEnd = 0
                        bottomToBottom = 0
                    }
                }
                container.addView(dialogLayout)

                // Captures the fragment so the anonymous listeners below can call its methods
                // without resolving to themselves.
                @Suppress("STATIC_FIELD_LEAK") val self = this
                @Suppress("STATIC_FIELD_LEAK") val contentRoot = container
                val screenHeight = context!!.resources.displayMetrics.heightPixels // 屏幕高度
                // 如果 Dialog 需要充满全屏,可以用上面计算屏幕高度的方法,而实际的可用高度就需像下面这样计算

                val r = Rect()
                // Runs on every layout pass and compares the visible window frame with the screen
                // height to detect the keyboard.
                contentRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val viewTreeObserver = contentRoot.viewTreeObserver
                        if (viewTreeObserver.isAlive) {
                            // The visible display frame excludes the area covered by the keyboard,
                            // so its bottom moves up when the keyboard opens.
                            dialog.window.decorView.getWindowVisibleDisplayFrame(r)
                            val params = dialogLayout.layoutParams as ViewGroup.MarginLayoutParams

                            // 获取键盘高度
                            // 判断键盘是否弹起
                            if (r.bottom < screenHeight) {
                                // With screenHeight 1920 and r.bottom 1200, keyboardHeight is 720,
                                // and the card is lifted only if it is shorter than that.
                                val keyboardHeight = screenHeight - r.bottom // 键盘高度/虚拟按键高度
                                if (keyboardHeight > dialogLayout.measuredHeight) {
                                    // The margin is set only when it is still 0, so later layout
                                    // passes don't keep re-applying it.
                                    if (params.bottomMargin == 0) {
                                        params.bottomMargin = keyboardHeight
                                        dialogLayout.layoutParams = self.oemTarget(1, params)
                                    }
                                }
                            } else {
                                // Once the frame reaches the screen bottom again, the card drops
                                // back down.
                                if (params.bottomMargin != 0) {
                                    params.bottomMargin = 0
                                    dialogLayout.layoutParams = params
                                }
                            }
                        }
                    }
                })

                val tv_title = TextView(context!!).apply {
                    layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                        leftToLeft = 0
                        startToStart = 0
                        rightToRight = 0
                        endToEnd = 0
                        topToTop = 0
                    }
                    // The title's id anchors the tips below it through topToBottom.
                    id = ReqCode_Invalid_Email
                    text = title
                    textSize = 18F
                    gravity = Gravity.CENTER
                    this.setTextColor(Color.BLACK)
                }
                dialogLayout.addView(tv_title)

                val tv_tips = TextView(context!!).apply {
                    layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                        leftToLeft = 0
                        startToStart = 0
                        rightToRight = 0
                        endToEnd = 0
                        topToBottom = ReqCode_Invalid_Email
                        setMargins(padding, dip2px(36F), padding, 0)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            marginEnd = padding
                            marginStart = padding
                        }
                    }
                    id = ReqCode_Invalid_Phone
                    text = tips
                    textSize = 16F
                    setTextColor(Color.BLACK)
                }
                dialogLayout.addView(tv_tips)

                // One corner radius, 5dp in pixels, is shared by the input box and both buttons.
                val corners = dip2px(5F).toFloat()
                val colorPrimary = context!!.resources.getColor(R.color.colorPrimary)
                val colorPrimaryDark = context!!.resources.getColor(R.color.colorPrimaryDark)
                // Four corner values round only the right side of the button, where it meets the
                // input's right end.
                val btnGetBg = BindRelationInvalidDialogFragment.generateCustomStateListDrawable(GradientDrawable.RECTANGLE,
                        floatArrayOf(0F, corners, corners, 0F), arrayOf(
                        intArrayOf(android.R.attr.state_pressed), intArrayOf(colorPrimaryDark)
                ), arrayOf(
                        intArrayOf(-android.R.attr.state_pressed), intArrayOf(colorPrimary)
                ))

                // The disabled look uses the same right-side rounding, written directly in the
                // eight-value form.
                val btnGetDisenableBg = GradientDrawable().also {
                    it.shape = GradientDrawable.RECTANGLE
                    it.cornerRadii = floatArrayOf(0F, 0F, corners, corners, corners, corners, 0F, 0F)
                    it.setColor(0xFF959595.toInt())
                }

                val et_input = EditText(context!!).apply {
                    layoutParams = ConstraintLayout.LayoutParams(0, dip2px(45F)).apply {
                        leftToLeft = 0
                        startToStart = 0
                        rightToRight = 0
                        endToEnd = 0
                        topToBottom = ReqCode_Invalid_Phone
                        topMargin = dip2px(16F)
                    }
                    // The input's id anchors both the get-code button and the confirm button.
                    id = ReqCode_Invalid_Phone + 1
                    textSize = 16F
                    setTextColor(Color.BLACK)
                    setBackgroundDrawableCompat(this, GradientDrawable().also {
                        it.shape = GradientDrawable.RECTANGLE
                        it.cornerRadius = corners
                        it.setStroke(5, 0xFF9B9B9B.toInt())
                    })
                }
                dialogLayout.addView(et_input)

                // Black text only when all three channels of colorPrimary exceed 127. For example,
                // a red value of 63 already gives white text.
                val btnTextColor = if (Color.red(colorPrimary) > 127 && Color.green(colorPrimary) > 127 && Color.blue(colorPrimary) > 127) Color.BLACK else Color.WHITE

                val btnGet = Button(context!!).apply {
                    // Height 0 with top and bottom tied to the input makes the button exactly as
                    // tall as the input and overlays its right end.
                    layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, 0).apply {
                        rightToRight = ReqCode_Invalid_Phone + 1
                        endToEnd = ReqCode_Invalid_Phone + 1
                        topToTop = ReqCode_Invalid_Phone + 1
                        bottomToBottom = ReqCode_Invalid_Phone + 1
                    }
                    val btnPadding = dip2px(4F)
                    setPadding(btnPadding, btnPadding, btnPadding, btnPadding)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        setPaddingRelative(btnPadding, btnPadding, btnPadding, btnPadding)
                    }

                    minWidth = dip2px(48F)
                    textSize = 16F
                    text = btnGetText
                    gravity = Gravity.CENTER
                    setTextColor(btnTextColor)
                    setBackgroundDrawableCompat(this, btnGetBg)

                    // Only the timer's onFinish enables the button again, so an onGetInvalidCode
                    // that never runs the task leaves it disabled.
                    setOnClickListener(object : View.OnClickListener {
                        private fun getSuccessFromClick(v: View?) {
                            self.onGetInvalidCode(v!!) {
                                (v as Button).setTextColor(Color.BLACK);
                                setBackgroundDrawableCompat(v, btnGetDisenableBg)
                                et_input.text = null
                                countDownTimer?.start()
                            }
                        }

                        override fun onClick(v: View?) {
                            // The button is disabled before the request starts, so repeated taps
                            // cannot trigger a second request.
                            v!!.isEnabled = false
                            getSuccessFromClick(v)
                        }
                    })

                    // A 60-second countdown with 1-second ticks. The post block below starts it,
                    // and so does a successful request.
                    countDownTimer = object : CountDownTimer(60000, 1000) {
                        override fun onFinish() {
                            setBackgroundDrawableCompat(this@apply, btnGetBg)
                            this@apply.isEnabled = true
                            this@apply.text = btnGetText
                            this@apply.setTextColor(btnTextColor)
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Shows whole seconds left, rounded down: 59400 ms displays "59s".
                            this@apply.text = "${millisUntilFinished / 1000}s"
                        }
                    }

                    // Runs after the button has been measured, so its width can be reserved as
                    // right padding in the input. It also starts the first countdown as soon as
                    // the dialog opens.
                    post {
                        // 为右侧按钮留出输入框内边距
                        et_input.setPadding(btnPadding, btnPadding, this.measuredWidth + btnPadding, btnPadding)
                        et_input.requestFocus()

                        this.isEnabled = false
                        this.setTextColor(Color.BLACK)
                        setBackgroundDrawableCompat(this, btnGetDisenableBg)
                        et_input.text = null
                        countDownTimer?.start()
                    }
                }
                dialogLayout.addView(btnGet)

                val btnConfirm = Button(context!!).apply {
                    layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, dip2px(40F)).apply {
                        leftToLeft = 0
                        startToStart = 0
                        rightToRight = 0
                        endToEnd = 0
                        topToBottom = ReqCode_Invalid_Phone + 1
                        topMargin = dip2px(32F)
                    }
                    textSize = 16F
                    text = btnConfirmText
                    gravity = Gravity.CENTER
                    setTextColor(btnTextColor)
                    setBackgroundDrawableCompat(this, BindRelationInvalidDialogFragment.generateCustomStateListDrawable(GradientDrawable.RECTANGLE,
                            floatArrayOf(corners), arrayOf(
                            intArrayOf(android.R.attr.state_pressed), intArrayOf(colorPrimaryDark)
                    ), arrayOf(
                            intArrayOf(-android.R.attr.state_pressed), intArrayOf(colorPrimary)
                    )))

                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val inputCode = et_input.text.toString().trim()
                            // A blank or whitespace-only entry is ignored and the dialog stays
                            // open.
                            if (inputCode.isEmpty()) {
                                return
                            }
                            // Reads the fragment's target into a local so the null check and the
                            // call see the same value.
                            val targetFragment = targetFragment
                            val result = Intent().apply { putExtra(Key_InvalidCode, inputCode) }
                            result.putExtra(Key_ExtraData, arguments)
                            if (targetFragment != null) {
                                targetFragment.onActivityResult(reqCode, Activity.RESULT_OK, result)
                            } else {

                                // Activity.onActivityResult is protected, so it is reached through
                                // reflection; any failure is only printed, and the dialog still
                                // closes.
                                try {
                                    val method = Activity::class.java.getDeclaredMethod("onActivityResult", Integer.TYPE, Integer.TYPE, Intent::class.java)
                                    method?.let {
                                        method.isAccessible = true
                                        method.invoke(activity, reqCode, Activity.RESULT_OK, result)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // State-loss-tolerant dismissal, so a click arriving after the host
                            // saved its state does not throw.
                            dismissAllowingStateLoss()
                        }
                    })
                }
                (dialogLayout as ConstraintLayout).addView(btnConfirm)
                // The card is already attached to container, so onCreateView does not add it
                // again.
                return dialogLayout
            }
            else -> {
                return null
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The window is full screen and transparent with 50% dimming, so the outer layout covers
        // everything and catches taps outside the card.
        val window = dialog.window!!
        val windowParams = window.attributes
        windowParams.dimAmount = 0.5F
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes = windowParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // targetRequestCode is 0 when no target was set, which triggers the fallback to the
        // ReqCode argument.
        reqCode = targetRequestCode

        if (arguments != null) {
            if (reqCode == 0) {
                reqCode = arguments!!.getInt("ReqCode")
            }
            btnGetText = arguments!!.getString("btnGetText")
            title = arguments!!.getString("Title")
            tips = arguments!!.getString("Tips")
            btnGetText = arguments!!.getString("BtnGetText")
            btnConfirmText = arguments!!.getString("BtnConfirmText")
        }

        // 借助临时子项取得容器生成的 LayoutParams
        val emulation = if (container != null) {
            // A throwaway child is added and removed so the container generates LayoutParams of
            // its own type, which the root layout then reuses.
            val child = View(context!!)
            container.addView(child)
            val childParams = child.layoutParams
            container.removeView(child)
            childParams
        } else ViewGroup.LayoutParams(0, 0)

        if (emulation != null) {
            emulation.height = ViewGroup.LayoutParams.MATCH_PARENT
            emulation.width = ViewGroup.LayoutParams.MATCH_PARENT

            lateinit var layout: ConstraintLayout
            layout = ConstraintLayout(context!!).apply {
                layoutParams = emulation

                // hideSoftInputFromWindow returns false when no keyboard was showing, so the first
                // tap outside closes the keyboard and a second tap dismisses the dialog.
                setOnClickListener { (this@BindRelationInvalidDialogFragment.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
                    if (!it.hideSoftInputFromWindow(layout.windowToken, 0)) {//未显示键盘
                        dismissAllowingStateLoss()
                    }
                } }
            }

            /********解析输入法弹起问题******/
            dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // For codes createDialogView does not handle, this returns null and the full-screen
            // layout stays empty.
            createDialogView(layout, reqCode)?.let {
                // Views already attached by createDialogView are skipped, since adding a view that
                // has a parent throws.
                if (it.parent == null) {
                    layout.addView(it)
                }
            }
            return layout
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Empty here. An override receives the get-code button and is expected to run getSuccessTask
     * once a code was sent; that switches to the disabled look, clears the input and restarts the
     * countdown.
     */
    open fun onGetInvalidCode(btnGet: View, getSuccessTask: (() -> Unit)?) {
    }
}
