/*
 * Shows a WebView inside a pull-to-refresh layout. On creation it inflates activity_webview,
 * attaches a MyListener to refresh_view and loads a fixed page into content_view.
 */
package com.jingchen.pulltorefresh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.jingchen.pulltorefresh.MyListener;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.R;

/**
 * 实现PullView的WebView的测试例子
 *
 */
public class PullableWebViewActivity extends Activity {

	WebView webView ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((PullToRefreshLayout) findViewById(R.id.refresh_view))
		.setOnRefreshListener(new MyListener());
		// The cast requires the view with id content_view to be a WebView, otherwise a
		// ClassCastException is thrown.
		webView = (WebView)findViewById(R.id.content_view);
		webView.loadUrl("http://blog.example/sample?viewmode=list");
	}

}
