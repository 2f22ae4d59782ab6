/*
 * Stand-in for daimajia's SwipeLayout library (com.daimajia.swipelayout, whose R it cannot find
 * here): a RecyclerView adapter whose rows hold a SwipeLayout; mItemManger keeps which rows are
 * open across binds and keeps one open at a time.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    /** The id of the SwipeLayout in the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }
}
