/*
 * Shows one education resource passed in through intent extras, with its icon, details and a list
 * of its items, and lets the user either send play and stop commands to a 4G watch or open a music
 * player with the list. initView reads the extras, picks the mode from the current device type,
 * wires the buttons, and builds the header and the recycler list. For resources with chapters it
 * also turns on load-more and calls refreshData, whose HttpService callbacks feed the adapter and
 * rebuild the header. mCurrentBean, curChapterIndex and mAdapter are shared by all of these paths.
 * refreshHeader sets the chapter index that the send command later reads, and the adapter must
 * exist before refreshData's onNext runs, because onNext reads its chapter data.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.config.Api
import cc.velleza.zhongxing.s520watch.config.ApiAction
import cc.velleza.zhongxing.s520watch.config.GpsService
import cc.velleza.zhongxing.s520watch.config.VellezaConfig
import cc.velleza.zhongxing.s520watch.entity.Device
import cc.velleza.zhongxing.s520watch.entity.ReturnValue
import cc.velleza.zhongxing.s520watch.utils.ApiExcutor
import cc.velleza.zhongxing.s520watch.utils.HttpCallback
import cc.velleza.zhongxing.s520watch.utils.JSONHelper
import cc.velleza.zhongxing.s520watch.utils.NetHelper
import cc.velleza.zhongxing.s520watch.utils.ToastUtil
import cn.yc.base.App
import cn.yc.base.BaseActivity
import cn.yc.base.bean.EdBean
import cn.yc.base.bean.HttpRespnse
import cn.yc.base.bean.message.VideoListDidateEventMessage
import cn.yc.base.http.service.HttpService
import cn.yc.base.listener.BaseOnItemListener
import cn.yc.base.listener.HttpCallListener
import cn.yc.base.view.activity.MusicActivity
import cn.yc.base.view.adapter.VideoListAdapter
import cn.yc.base.view.custom.xrecycler.XRecyclerView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import retrofit2.Call
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class VideoListDidateActivity : BaseActivity() {
    private var mNetHelper: NetHelper? = null
    private var mApiExcutor: ApiExcutor? = null
    /**
     * True only when the current device's supportDeviceType is S4GWatch; it decides both the
     * button layout and what the play button does.
     */
    private var mHasFourWatch: Boolean = false
    /**
     * Holds the shown resource, the item list, and the request object whose paging fields
     * load-more advances and onError rolls back.
     */
    private var mCurrentBean: VideoListDidateEventMessage? = null
    /**
     * Position in currentBean.chapters of the chapter shown in the header. refreshHeader sets it
     * and playOrStopEduResource reads it; it starts at 0.
     */
    var curChapterIndex: Int = 0

    /**
     * Returns the layout resource id, unchecked-cast to the caller's type T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> inflaterView(inflater: LayoutInflater?): T =
            R.layout.activity_video_didate1 as T

    override fun initView() {
        mCurrentBean = VideoListDidateEventMessage()
        // These two extra keys are the same ones used when launching MusicActivity below, so the
        // player receives the same shape of data.
        mCurrentBean!!.currentBean = intent.getParcelableExtra("EduResource")
        mCurrentBean!!.list = intent.getParcelableArrayListExtra("EduResourceList")
        mApiExcutor = ApiExcutor.newInstance(this)
        mNetHelper = NetHelper.getInstance()
        val device: Device = VellezaConfig.getCurDevice()
        device?.let {
            mHasFourWatch = it.supportDeviceType == VellezaConfig.SupportDeviceType.S4GWatch
        }
        // On a 4G watch the play button becomes a send button. Otherwise the stop button is
        // hidden, so stop can only be reached on a 4G watch.
        if (mHasFourWatch) {
            findViewById<Button>(R.id.video_didate_play).text = getString(R.string.btn_send)
        } else {
            findViewById<Button>(R.id.video_didate_stop).visibility = View.GONE
        }
        findViewById<ImageButton?>(R.id.video_didate_back)?.setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.video_didate_stop).setOnClickListener {
            // Sends the same device command as play, but with isPlay false, which puts providerId
            // -1 into it.
            playOrStopEduResource(device, false)
        }
        findViewById<Button>(R.id.video_didate_play).setOnClickListener {
            if (mHasFourWatch) {
                playOrStopEduResource(device)
            } else {
                // Without a 4G watch, play opens MusicActivity with whatever the adapter holds
                // now. Nothing happens if the adapter is null or empty.
                val intent = Intent()
                mCurrentBean?.let {
                    val target = mAdapter?.getData() ?: ArrayList()
                    if (target.size > 0) {
                        // Overwrites the intent's list with the adapter data, so pages added by
                        // load-more are passed on too.
                        it.list = target
                        intent.setClass(this, MusicActivity::class.java)
                        intent.putExtra("EduResource", it.currentBean as Parcelable?)
                        intent.putParcelableArrayListExtra("EduResourceList", it.list)
                        startActivity(intent)
                    }

                }
            }
        }
        // The header starts on the first chapter only when has_chapter is 1 and chapters is
        // non-empty. For example, has_chapter 0 gives a null chapter, so the header shows the
        // resource's own name.
        mCurrentBean?.currentBean?.let {
            val chapter: EdBean.AudioinfosBean.ContentsBean.Chapter? = it.run {
                if (has_chapter == 1 && chapters != null) {
                    chapters!!.let {
                        if (it.isEmpty()) null else {
                            it[0]
                        }
                    }
                } else {
                    null
                }
            }
            refreshHeader(it, chapter)
            findViewById<XRecyclerView>(R.id.video_didate_rv)?.apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                layoutManager = LinearLayoutManager(context)
                setPullRefreshEnabled(false)
                setLoadingMoreProgressStyle(7)//设置加载更多动画
                // The adapter is created only once; later calls reuse it and only refill its data.
                if (null == mAdapter) {
                    mAdapter = VideoListAdapter()
                    mAdapter?.onCreate(context)
                    mAdapter?.setOnItemListener(object : BaseOnItemListener<Any> {
                        override fun itemClick(v: Any?) {
                            v?.let {
                                // In chapter mode the clicked item is a Chapter and the header
                                // keeps the adapter's first content as the resource. Otherwise the
                                // clicked item is itself a content and becomes the header.
                                if (mCurrentBean?.currentBean!!.has_chapter == 1) {
                                    refreshHeader(mAdapter?.getData()!![0], it as EdBean.AudioinfosBean.ContentsBean.Chapter)
                                } else {
                                    refreshHeader(it as EdBean.AudioinfosBean.ContentsBean)
                                }
                            }
                        }
                    })
                    adapter = mAdapter
                }
                // Fills the list from the intent's list first; the second argument switches the
                // adapter into chapter mode.
                mAdapter?.refreshData(mCurrentBean?.list, mCurrentBean?.currentBean!!.has_chapter == 1)
                setLoadingListener(object : XRecyclerView.LoadingListener {
                    // Left empty because pull-to-refresh is disabled above.
                    override fun onRefresh() {

                    }

                    override fun onLoadMore() {
                        mCurrentBean?.let {
                            it.request.run {
                                // Advances one page of 20 after the range last asked (limit). If
                                // the current page ends at 20, the next one covers 21 to 40. A
                                // failed request rolls this back in onError, so the next
                                // load-more asks again for the page that failed.
                                setPage(20, pageBean.pageIndex + 1, limit.toInt() + 1, limit.toInt() + 20)
                                refreshData()
                            }
                        }
                    }
                })
            }
            // Load-more is turned on only here, for chaptered resources, and their chapters are
            // fetched right away.
            if (it.has_chapter == 1) {
                findViewById<XRecyclerView>(R.id.video_didate_rv)?.setLoadingMoreEnabled(true)
                refreshData()
            }
        }
    }

    /**
     * Builds a device command for the current resource and chapter, sends it through mApiExcutor,
     * and shows a success or failure toast. isPlay defaults to true.
     */
    fun playOrStopEduResource(device: Device, isPlay: Boolean = true) {
        mCurrentBean?.currentBean?.let {
            mApiExcutor?.excuteWithRetrofit(Api.SHX520_Send_Device_Command_V2, object : ApiAction<Any>() {

                override fun request(api: String, service: Class<*>, callback: HttpCallback<*>): Call<*>? {
                    // Asks for the reply as a plain String, so isSuccessed can compare it as text.
                    callback.setResultParseSetting(false, String::class.java)
                    // The chapter is picked by curChapterIndex. With no chapters, chapterId is
                    // sent as empty and chapter_no as 0.
                    val chapter: EdBean.AudioinfosBean.ContentsBean.Chapter? = it.run {
                        if (has_chapter == 1 && chapters != null) {
                            chapters!!.let {
                                if (it.isEmpty()) null else {
                                    it[curChapterIndex]
                                }
                            }
                        } else {
                            null
                        }
                    }
                    // The %s slot in Data receives the encoded command built below.
                    var strTemplate = "{'Serialnumber':'${device.SerialNumber}','Command':'636B','Cache_Desc':'','Cache_DataSre':'','Data':%s}"
                    // providerId is 1 for play and -1 for stop. For example, stopping a resource
                    // without chapters sends providerId -1, an empty chapterId and chapter_no 0.
                    var strCommand = "{'cmd':12,'data':{'providerId':${if (isPlay) 1 else -1},'resId':'${it.id}','chapterId':'${chapter?.chapter_id
                            ?: ""}','chapter_no':${chapter?.order_no ?: 0}}"
                    try {
                        // Encodes the command as UTF-8 bytes, boxes them into a Byte array with
                        // JSONHelper, turns that array into text, and places it in the template.
                        strCommand = String.format(strTemplate, JSONHelper.arrayToString(JSONHelper.primitiveTypeArrayToPackagedArray(strCommand.toByteArray(Charset.forName("UTF-8")), Byte::class.javaPrimitiveType, true)))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        strCommand = strTemplate
                    }
                    // Calls mNetHelper through its invoke operator, posting the body to the
                    // SHX520_Send_Device_Command_V2 address with the GpsService interface.
                    return mNetHelper!!(Api.getApi(Api.SHX520_Send_Device_Command_V2), false, strCommand, GpsService::class.java, callback)
                }

                override fun isSuccessed(obj: Any?): Boolean {
                    // Success means the reply text equals this fixed string exactly; any other
                    // reply counts as a failure.
                    return "命令提交成功" == obj
                }

                override fun response(returnValue: ReturnValue<Any>) {
                    ToastUtil.showToastCenter(this@VideoListDidateActivity, if (returnValue.isSuccess) R.string.tips_data_operation_success else R.string.tips_data_operation_fail)
                }
            })
        }
    }

    /**
     * Created once in initView. Item clicks, mRefreshData and onNext all read and fill it.
     */
    private var mAdapter: VideoListAdapter? = null

    /**
     * Makes currentBean the shown resource and, when a chapter is given, records its index. It
     * then reloads the icon and fills the text fields. The name field shows the chapter name when
     * there is one, while the title always shows the resource name.
     */
    fun refreshHeader(currentBean: EdBean.AudioinfosBean.ContentsBean, currentChapterBean: EdBean.AudioinfosBean.ContentsBean.Chapter? = null) {
        mCurrentBean?.currentBean = currentBean
        currentChapterBean?.let {
            // indexOf compares with equals, so the chapter passed in must be one of
            // currentBean.chapters.
            curChapterIndex = currentBean.chapters!!.indexOf(it)
        }
        val uri = Uri.parse(currentBean.icon)
        // A new Fresco hierarchy is built and set on every call, before the new image URI is
        // loaded.
        val builder = GenericDraweeHierarchyBuilder(resources)
        builder.setFailureImage(R.drawable.progressbar)//错误时显示的图片
                .setRetryImage(R.drawable.progressbar)//重试图片显示一张
                .setProgressBarImage(R.drawable.progressbar)//进度条图片
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)//图片显示完全
        findViewById<SimpleDraweeView?>(R.id.video_didate_img)?.hierarchy = builder.build()
        findViewById<SimpleDraweeView?>(R.id.video_didate_img)?.setImageURI(uri)
        findViewById<TextView?>(R.id.video_didate_name)?.text = currentChapterBean?.name
                ?: currentBean.name
        findViewById<TextView?>(R.id.video_didate_title)?.text = currentBean.name ?: ""
        // A price of 0 or less shows the free text; for example 0 shows that text and 15 shows
        // "15".
        val getTolString = { toll: Int ->
            if (toll <= 0) getString(R.string.free) else toll.toString()
        }
        findViewById<TextView?>(R.id.video_didate_toll)?.text = getTolString(currentBean.price)
        findViewById<TextView?>(R.id.video_didate_author)?.text = currentBean.author ?: ""
        // Shows the age range as from and to values joined by a dash, for example 3-6.
        findViewById<TextView?>(R.id.video_didate_age)?.text = currentBean.age_from.toString() + "-" + currentBean.age_to.toString()
        // A blank description hides the view. A null description leaves the view as the previous
        // call left it.
        currentBean.description?.apply {
            if (trim().isEmpty()) {
                findViewById<TextView?>(R.id.video_didate_description)?.visibility = View.GONE
                findViewById<TextView?>(R.id.video_didate_description)?.text = ""
            } else {
                findViewById<TextView?>(R.id.video_didate_description)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.video_didate_description)?.text = this
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Created lazily on the first refreshData call and reused afterwards.
     */
    private var mService: HttpService? = null
    /**
     * Passes the returned contents to the adapter, using chapter mode when the shown resource has
     * chapters. A null audioinfos or contents list changes nothing.
     */
    private val mRefreshData: (EdBean) -> Unit = { bean: EdBean ->
        bean.audioinfos?.contents?.run {
            mAdapter?.refreshData(this, mCurrentBean?.currentBean!!.has_chapter == 1)
        }
    }

    /**
     * Fetches data for the shown resource: a chapter query when has_chapter is 1, otherwise a
     * video list. The results arrive through the listener installed here.
     */
    fun refreshData() {
        if (null == mService) {
            mService = HttpService(this)
        }
        // The listener is replaced on every call, so only the newest one receives results.
        mService?.mCallListener = (object : HttpCallListener {
            override fun onError(code: Int, msg: String?) {
                Log.e(TAG, "onError " + code + " " + msg)
                // Ends the load-more spinner, as onNext also does, so the list can ask for more
                // again.
                findViewById<XRecyclerView>(R.id.video_didate_rv)?.loadMoreComplete()
                //请求出错时,分页参数还原
                mCurrentBean?.run {
                    request?.run {
                        // Moves the paging back after a failed load-more. A page starting
                        // at 21 becomes 1 to 20 with the index reduced by one.
                        setPage(20, pageBean.pageIndex - 1, pageBean.start - 20, pageBean.start - 1)
                    }
                }
                // The toast shows the server message as given; nothing is shown when msg is null.
                msg?.let {
                    App.app?.let { app ->
                        app.resources?.getString(R.string.tips_network_error)
                        Toast.makeText(App.app, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun <T : Any?> onNext(result: HttpRespnse<T>) {
                Log.e(TAG, "onNext")
                //无论成功还是失败，必须吧加载刷掉
                findViewById<XRecyclerView>(R.id.video_didate_rv)?.loadMoreComplete()
                val data = result.data
                data?.let { bean ->
                    Log.e(TAG, "onNext " + data)
                    if (bean is EdBean) {
                        Log.e(TAG, "onNext " + bean.audioinfos?.toString())
                        // In chapter mode, the first returned content supplies the new chapters.
                        // Other modes hand the whole result to the adapter unchanged.
                        if (mCurrentBean?.currentBean!!.has_chapter == 1) {
                            bean.audioinfos?.let {
                                it.contents?.let {
                                    // Only the first returned content is read; an empty
                                    // contents list gives null here.
                                    val sub: EdBean.AudioinfosBean.ContentsBean? = it.firstOrNull()
                                    sub?.let {
                                        if (it.chapters != null && !it.chapters!!.isEmpty()) {
                                            //此处需要加工一下(设置作者)
                                            val author: String? = if (it.author.isNullOrEmpty() && mCurrentBean?.currentBean != null)
                                                mCurrentBean?.currentBean?.author
                                            else
                                                it.author
                                            it.author = author
                                            // The adapter is updated first, so getChapterData
                                            // below already includes this page.
                                            mRefreshData(bean)
                                            // all chapters loaded so far, which the header and Send index
                                            it.chapters = mAdapter!!.getChapterData()
                                            // Rebuilds the header on the chapter at
                                            // curChapterIndex, taken from the full chapter list.
                                            refreshHeader(it, mAdapter!!.getChapterData()!![curChapterIndex])
                                            // Stops load-more once all chapters are loaded. For
                                            // example, with chapter_count 35, pages of 20 and 15
                                            // give 35 and end the list.
                                            if (it.chapters!!.size >= it.chapter_count)
                                                findViewById<XRecyclerView>(R.id.video_didate_rv)?.setNoMore(true)
                                        } else {
                                            // A page with no chapters also ends load-more.
                                            findViewById<XRecyclerView>(R.id.video_didate_rv)?.setNoMore(true)
                                        }
                                    }
                                }
                            }
                        } else {
                            mRefreshData(bean)
                        }
                    }
                }
            }
        })
        // Reuses the same request object, so the page set by onLoadMore or rolled back by onError
        // is the one sent.
        mCurrentBean?.run {
            request.run {
                if (currentBean!!.has_chapter == 1) {
                    chapter = "1"
                    // Sends the resource id inside a one-element JSON array, for example ["42"]
                    // for id 42.
                    content_ids = "[\"${currentBean!!.id}\"]"
                    mService?.query(this)
                } else {
                    chapter = ""
                    // Resources without chapters clear chapter and load the video list instead.
                    mService?.loadVideoList(this)
                }
            }
        }
    }
}
