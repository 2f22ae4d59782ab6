/*
 * Stand-in for the cn.com.venvy SDK's WebViewDialog: a Dialog holding a WebView that opens a link
 * inside itself, shown with an entrance effect.
 */
package cn.com.venvy.common.webview;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewDialog extends Dialog {
    private final WebView mWebView;
    private long mDuration;
    private Effectstype mEffect;

    private WebViewDialog(Context context) {
        super(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** A new dialog on the given (activity) context. */
    public static WebViewDialog getInstance(Context context) {
        return new WebViewDialog(context);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public WebViewDialog withDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public WebViewDialog withEffect(Effectstype effect) {
        mEffect = effect;
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (mEffect != null) {
            mEffect.start(mWebView, mDuration);
        }
    }
}
