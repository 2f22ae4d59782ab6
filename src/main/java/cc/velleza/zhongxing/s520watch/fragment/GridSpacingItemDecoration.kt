/*
 * Sets item offsets for a grid RecyclerView of spanCount columns, and includeEdge picks the
 * scheme. Without edges, spaceHorizontal is split across the columns so only inner gaps show, and
 * rows after the first get a top gap. With edges, offsets come from edgePadding, which is built
 * once at construction, so later changes to the spacing fields don't reach it.
 */
package cc.velleza.zhongxing.s520watch.fragment

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 网格类的RecyclerViewduoanis的间隔
 */
open class GridSpacingItemDecoration(
        var spanCount: Int//列数
        , var spaceHorizontal: Int//横向间距
        , var spaceVertical: Int = spaceHorizontal//纵向间距,与横向一致
        , var includeEdge: Boolean = false//是否包括边缘
) : RecyclerView.ItemDecoration() {

    /** 边缘套 */
    val edgePadding = arrayOf(spaceHorizontal, spaceVertical, spaceHorizontal, spaceVertical)


    /** 设置下偏移量 If Include Edge */
    open fun setItemOffsetsIfIncludeEdge(outRect: Rect, position: Int) {
        val column = position % spanCount // item column

        if (position < spanCount) { // top edge
            outRect.top = edgePadding[1]
        }
        // 每行最后一列的子项下边距使用纵向间距, 其余使用边缘下边距
        outRect.bottom = if ((position + 1) % spanCount != 0) edgePadding[3] else spaceVertical
        outRect.left = edgePadding[0]
        outRect.right = edgePadding[2]

    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        if (includeEdge) { // 包括边距
            setItemOffsetsIfIncludeEdge(outRect, position)
        } else { // 不包括
            val column = position % spanCount
            // With spanCount 3 and spaceHorizontal 30, the columns get left/right offsets of 0/20,
            // 10/10 and 20/0, so every inner gap is 30 and the outer sides are 0.
            outRect.left = spaceHorizontal * column / spanCount
            outRect.right = spaceHorizontal - (column + 1) * spaceHorizontal / spanCount
            if (position >= spanCount) {
                outRect.top = spaceVertical
            }
        }

    }


}
