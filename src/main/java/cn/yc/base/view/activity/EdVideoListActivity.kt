/*
 * Shows a paged, pull-to-refresh list of video entries for a category id taken from the launching
 * Intent, and opens a detail screen when an entry is clicked. initView builds the request, wires
 * the list and its loading listener, then starts the first load. refreshData sends the request
 * through a lazily created HttpService. Its callback ends the matching refresh or load-more
 * indicator, appends results to mBena.list and hands them to the adapter. mRequestType (0 refresh,
 * 1 load more, 2 finished) and mType decide whether the back key cancels an in-flight request or
 * closes the screen.
 */
package cn.yc.base.view.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import cn.yc.base.App
import cn.yc.base.BaseActivity
import cn.yc.base.R
import cn.yc.base.bean.EdBean
import cn.yc.base.bean.HttpRespnse
import cn.yc.base.bean.PageBean
import cn.yc.base.bean.message.VideoListDidateEventMessage
import cn.yc.base.bean.request.EDVideoListRequest
import cn.yc.base.http.service.HttpService
import cn.yc.base.listener.BaseOnItemListener
import cn.yc.base.listener.HttpCallListener
import cn.yc.base.view.adapter.EdVideoAdapter
import cn.yc.base.view.custom.xrecycler.XRecyclerView

import java.util.ArrayList

class EdVideoListActivity : BaseActivity() {
    private var mService: HttpService? = null
    private val mRequest = EDVideoListRequest()
    private var mCurrentBean: EdBean.AudioinfosBean.ContentsBean? = null
    private var mAdapter: EdVideoAdapter? = null
    private var mRequestError: Int = 0//0成功1失败
    private var mPageBean = PageBean()
    private var mRequestType: Int = 0
    private var mType: Int = 0//0能点击状态1不能点击状态
    /**
     * Collects every item received across pages; a failed refresh sets both its list and
     * currentBean to null.
     */
    private var mBena = VideoListDidateEventMessage()


    @Suppress("UNCHECKED_CAST")
    override fun <T> inflaterView(inflater: LayoutInflater?): T {
        return R.layout.activity_video as T
    }

    override fun initView() {
        // The id is wrapped in brackets, so "5" becomes "[5]"; a missing extra gives "[null]".
        mRequest.cat_ids = "[" + intent.getStringExtra("video_id") + "]"
        mRequest.verbose = "1"
        mRequest.chapter = "1"
        // Page size 20, page index 1, range 0..20; onRefresh resets to these same values.
        mRequest.setPage(20, 1, 0, 20)

        findViewById<ImageButton>(R.id.video_back)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.video_title)?.text = intent.getStringExtra("video_title")

        findViewById<XRecyclerView>(R.id.video_rv)?.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            layoutManager = LinearLayoutManager(this.context)
            setPullRefreshEnabled(true)
            setLoadingMoreProgressStyle(7)

