/*
 * Stand-in for daimajia's SwipeLayout library (com.daimajia.swipelayout, whose R it cannot find
 * here): remembers which row position is open, so that a recycled row shows its own state, and
 * closes the open row when another one opens.
 */
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Always acts as the library's default Single mode; it has no Multiple mode in which several rows
 * stay open together.
 */
public class SwipeItemRecyclerMangerImpl {

    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();
    private int mOpenPosition = -1;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void bind(View view, int position) {
        SwipeLayout layout = (SwipeLayout) view.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        Tracker tracker = (Tracker) layout.getTag(mAdapter.getSwipeLayoutResourceId(position));
        if (tracker == null) {
            tracker = new Tracker();
            layout.setTag(mAdapter.getSwipeLayoutResourceId(position), tracker);
            layout.addSwipeListener(tracker);
            mShownLayouts.add(layout);
        }
        tracker.position = position;
        if (position == mOpenPosition) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void closeAllItems() {
        mOpenPosition = -1;
        for (SwipeLayout layout : mShownLayouts) {
            layout.close();
        }
    }

    private class Tracker implements SwipeLayout.SwipeListener {
        int position;

        @Override
        public void onOpen(SwipeLayout layout) {
            mOpenPosition = position;
            for (SwipeLayout other : mShownLayouts) {
                if (other != layout) {
                    other.close();
                }
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mOpenPosition == position) {
                mOpenPosition = -1;
            }
        }
    }
}
