/*
 * Stand-in for the rest of jingchen's pull-to-refresh library (com.jingchen.pulltorefresh; the app
 * carries only its sample activity): a content view that says when it can be pulled.
 */
package com.jingchen.pulltorefresh.pullableview;

public interface Pullable {

    /** True when the content is at its top, so pulling down refreshes. */
    boolean canPullDown();

    /** True when the content is at its bottom, so pulling up loads more. */
    boolean canPullUp();
}
