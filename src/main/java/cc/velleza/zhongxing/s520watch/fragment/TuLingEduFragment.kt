/*
 * Shows a remote education page for the current device in a WebView that serves as the fragment's
 * whole view. Before the page loads, queryBindStatus asks the service whether the device's serial
 * number is bound, and sends a bind request if it is not. Success leads to loadResources, and any
 * failure leads to showMsgInWebView. The fields isHtmlLoaded and lastUrl are written by those
 * methods and by the WebViewClient, then read by the WebChromeClient to pick the toolbar title.
 * Back presses from the toolbar button or the back key first step through the WebView's history.
 */
package cc.velleza.zhongxing.s520watch.fragment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.config.VellezaConfig
import cc.velleza.zhongxing.s520watch.config.TulingService
import cc.velleza.zhongxing.s520watch.utils.HttpCallback
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils

import retrofit2.Call
import retrofit2.Response

/**
 * Creates its own WebView in onCreateView and releases it in onDestroyView; between those calls
 * every use goes through the nullable mWebview.
 */
class TuLingEduFragment : BaseFragment() {
    var mWebview: WebView? = null
    var toolbar_title: TextView? = null
    /**
     * Holds the last http(s) URL that either shouldOverrideUrlLoading sent back into this WebView,
     * and is empty until then; onReceivedTitle compares it against the service's app entry
     * address.
     */
    var lastUrl: String = ""
    /**
     * True after loadResources and false after showMsgInWebView, so only the remote page may
     * replace the toolbar title with its own.
     */
    var isHtmlLoaded = false

    override fun initNavBar(v: View?) {
        super.initNavBar(v)
        toolbar_title = v?.findViewById(R.id.toolbar_title)
        toolbar_title?.setText(R.string.function_tuling_edu)
        // The cast is to a non-null FrameLayout, so a null v or a layout without rl_layout throws
        // here.
        val layout = v?.findViewById<View>(R.id.rl_layout) as FrameLayout
        layout.visibility = View.INVISIBLE

        val btnReturn = v?.findViewById<ImageButton>(R.id.toolbar_left_btn)
        btnReturn?.visibility = View.VISIBLE
        v?.findViewById<View>(R.id.base_btn_left)?.visibility = View.GONE
        // The click listener is attached inside a runnable posted to the button, so it is set on a
        // later pass of the UI thread rather than during initNavBar.
        btnReturn?.post {
            btnReturn.setOnClickListener {
                val webview = mWebview
                // History in the WebView is consumed first; only when there is nothing to go back
                // to does the press reach the context's onBackPressed.
                if (webview != null && webview.canGoBack()) {
                    webview.goBack()
                } else {
                    context.onBackPressed()
                }
                return@setOnClickListener
            }
        }
    }

