/*
 * Shows a centered, dimmed dialog holding a three-column grid of icon choices and reports the
 * picked position back to the target fragment. onCreateView builds the RecyclerView in code and
 * pairs each label from the user_type_58 string array with the drawable at the same index. The
 * shared setItemView lambda styles each cell. onStart adjusts the dialog window once it exists. A
 * tap passes an Intent carrying the position under Key_ContactIconTypePosition to the target's
 * onActivityResult with the target request code, then dismisses the dialog.
 */
package cc.velleza.zhongxing.s520watch.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.utils.DrawableUtils
import cc.velleza.zhongxing.s520watch.utils.GridDividerItemDecoration
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils
import cc.velleza.zhongxing.s520watch.utils.subStringByChar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

const val RequestCode = 0xff234d
/**
 * Intent extra key under which the chosen grid position is returned.
 */
const val Key_ContactIconTypePosition = "ContactIconTypePosition"

class ContactIconSelectDialogFragment : AppCompatDialogFragment() {
    var activity: Activity? = null
    var recyclerView: RecyclerView? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The as? cast leaves activity null when the context is not an Activity instead of
        // throwing.
        activity = context as? Activity

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, after the dialog and its window exist. The attributes object is edited
        // here and then assigned back to window.attributes so that the window applies it.
        with(dialog) {
            val window = window
            val layoutParams = window.attributes
            // Dims what lies behind the dialog to half strength. Wrap-content on both axes lets
            // the grid decide the dialog's size.
            layoutParams.dimAmount = 0.5f
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            // The fully transparent window background leaves the rounded white shape set on the
            // RecyclerView as the only visible outline.
            window.setBackgroundDrawable(ColorDrawable(0x00000000))
            window.attributes = layoutParams
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // context!! throws if the fragment is not attached. The list is built in code with no
        // layout file.
        recyclerView = RecyclerView(context!!)
        // Inside let, recyclerView is non-null. The grid has 3 columns, so position p sits in row
        // p / 3 and column p % 3; for example, position 4 is row 1, column 1.
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            object : GridSpacingItemDecoration(3, 0, ScreenUtils.dip2px(context, 16), false) {
                override fun setItemOffsetsIfIncludeEdge(outRect: Rect, i: Int) {
                    val column = i % spanCount
                    if (i < spanCount) {//第一行
                        outRect.top = edgePadding[1] //top edge
                    }
                    outRect.bottom = if ((i + 1) % spanCount != 0) edgePadding[3] else spaceVertical //item bottom
                    //item column
                    val itemWidth = (spanCount - 1) * spaceHorizontal * 1.0f / spanCount
                    outRect.left = (spaceHorizontal - column * itemWidth).toInt() //item left
                    outRect.right = ((column + 1) * itemWidth).toInt()
                }
            }
            // A rounded white background and 16dp padding on every side give the card look, and
            // the same padding value sizes the divider below.
            recyclerView.setBackgroundResource(R.drawable.shape_round_corners_rangle_white)
            val padding = ScreenUtils.dip2px(context, 16)
            recyclerView.setPadding(padding, padding, padding, padding)

            // The override only calls super, so the spacing comes entirely from
            // GridDividerItemDecoration with the padding value.
            recyclerView.addItemDecoration(object : GridDividerItemDecoration(padding, 0) {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            })
            // Icon drawables in display order: position p uses iconId[p], so the label array must
            // not hold more than these seven entries, or iconId[position] throws
            // ArrayIndexOutOfBoundsException.
            val iconId = arrayOf(R.drawable.type_58_index01, R.drawable.type_58_index02, R.drawable.type_58_index03, R.drawable.type_58_index04, R.drawable.type_58_index05, R.drawable.type_58_index06, R.drawable.type_58_index07
            )

            // Declared before the lambda so that setItemView can capture it. It is assigned when
            // the adapter is created, and while it is still null the lambda does nothing.
            var baseQuickAdapter: BaseQuickAdapter<String, *>? = null
            // Styles one cell: the icon goes above the text, and the label comes from the adapter
            // item at the same position.
            val setItemView: (button: TextView, position: Int) -> Unit = { button: TextView, position: Int ->
                baseQuickAdapter?.let { baseQuickAdapter ->
                    var stateListDrawable = DrawableUtils.newSelector(resources.getDrawable(iconId[position])) as StateListDrawable
                    // The icon is drawn at 1.2 times its intrinsic size; a 60x60 drawable gets
                    // 72x72 bounds. setCompoundDrawables needs explicit bounds, unlike the
                    // WithIntrinsicBounds variant.
                    val size = 1.2f
                    stateListDrawable.setBounds(0, 0, (stateListDrawable.intrinsicWidth * size).toInt(), (stateListDrawable.intrinsicHeight * size).toInt())
                    button.setCompoundDrawables(null, stateListDrawable, null, null)
                    // The ?. call leaves the text null when the item is null.
                    button.text = (baseQuickAdapter.getItem(position) as String?)?.subStringByChar()
                    //todo 颜色适配
                    button.setTextColor(Color.BLACK)
                    button.gravity = Gravity.CENTER_HORIZONTAL
                    button.textSize = 16f
                    button.isClickable = true//clickable
                }
            }

            // Layout id 0 is only handed to the overridden getItemView, which ignores it. The data
            // is the user_type_58 string array spread into a list.
            baseQuickAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(0, listOf(*resources.getStringArray(R.array.user_type_58))) {

                // Builds each cell as a bare TextView that fills the cell width with wrap-content
                // height, instead of inflating a layout.
                public override fun getItemView(layoutResId: Int, parent: ViewGroup?): View {
                    val button = TextView(this@ContactIconSelectDialogFragment.context)
                    button.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                    return button
                }

                override fun convert(helper: BaseViewHolder, item: String) {
                    val button: TextView = helper.itemView as TextView
                    // layoutPosition indexes both iconId and the adapter data; these line up while
                    // the adapter has no header view.
                    setItemView(button, helper.layoutPosition)
                }
            }
            setItemView(baseQuickAdapter.getItemView(0, null) as TextView, 0)
            // On a tap, the position goes into an Intent and the target fragment's
            // onActivityResult is called directly with RESULT_OK and the target request code. If
            // there is no target fragment, the choice is dropped, but the dialog still closes.
            baseQuickAdapter.setOnItemClickListener { adapter, view, position ->
                val intent = Intent()
                intent.putExtra(Key_ContactIconTypePosition, position)
                targetFragment?.let {
                    it.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                }
                // dismissAllowingStateLoss avoids an exception if the state was already saved when
                // the tap arrives.
                dismissAllowingStateLoss()

            }
            recyclerView.adapter = baseQuickAdapter

        }

        return recyclerView
    }
}