            // The adapter and its click listener are created only once, even if initView runs
            // again.
            if (null == mAdapter) {
                mAdapter = EdVideoAdapter()
                mAdapter?.onCreate(context)
                mAdapter?.setOnItemListener(object : BaseOnItemListener<EdBean.AudioinfosBean.ContentsBean> {
                    override fun itemClick(bean: EdBean.AudioinfosBean.ContentsBean?) {
                        if (null != bean) {
                            val intent = Intent()
                            intent.setClassName(this@EdVideoListActivity, "cc.velleza.zhongxing.s520watch.activity.VideoListDidateActivity")
                            // A click launches the detail screen only when the list has items,
                            // passing the clicked entry and the adapter's full list.
                            if (mAdapter != null && mAdapter!!.itemCount > 0) {
                                intent.putExtra("EduResource", bean)
                                intent.putParcelableArrayListExtra("EduResourceList", mAdapter?.getData()
                                        ?: throw NullPointerException())
                                startActivity(intent)
                                mAdapter?.setClick(false)
                            }
                        }
                    }
                })

                // Looks the list up by id again; this is the same view the apply block is
                // configuring.
                this@EdVideoListActivity.findViewById<XRecyclerView>(R.id.video_rv)?.adapter = mAdapter
            }

            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    // A refresh starts over: state marks a refresh in progress, old rows are
                    // cleared and the request goes back to page 1.
                    mRequestType = 0
                    mRequestError = 0
                    mType = 1
                    Log.e(TAG, "onRefresh")
                    mAdapter?.clearData()
                    mRequest.setPage(20, 1, 0, 20)
                    refreshData()
                }

                override fun onLoadMore() {
                    mRequestType = 1
                    mType = 1
                    mRequestError = 0
                    if (mRequestError == 0) {
                        // Advances one page. For example, page 1 with range 0..20 becomes
                        // page 2 with range 21..40. After a failure the page was rewound, so
                        // this asks for the failed page again.
                        mRequest.setPage(20, mRequest.pageBean.getPageIndex() + 1, mRequest.pageBean.getEnd() + 1, mRequest.pageBean.getEnd() + 20)
                    }
                    refreshData()
                }
            })
            // Set before refresh() so that when the first response arrives, onNext stops the
            // pull-to-refresh indicator rather than the load-more footer.
            mRequestType = 0
            refresh()
        }


    }


    fun refreshData() {
        if (mService == null) {
            mService = HttpService(this)
        }
        // The listener is replaced on every call. One HttpService is reused, and each callback
        // reads the activity's current fields rather than values captured per request.
        mService?.mCallListener = (object : HttpCallListener {
            override fun <T : Any?> onNext(data: HttpRespnse<T>) {
                Log.e(TAG, "onNext")
                // mRequestType picks which indicator to stop: 0 ends the refresh spinner, any
                // other value ends the load-more footer.
                if (mRequestType == 0) {
                    findViewById<XRecyclerView>(R.id.video_rv)?.refreshComplete()
                } else {
                    findViewById<XRecyclerView>(R.id.video_rv)?.loadMoreComplete()
                }
                val d: T? = data.data
                if (null != d) {
                    Log.e(TAG, "onNext $d")
                    when (d) {
                        is EdBean -> {
                            Log.e(TAG, "onNext " + d.audioinfos?.toString())
                            if (mBena.list == null) {
                                mBena.list = ArrayList<EdBean.AudioinfosBean.ContentsBean>()
                            }
                            // When contents is null the range is empty, so nothing is
                            // appended. mBena.list keeps growing across pages; only a
                            // failed refresh sets it to null.
                            for (index in 0..(d.audioinfos?.contents?.size ?: 0) - 1) {
                                // A null element is replaced by an empty ContentsBean, so the list
                                // never holds nulls.
                                mBena.list?.add(d.audioinfos?.contents?.get(index)
                                        ?: EdBean.AudioinfosBean.ContentsBean())
                            }
                            // Passes the whole response to the adapter, which marks the request as
                            // finished.
                            mRefreshData(d)
                        }
                    }

                }
                // Runs even when the response has no data, so the back key stops being
                // intercepted.
                mType = 0
            }

            override fun onError(code: Int, error: String?) {
                Log.e(TAG, "onError $code $error")
                // remember which request failed before the state is reset
                val requestType = mRequestType
                // Marks the request as finished so onKeyDown no longer treats it as in flight.
                mRequestType = 2
                mType = 0
                // With a null error message nothing else runs: the indicator is not stopped and
                // the page is not rewound.
                if (null != error) {
                    val app = App.app
                    if (app != null) {
                        app.resources?.getString(R.string.tips_network_error)
                        if (requestType == 0) {
                            mBena.currentBean = null
                            mBena.list = null
                            findViewById<XRecyclerView>(R.id.video_rv)?.refreshComplete()
                        } else {
                            mRequestError = 1
                            findViewById<XRecyclerView>(R.id.video_rv)?.loadMoreComplete()
                            // A failed load-more steps the page back by one so the next attempt
                            // asks again. For example, a failed page 2 with range 21..40 leaves
                            // page 1 with range 0..20.
                            mRequest.setPage(20, mRequest.pageBean.getPageIndex() - 1, mRequest.pageBean.getStart() - 21, mRequest.pageBean.getStart() - 1)

                        }
                        // Shows the server's error text, not the network-error string resource.
                        Toast.makeText(App.app, error.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        mService?.loadVideoList(mRequest)
    }

    /**
     * Value 2 in mRequestType marks the request as done, which lets onKeyDown close the screen
     * normally.
     */
    private val mRefreshData: (EdBean) -> Unit = { bean ->
        mAdapter?.refreshData(bean)
        mRequestType = 2
        mType = 0
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * While a request is in flight, back cancels it and stops its indicator, and the key is
     * consumed; otherwise the screen closes as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mType 0 means idle, so the default back handling runs.
            if (mType == 0) {
                return super.onKeyDown(keyCode, event)
            }
            when (mRequestType) {
                2 -> {
                    return super.onKeyDown(keyCode, event)
                }
            }
            // Stops the indicator that matches the pending request, then cancels it. The same
            // service object stays reusable for the next refreshData call.
            if (mRequestType == 0) {
                findViewById<XRecyclerView>(R.id.video_rv)?.refreshComplete()
                mService?.cancelRequest()
            } else {
                findViewById<XRecyclerView>(R.id.video_rv)?.loadMoreComplete()
                mService?.cancelRequest()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