    /**
     * Makes two chained requests, each keyed by the device serial number, which fills both uid and
     * deviceId. Only a status reply with code 0 and payload 1, or a bind reply with code 0, ends
     * in loadResources; every other outcome ends in the failure message.
     */
    fun queryBindStatus() {
        mNetHelper.invoke(
            TulingService.Api_Bind_Status,
            false,
            "{'apiKey':'YOUR_TULING_API_KEY','uid':'${VellezaConfig.getCurDeviceSerialnumber()}','deviceId':'${VellezaConfig.getCurDeviceSerialnumber()}'}",
            TulingService::class.java,
            object : HttpCallback<TulingService.Companion.Ret>() {
                override fun onResponse(
                    call: Call<TulingService.Companion.Ret>?,
                    response: Response<TulingService.Companion.Ret>?
                ) {
                    // A missing response or a non-2xx HTTP status is treated the same as a
                    // transport failure.
                    if (null == response || !response.isSuccessful) {
                        showMsgInWebView(context.getString(R.string.tips_data_load_fail))
                        return
                    }
                    // A null body or a nonzero code skips this block and falls through to the
                    // failure message below.
                    response.body()?.let {
                        if (it.code == 0) {
                            if (it.payload == 1) {
                                loadResources()
                                return
                            } else {
                                // 请求绑定
                                logger.w(
                                    TAG,
                                    "${TulingService.Companion}.Api_Bind 开始绑定设备"
                                )
                                //uid、deviceId字段均填写当前设备的SN
                                mNetHelper.invoke(
                                    TulingService.Api_Bind,
                                    false,
                                    "{'apiKey':'YOUR_TULING_API_KEY','uid':'${VellezaConfig.getCurDeviceSerialnumber()}','deviceId':'${VellezaConfig.getCurDeviceSerialnumber()}','name':'${VellezaConfig.getCurDevice().DeviceName?.replace("\\", "\\\\")?.replace("'", "\\u0027")}','imageUrl':''}",
                                    TulingService::class.java,
                                    object : HttpCallback<TulingService.Companion.Ret>() {
                                        override fun onResponse(
                                            call: Call<TulingService.Companion.Ret>?,
                                            response: Response<TulingService.Companion.Ret>?
                                        ) {
                                            // Each check must pass to reach loadResources; an
                                            // unsuccessful reply, an empty body or a nonzero code
                                            // all fall through to the message below.
                                            response?.let {
                                                if (it.isSuccessful) {
                                                    it.body()?.let {
                                                        if (it.code == 0) {
                                                            loadResources()
                                                            return
                                                        }
                                                    }
                                                }
                                            }
                                            showMsgInWebView(context.getString(R.string.tips_data_load_fail))
                                            return
                                        }

                                        // Logged, and the failure message is shown.
                                        override fun onFailure(
                                            call: Call<TulingService.Companion.Ret>?,
                                            e: Throwable?
                                        ) {
                                            logger.e(
                                                TAG,
                                                "${TulingService.Companion}.Api_Bind ${e}"
                                            )
                                            showMsgInWebView(context.getString(R.string.tips_data_load_fail))
                                        }
                                    })
                                // This return stops the outer callback from reaching the failure
                                // message while the bind request is still pending.
                                return
                            }
                        }
                    }
                    showMsgInWebView(context.getString(R.string.tips_data_load_fail))
                    return
                }

                // Logged, and the failure message replaces the loading message.
                override fun onFailure(call: Call<TulingService.Companion.Ret>?, t: Throwable?) {
                    logger.e(
                        TAG,
                        "${TulingService.Companion}.Api_Bind_Status ${t}"
                    )
                    showMsgInWebView(context.getString(R.string.tips_data_load_fail))
                }
            })
    }

    /**
     * The flag is set before loading, so the title callbacks fired by this page may already use
     * the page's own title.
     */
    fun loadResources() {
        isHtmlLoaded = true
        val url =
            "https://iot-ai.tuling123.com/jump/app/source?apiKey=YOUR_TULING_API_KEY&uid=${VellezaConfig.getCurDeviceSerialnumber()}&client=android"
        mWebview?.loadUrl(url)
    }

    /**
     * Builds an inline page with the message centred in grey, with its margin and font size
     * converted from dp and sp to pixels. The % and # signs are then percent-encoded because
     * loadData reads its data as URL-encoded, with % done first so the %23 it adds is not encoded
     * again. For example, width="100%" becomes 100%25 and #999999 becomes %23999999. Does nothing
     * when mWebview is null.
     */
    fun showMsgInWebView(msg: String) {
        mWebview?.let {
            isHtmlLoaded = false
            it.loadData(
                "<html><body><div style = \"margin:${ScreenUtils.dip2px(
                    context,
                    16
                )}px;text-align: center\"><table width=\"100%\" height=\"50%\" style=\"table-layout:fixed;text-align:center\"><tr><td style=\"word-wrap:break-word ;color:#999999;font-size:${ScreenUtils.sp2px(
                    context,
                    24f
                )}px\">${msg}</td></tr></table></div></body></html>".replace("%", "%25").replace("#", "%23"),
                "text/html; charset=UTF-8", null
            )
        }
    }

    /**
     * The status request starts before the WebView exists; its callbacks reach the WebView through
     * mWebview, after the loading message below has been shown.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 初始化信息
        initPreviousPage()


        queryBindStatus()

        mWebview = WebView(context.applicationContext)
        mWebview?.let {
            it.setBackgroundColor(Color.WHITE)
            showMsgInWebView(context.getString(R.string.tips_data_onLoad))
            val webSettings = it.settings

            webSettings.defaultTextEncodingName = "UTF -8"//设置默认为utf-8
            webSettings.allowContentAccess = true
            //启用js
            webSettings.javaScriptEnabled = true
            // 开启DOM storage API 功能
            webSettings.domStorageEnabled = true

            webSettings.setAppCacheEnabled(true)
            //自适应屏幕
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            // 允许请求网络图像。
            webSettings.blockNetworkImage = false
            // 支持自动加载图片
            webSettings.loadsImagesAutomatically = true

            // Cached resources are used whenever present, even if expired, and the network is used
            // only when there is no cached copy.
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

            webSettings.allowFileAccess = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets media on the page start playing without a tap; the setting exists only from
                // API 17.
                webSettings.mediaPlaybackRequiresUserGesture = false
            }
            //支持缩放
            webSettings.setSupportZoom(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later, some insecure subresources may load on https pages.
                webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            it.webViewClient = object : WebViewClient() {

                // Carries state across history callbacks: it is set when a message page enters
                // history and consumed by the next new entry.
                private var needClearHistory = false

                // The older string overload loads http and https links in this same WebView and
                // records them. It logs and drops any other scheme, and it always returns true, so
                // the WebView never navigates on its own.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
                        view?.loadUrl(url)
                        lastUrl = url ?: ""
                    } else {
                        logger.w(TAG, "shouldOverrideUrlLoading() 不支持的scheme url:" + url)
                    }

                    return true
                }

                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)

                    logger.w(TAG, "doUpdateVisitedHistory() isReload = ${isReload} url = ${url}")
                    // Reloads and null URLs are ignored. A message page sets the flag, and the
                    // next new entry clears all earlier history. For example, after the loading
                    // message is followed by the resource URL, going back leaves the fragment
                    // instead of showing the loading message again.
                    if (!isReload && null != url) {
                        if (needClearHistory) {
                            needClearHistory = false
                            it.clearHistory()
                        }

                        // 提示信息页面之后的历史记录需要清除
                        if (url.startsWith("data:text/html; charset=UTF-8,<html><body>")) {
                            needClearHistory = true
                        }
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    //可以在此处检测到URL后定制自己的逻辑，或者显示风格，乃至dialog提醒
                    if (request != null) {
                        // On older platforms navigation is left to the default handling; otherwise
                        // the same scheme rule as the string overload applies. A null request is
                        // still consumed by returning true.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            return super.shouldOverrideUrlLoading(view, request)
                        } else {
                            lastUrl = request.url.toString()

                            if (lastUrl.startsWith("http://") || lastUrl.startsWith("https://")) {
                                view?.loadUrl(lastUrl)
                            } else {
                                logger.w(TAG, "shouldOverrideUrlLoading() 不支持的scheme url:" + lastUrl)
                            }

                            return true
                        }
                    }
                    return true
                }
            }

            it.webChromeClient = object : WebChromeClient() {
                // The page's own title is shown only when it does not contain the service host
                // (ignoring case), lastUrl is not the service's app entry address, and the remote
                // page is loaded. Every other case, including a null title, restores the fixed
                // function name.
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    title?.let {
                        if (!it.contains("iot-ai.tuling123.com", true)) {
                            if (!lastUrl.startsWith("https://iot-ai.tuling123.com/#/?openid=app")) {
                                // 网页已加载时使用网页中的title
                                if (isHtmlLoaded) {
                                    toolbar_title?.text = it
                                } else {
                                    toolbar_title?.setText(R.string.function_tuling_edu)
                                }
                                return
                            } else {
                                toolbar_title?.setText(R.string.function_tuling_edu)
                                return
                            }

                        } else {
                            toolbar_title?.setText(R.string.function_tuling_edu)
                            return
                        }
                    } ?: run {
                        toolbar_title?.setText(R.string.function_tuling_edu)
                        return
                    }
                }

            }
        }
        rootView = mWebview
        return rootView
    }

    /**
     * The back key is consumed only when the WebView can go back; without a WebView or any
     * history, the base class decides.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mWebview?.let {
                return if (it.canGoBack()) {
                    it.goBack()
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Forwards the fragment's resume to the WebView so its page processing can continue.
        mWebview?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause so the WebView's page processing is paused while the fragment is not
        // in front.
        mWebview?.onPause()
    }

    /**
     * Teardown order: blank the content, clear history, detach the view from its parent and then
     * destroy it.
     */
    override fun onDestroyView() {
        mWebview?.let {
            // 清空内容并销毁WebView对象
            it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            //清空历史记录
            it.clearHistory()

            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        // After this, late network callbacks find mWebview null, so showMsgInWebView and
        // loadResources do nothing.
        mWebview = null
        super.onDestroyView()
    }
}
