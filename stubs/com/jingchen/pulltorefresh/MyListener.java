/*
 * Stand-in for the rest of jingchen's pull-to-refresh library (com.jingchen.pulltorefresh; the app
 * carries only its sample activity): the sample's listener, which has nothing to fetch and so ends
 * each refresh and load as succeeded.
 */
package com.jingchen.pulltorefresh;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }
}
