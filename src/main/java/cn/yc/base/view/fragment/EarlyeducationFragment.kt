/*
 * A fragment that lists early-education categories in a pull-to-refresh XRecyclerView and opens a
 * detail screen when a category is tapped. A refresh clears the adapter and calls refreshData. If
 * no device token is held yet, refreshData first calls refreshToken, which fetches the token and
 * then calls refreshData again. refreshData then sends the video-list request, and its result
 * reaches the adapter through mRefreshData. mRequestEroor marks a refresh in flight, and onKey
 * reads it so the back key can cancel that request.
 */
package cn.yc.base.view.fragment

import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.Toast

import cn.yc.base.App
import cn.yc.base.BaseFragment
import cn.yc.base.R
import cn.yc.base.bean.EdBean
import cn.yc.base.bean.HttpRespnse
import cn.yc.base.bean.MusicTokenBean
import cn.yc.base.bean.request.EDVideoListRequest
import cn.yc.base.http.service.HttpService
import cn.yc.base.listener.BaseOnItemListener
import cn.yc.base.listener.HttpCallListener
import cn.yc.base.utils.ViewUtils
import cn.yc.base.view.activity.EdDidateActivity
import cn.yc.base.view.adapter.EdAdapter
import cn.yc.base.view.custom.xrecycler.XRecyclerView

class EarlyeducationFragment : BaseFragment() {
    private var mAdapter: EdAdapter? = null
    /**
     * The same request object is sent for both the token and the list calls, and initView sets its
     * fields.
     */
    private val mRequest: EDVideoListRequest = EDVideoListRequest()
    private var mService: HttpService? = null
    /**
     * Set to 1 when a pull-refresh starts and reset to 0 by the list-call responses and by onKey.
     */
    private var mRequestEroor = 0
    /**
     * A null value makes refreshData fetch the token first. The token is also passed to the detail
     * screen.
     */
    private var mToken: String? = null

    override fun <T> inflaterView(inflater: LayoutInflater?): T {
        @Suppress("UNCHECKED_CAST")
        return inflater?.inflate(R.layout.fragment_earlyeducation, null) as T
    }

    /**
     * The adapter outlives the view and is only dropped in onDestroy, so its listener and rows
     * survive view recreation.
     */
    override fun initView() {
        Log.e(TAG, "initView $mAdapter")
        mRequest.verbose = ""
        mRequest.cat_ids = "[\"\"]"
        // Computed before the adapter might be created, so a newly made adapter counts as having
        // no rows and triggers the automatic refresh below.
        val hasRows = mAdapter != null && mAdapter!!.itemCount > 0
        requireView().findViewById<XRecyclerView>(R.id.ed_rv)?.let {
            Log.e(TAG, "onViewCreated ${it.isLoadingData} ${it.isNoMore}")
            if (mAdapter == null) {
                mAdapter = EdAdapter()
                mAdapter?.setOnItemListener(object : BaseOnItemListener<EdBean.AudioinfosBean.CatsBean> {
                    override fun itemClick(bean: EdBean.AudioinfosBean.CatsBean?) {
                        Log.e(TAG, "itemClick ${bean?.toString()}")
                        val intent = Intent()
                        intent.setClass(activity, EdDidateActivity::class.java)
                        intent.putExtra("ed_id", bean?.cat_id.toString())
                        intent.putExtra("ed_name", bean?.cat_name)
                        intent.putExtra("video_token", mToken)
                        startActivity(intent)
                        // Click handling is re-enabled after the detail screen is launched.
                        mAdapter?.setClick(false)
                    }
                })
                mAdapter?.onCreate(it.context)
            }
            it.setAdapter(mAdapter)
            ViewUtils.recyclerViewInit(it, 1)
            // Load-more is off, so data is only requested through pull-to-refresh.
            it.setLoadingMoreEnabled(false)
            it.setPullRefreshEnabled(true)
            it.setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onLoadMore() {}

                override fun onRefresh() {
                    mRequestEroor = 1
                    mAdapter?.clearData()
                    refreshData()
                }

            })

