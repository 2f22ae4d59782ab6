/*
 * Shows a two-column list for an id taken from the launching intent, loads it through HttpService,
 * and opens EdVideoListActivity when an item is clicked. initView reads the extras, builds the
 * adapter once and sets a loading listener whose onRefresh clears the adapter, raises the
 * in-progress flag and calls refreshData. refreshData installs a fresh callback on the single
 * service and starts the load. Success, empty data and error each clear the flag again. While the
 * flag is set, back cancels the request instead of closing the screen.
 */
package cn.yc.base.view.activity

import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import cn.yc.base.App
import cn.yc.base.BaseActivity
import cn.yc.base.R
import cn.yc.base.bean.EdBean
import cn.yc.base.bean.HttpRespnse
import cn.yc.base.bean.request.EDVideoListRequest
import cn.yc.base.http.service.HttpService
import cn.yc.base.listener.BaseOnItemListener
import cn.yc.base.listener.HttpCallListener
import cn.yc.base.utils.ViewUtils
import cn.yc.base.view.adapter.EdAdapter
import cn.yc.base.view.custom.xrecycler.XRecyclerView

class EdDidateActivity : BaseActivity() {
    private var mAdapter: EdAdapter? = null
    private var mService: HttpService? = null
    private val mRequest = EDVideoListRequest()
    /**
     * Stops the pull-to-refresh indicator and passes the new data to the adapter. Only the success
     * callback uses it, and only for EdBean payloads.
     */
    private val mRefreshData = { data: EdBean ->
        findViewById<XRecyclerView>(R.id.ed_didate_rv)?.refreshComplete()
        mAdapter?.refreshData(data)
    }
    // Non-zero while a list request is in progress
    private var mRequestEroor = 0

    // Returns the layout resource id rather than an inflated view
    override fun <T> inflaterView(inflater: LayoutInflater?): T {
        // Callers must use T as Int, because the cast is unchecked and the layout id is an Int.
        return R.layout.activity_ed_didate as T
    }

    override fun initView() {
        val token = intent.getStringExtra("video_token")
        // When the extra is absent, saveToken is not called.
        if(token != null) {
            Log.e(TAG, "initView")
            saveToken(token)
        }
        val ed_id = intent.getStringExtra("ed_id")
        Log.e(TAG, "initViews() $ed_id")
        // Wraps the id in brackets, so "12" becomes "[12]". A missing extra becomes "[null]".
        mRequest.cat_ids = "[$ed_id]"
        findViewById<ImageButton>(R.id.ed_didate_back)?.setOnClickListener { finish() }
        val ed_name = intent.getStringExtra("ed_name")
        findViewById<TextView>(R.id.ed_didate_title)?.text = ed_name
        findViewById<XRecyclerView>(R.id.ed_didate_rv)?.let {
            ViewUtils.recyclerViewInit(it, 1)
            it.setLoadingMoreEnabled(false)
            // Prevents a second adapter from being created if initView runs again.
            if (mAdapter == null) {
                mAdapter = EdAdapter()
                mAdapter?.setOnItemListener(object : BaseOnItemListener<EdBean.AudioinfosBean.CatsBean> {
                    override fun itemClick(t: EdBean.AudioinfosBean.CatsBean?) {
                        t?.let {
                            val intent = Intent()
                            intent.setClass(this@EdDidateActivity, EdVideoListActivity::class.java)
                            intent.putExtra("video_id", t.cat_id.toString())
                            intent.putExtra("video_title", it.cat_name)
                            startActivity(intent)
                            mAdapter?.setClick(false)
                        }
                    }
                })

                mAdapter?.onCreate(it.context)
                findViewById<XRecyclerView>(R.id.ed_didate_rv)?.adapter = mAdapter
            }
            it.setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    // Set before the request starts, so a back press during loading cancels it
                    // rather than leaving.
                    mRequestEroor = 1
                    mAdapter?.clearData()
                    refreshData()
                }

                override fun onLoadMore() {

                }

            })
            it.refresh()
        }
    }

    fun refreshData(){
        // Creates one HttpService on the first refresh and reuses it after that.
        mService = mService ?: HttpService(this)
        mService?.let {
            // The listener is replaced on every call, so only the most recent callback receives
            // results.
            it.mCallListener = (object: HttpCallListener {
                override fun onError(code: Int, msg: String?) {
                    Log.e(TAG, "onError $code $msg")
                    findViewById<XRecyclerView>(R.id.ed_didate_rv)?.refreshComplete()
                    mAdapter?.empty()
                    // Clearing the flag lets the back key close the screen again.
                    mRequestEroor = 0
                    // A toast appears only when the error carries a non-null message.
                    msg?.let {
                        App.app?.let { app ->
                            app.resources?.getString(R.string.tips_network_error)
                            Toast.makeText(App.app, "${msg}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                override fun <T> onNext(data: HttpRespnse<T>) {
                    Log.e(TAG, "onNext")
                    data.data?.let {
                        Log.e(TAG, "onNext $it")
                        // Other payload types are ignored, but they still clear the flag below.
                        if(it is EdBean) {
                            Log.e(TAG, "onNext ${it.audioinfos?.toString()}")
                            mRefreshData(it)
                        }
                        mRequestEroor = 0
                    }?: run {
                        // Null data stops the indicator and clears the flag without passing
                        // anything to the adapter.
                        mRequestEroor = 0
                        findViewById<XRecyclerView>(R.id.ed_didate_rv)?.refreshComplete()
                    }
                }
            })
            it.loadVideoList(mRequest)
        }
    }

    // While a request is running, back cancels it instead of leaving the screen
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(mRequestEroor != 0) {
                // If no service exists yet, only the flag is reset. In both cases the key is
                // consumed and the screen stays open.
                mService?.let {
                    mAdapter?.clearData()
                    it.cancelRequest()
                    mAdapter?.setClick(false)
                    findViewById<XRecyclerView>(R.id.ed_didate_rv)?.refreshComplete()
                    mRequestEroor = 0
                }?: run {
                    mRequestEroor = 0
                }
                return true
            } else {
                return super.onKeyDown(keyCode, event)
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }
}
