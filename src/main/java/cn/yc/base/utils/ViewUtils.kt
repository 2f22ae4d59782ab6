/*
 * Applies shared setup to list widgets: refresh colours on a SwipeRefreshLayout, and a layout
 * manager plus disabled overscroll on a RecyclerView.
 */
package cn.yc.base.utils

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.yc.base.R

class ViewUtils {
    companion object {
        fun swipeRefreshLayoutInit(layout: SwipeRefreshLayout){
            layout.setColorScheme(R.color.tab_bg)
            layout.setProgressBackgroundColorSchemeResource(R.color.white)
        }
        // type 0: vertical list, type 1: two-column grid
        fun recyclerViewInit(rv: RecyclerView, type: Int){
            when(type){
                0 -> {
                    rv.layoutManager = LinearLayoutManager(rv.context)
                }
                1 -> {
                    rv.layoutManager = GridLayoutManager(rv.context, 2)
                }
                else -> {}
            }
            // Runs for every type. An unknown type leaves the existing layout manager unchanged
            // but still turns off overscroll.
            rv.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }
}