            if (!hasRows) it.refresh()
        }
    }

    /**
     * When the response holds a MusicTokenBean with a non-null device_token, the token is stored
     * and the list load continues. A missing token is routed to onError, which stops the refresh
     * indicator, empties the adapter and shows the server message or the default network-error
     * text.
     */
    fun refreshToken() {
        if (mService == null) mService = HttpService(activity!!)
        mService?.getToken(mRequest, object : HttpCallListener {
            override fun <T> onNext(data: HttpRespnse<T>) {
                val bean = data.data
                if (bean != null && bean is MusicTokenBean) {
                    Log.e(TAG, "onNext $bean")
                    mToken = bean.data?.device_token
                    if (mToken == null) {
                        onError(0, null)
                        return
                    }
                    refreshData()
                }
            }

            override fun onError(i: Int, s: String?) {
                requireView().findViewById<XRecyclerView>(R.id.ed_rv)?.let { it.refreshComplete() }
                mAdapter?.empty()
                Toast.makeText(App.app, s ?: resources.getString(R.string.tips_network_error), Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun refreshData() {
        if (mToken == null) {
            refreshToken()
            return
        }
        if (mService == null) mService = HttpService(activity!!)
        // The listener is replaced on each call and must be set before loadVideoList so that it
        // receives this response.
        mService?.mCallListener = (object : HttpCallListener {
            override fun <T> onNext(data: HttpRespnse<T>) {
                Log.e(TAG, "onNext")
                // With non-null data, only an EdBean payload reaches the adapter, and mRefreshData
                // stops the indicator in that case. With null data the indicator is stopped here.
                data.data?.let {
                    Log.e(TAG, "onNext $it")
                    if (it is EdBean) {
                        Log.e(TAG, "onNext ${it.audioinfos?.toString()}")
                        mRefreshData(it)
                    }
                    mRequestEroor = 0
                    return
                }
                mRequestEroor = 0
                requireView().findViewById<XRecyclerView>(R.id.ed_rv)?.let { it.refreshComplete() }
            }

            override fun onError(i: Int, s: String?) {
                requireView().findViewById<XRecyclerView>(R.id.ed_rv)?.let { it.refreshComplete() }
                mAdapter?.empty()
                mRequestEroor = 0
                Log.e(TAG, "onError $i $s")
                // A toast appears only when a message string arrives, but it always shows the
                // default network-error text.
                if (s != null && App.app != null) {
                    Toast.makeText(App.app, App.app?.resources?.getString(R.string.tips_network_error).toString(), Toast.LENGTH_SHORT).show()
                }
            }

        })
        mService?.loadVideoList(mRequest)
    }

    /**
     * Stops the refresh indicator and passes the whole bean to the adapter.
     */
    private val mRefreshData: (data: EdBean) -> Unit = {
        requireView().findViewById<XRecyclerView>(R.id.ed_rv)?.let { it.refreshComplete() }
        mAdapter?.refreshData(it)
    }

    /**
     * On back, if no refresh is in flight, the default handling applies. Otherwise the key is
     * consumed: when a service exists, the adapter is cleared, the request is cancelled, clicks
     * are re-enabled and the indicator is stopped. In either case the flag is reset to 0.
     */
    override fun onKey(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRequestEroor == 0) return super.onKey(keyCode, event)
            if (mService != null) {
                mAdapter?.clearData()
                mService?.cancelRequest()
                mAdapter?.setClick(false)
                requireView().findViewById<XRecyclerView>(R.id.ed_rv)?.refreshComplete()
                mRequestEroor = 0
                return true
            }
            mRequestEroor = 0
            Log.e(
                TAG,
                "EarlyeducationFragment onKeyDown ${requireView().findViewById<XRecyclerView>(R.id.ed_rv)?.isNoMore}  " +
                        requireView().findViewById<XRecyclerView>(R.id.ed_rv)?.isLoadingData.toString()
            )
            return true
        }
        return super.onKey(keyCode, event)
    }

    override fun onDestroy() {
        // Dropping the adapter makes the next initView build a fresh one and refresh
        // automatically.
        mAdapter = null
        super.onDestroy()
    }
}
