/*
 * Stand-in for daimajia's SwipeLayout library (com.daimajia.swipelayout, whose R it cannot find
 * here): a SwipeListener to override only the calls one needs.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
