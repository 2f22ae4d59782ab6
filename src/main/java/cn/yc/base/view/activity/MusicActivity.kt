/*
 * Runs an audio player screen: the item list and the current item come from intent extras or from
 * an event of type 10, and the current item's play_url, with a token query added, plays in a
 * CustomVideoView. initView builds the views and listeners and runs again after every track
 * change, so its creation steps are guarded to happen once. The media controller's
 * getCurrentPosition also works as the refresh loop: each call updates the time labels, seek bar
 * and play icon, sets mTimeInit once playback has visibly advanced, and calls next() at the end of
 * a track. Buttons and the seek bar do nothing until mTimeInit is set, and mCurrent, mStop and
 * mSeekbarTouch decide which updates a poll may make. When next() passes the last item,
 * requestNext advances the paging request, refreshData loads it, and the first new item plays.
 */
package cn.yc.base.view.activity

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import cn.com.zalrivik.pub.Provider
import cn.com.zalrivik.pub.VideoPlusAdapter
import cn.com.zalrivik.pub.VideoPlusView
import cn.com.zalrivik.pub.os.VideoOsView
import cn.com.zalrivik.venvy.listener.IMediaControlListener
import cn.yc.base.BaseActivity
import cn.yc.base.R
import cn.yc.base.bean.EdBean
import cn.yc.base.bean.HttpRespnse
import cn.yc.base.bean.message.MusicEventMessage
import cn.yc.base.http.service.HttpService
import cn.yc.base.listener.HttpCallListener
import cn.yc.base.view.custom.percent.PercentRelativeLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.BasePostprocessor
import com.facebook.imagepipeline.request.ImageRequestBuilder

import io.vov.vitamio.utils.StringUtils
import io.vov.vitamio.widget.blureview.BlurView
import io.vov.vitamio.widget.blureview.supper.SupportRenderScriptBlur
import io.vov.vitamio.widget.video.CustomVideoView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lifecycle callbacks reach mAdapter at most once each, guarded by mStart, mResume and mRestart,
 * which onDestroy clears again. Playback commands go straight to the CustomVideoView, which is
 * looked up by id again at most uses.
 */
class MusicActivity : BaseActivity() {

    /**
     * Created on the first initView that finds the video view; later runs reuse it, and onDestroy
     * stops and destroys it.
     */
    private var mVideo:VideoPlusView ? = null
    /**
     * Set on the first onResume, so later resumes neither forward onResume to the adapter nor
     * reload the path and token; onDestroy clears it.
     */
    private var mResume:Boolean = false
    /**
     * Once-only guard for forwarding onStart to the adapter.
     */
    private var mStart:Boolean = false
    /**
     * Once-only guard for forwarding onRestart to the adapter.
     */
    private var mRestart:Boolean = false
    /**
     * Built once in initView; its media controller keeps the video view found on that first run.
     */
    private var mAdapter:VideoPlusAdapter ? = null
    /**
     * Created by the first refreshData and reused, with its listener replaced on every call.
     */
    private var mService:HttpService? = null
    /**
     * Holds the item list, the current item and the paging request; previous, next and the page
     * loader all locate the current item in it by id.
     */
    internal var mData:MusicEventMessage? = null
    /**
     * Spins the round cover image; built once by initAnimation.
     */
    internal var mAnimator:ObjectAnimator? = null

    /**
     * True once polling has seen duration and position both above 1 ms. The play, previous, next
     * and seek bar handlers ignore input until then, and every track change or completed seek
     * clears it, so the controls stay locked until polling confirms again.
     */
    internal var mTimeInit:Boolean = false
    /**
     * Set on pause, at drag start and at the end of a track; while it is false, each poll shows
     * the pause icon. next() and the previous button clear it.
     */
    internal var mStop:Boolean = false
    /**
     * While true, getCurrentPosition only returns the position: it updates no view and never
     * detects the end. Set by the pause button and at drag start.
     */
    private var mCurrent:Boolean = false
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    private var mSeekbarTouch:Boolean = false
    /**
     * Set when a drag actually changed progress; only then does releasing the bar seek and restart
     * playback.
     */
    private var  mSeekbarTouch1:Boolean = false
    /**
     * Track length in ms as last read by polling. Each track change sets it to -1, and the
     * mDuration > 0 check keeps progress from being drawn until a real length arrives.
     */
    private var mDuration:Long = 0L
    /**
     * Fetched on the first onResume; track changes reuse it and fetch one only while it is still
     * null.
     */
    private var mToken:String? = null

    /**
     * Set to 1 when a page request fails; requestNext sets it back to 0.
     */
    private var mRequestError:Int = 0
    /** A next page is on its way; until it answers, the end of the track asks for none more. */
    private var mLoadingNext:Boolean = false

    private var currentValue:Float = 0f
    private var mCurrentTime:Long = 0L
    private var mUrl:String = "http://cdn.audio.example/apsmp3/f3ea/account00000001/201710310000/0/ADIGNFAx-YS81L2l2ZXdiNHJ1LmF1ZGlv.mp3"

    /**
     * Last rotation angle reported by the animator, so a resume continues from there instead of
     * jumping to 0; reset to 0 whenever the disc is reset.
     */
    private var mLastAnimationValue:Float = 0f

    /**
     * Hands back the layout id through an unchecked cast to T, so the value works only where the
     * caller treats it as an Int.
     */
    override fun <T> inflaterView(inflater: LayoutInflater?): T {
        return R.layout.activity_ed_music as T
    }

    /**
     * Runs at setup and again after every track change. Listeners are set anew on each run, while
     * the data, player view and adapter are created only when missing.
     */
    override fun initView() {
        // Puts the cover back at angle 0 before the animator is set up, so each new track starts
        // its disc from 0.
        cancelRoteteAnimation()
        initAnimation()
        mLastAnimationValue = 0f
        // The intent is read only while mData is null, so re-runs keep the item chosen by
        // previous, next or a loaded page.
        if (mData == null) {
        mData = MusicEventMessage()
        mData?.list = intent.getParcelableArrayListExtra("EduResourceList")
        mData?.currentBean = intent.getParcelableExtra("EduResource")
        }
        // Read only for the log line below.
        var icon = intent.getStringExtra("icon_uri")

        Log.e(TAG,"onCreate $icon")

        findViewById<View>(R.id.music_close)?.setOnClickListener {
            finish()
        }

        val videoView = findViewById<CustomVideoView>(R.id.music_video)
        if (videoView != null) {

            mVideo = mVideo ?: VideoOsView(this)
            if(mAdapter == null){
                mAdapter = object:VideoPlusAdapter(){
                    override fun createProvider(): Provider {
                        val builder = Provider.Builder().setAppKey("YOUR_APP_KEY").setHorVideoHeight(0)
                                .setHorVideoWidth(0).setVerVideoWidth(0).setVerVideoHeight(0)
                        // Read when the provider is created, with an empty path if there is no
                        // current item yet.
                        var playurl = mData?.currentBean?.play_url ?: ""
                        return builder.setVideoPath(playurl).setVideoType(4)
                                .setVideoTitle("ttt").build()
                    }

                    // Maps the player view's commands onto the CustomVideoView captured here.
                    override fun buildMediaController(): IMediaControlListener {
                        return object: IMediaControlListener{
                            override fun start() {
                                Log.e(TAG,"开始播放")
                                videoView.start()
                            }

                            override fun pause() {
                                Log.e(TAG,"暂停播放")
                                videoView.pause()
                            }

                            override fun restart() {
                                Log.e(TAG,"继续播放")
                                if(!videoView.isPlaying()){
                                    videoView.start()
                                }

                            }

                            /**
                             * Returns the playback position in ms. Unless mCurrent is set, each
                             * call also refreshes the end time, seek bar, start labels and play
                             * icon, sets mTimeInit once playback has advanced, and at the end of
                             * the track pauses and calls next().
                             */
                            override fun getCurrentPosition(): Long {

                                // Set while paused by the button or during a drag, so a poll
                                // neither overwrites what the user sees nor changes the track.
                                if (mCurrent) {
                                    return findViewById<CustomVideoView>(R.id.music_video)?.currentPosition ?: 0L
                                }

                                var time = findViewById<CustomVideoView>(R.id.music_video)?.currentPosition ?: 0L
                                // While the seek bar is being dragged only the position is reported
                                if (!mSeekbarTouch) {
                                    var seekBar = findViewById<TextView>(R.id.music_time_end)
                                    if(seekBar != null){
                                        // The duration is read again on every poll, since after a
                                        // track change it stays unknown until the new track has
                                        // loaded.
                                        mDuration = findViewById<CustomVideoView>(R.id.music_video)?.duration ?: 0L
                                        seekBar?.setText(StringUtils.generateTime(mDuration))
                                    }

                                    var progressBar = findViewById<SeekBar>(R.id.music_seekbar)
                                    // Progress is kept in thousandths of the track.
                                    progressBar ?.max = 1000

                                    if(mDuration  > 0){


                                        // Multiplying before dividing keeps precision in Long
                                        // arithmetic: 45000 ms of a 180000 ms track gives 1000 *
                                        // 45000 / 180000 = 250.
                                        val pos = 1000L * time / mDuration
                                        progressBar?.progress = pos.toInt()
                                        var start = findViewById<TextView>(R.id.music_time_start)
                                        if (start != null) {
                                            start.setText(StringUtils.generateTime(videoView.currentPosition))
                                        }

                                        // Until playback is confirmed, each poll also sets the
                                        // second start label and restarts the rotation from its
                                        // last angle.
                                        if (!mTimeInit) {
                                            var start1 = findViewById<TextView>(R.id.music_time_start1)
                                            if (start1 != null) {
                                                start1.setText(StringUtils.generateTime(videoView.currentPosition))
                                            }
                                            var duration = findViewById<CustomVideoView>(R.id.music_video)?.duration ?: 0L
                                            // Both values must exceed 1 ms, so the gate opens only
                                            // after the track has loaded and moved; from then on,
                                            // polls stop restarting the rotation.
                                            if (duration > 1 && videoView.currentPosition > 1) {
                                                mTimeInit = true
                                            }
                                            if (mAnimator != null) {
                                                resumeRotateAnimation()
                                            }
                                        }
                                        // A poll shows the pause icon only while nothing has
                                        // marked playback as stopped.
                                        if (!mStop) {
                                            var play = findViewById<ImageView>(R.id.music_play)
                                            if (play != null) {
                                                play?.setBackgroundResource(R.drawable.pause)
                                            }
                                        }

                                        // At or past the end, the track is paused and marked
                                        // stopped before next(), which clears mStop again for the
                                        // following item or asks for a new page.
                                        if (time >= mDuration) {

                                            // 播放结束
                                            pauseRotateAnimation()
                                            mStop = true
                                            videoView.pause()
                                            var play = findViewById<ImageView>(R.id.music_play)
                                            if (play != null) {
                                                play?.setBackgroundResource(R.drawable.play)
                                            }
                                            next()
                                        }
                                    }
                                }
                                // The position is returned on every path, including when no view
                                // was updated.
                                return time
                            }

                            override fun stop() {
                                Log.e(TAG,"停止播放")
                                videoView.stopPlayback()
                            }

                            /**
                             * Only logs; the seek bar listener below seeks the video view itself.
                             */
                            override fun seekTo(position: Long) {
                                Log.e(TAG,"Seekto")
                            }

                        }
                    }
                }
            }


            // The player view is added and bound to the adapter only while root_bottom holds at
            // most one child.
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            var root = findViewById<FrameLayout>(R.id.root_bottom)
            if (root != null && root!!.childCount <= 1) {
                findViewById<FrameLayout>(R.id.root_bottom)?.addView(mVideo, layoutParams)
                mVideo?.setVideoOSAdapter(mAdapter)
            }
            // Runs on every initView, including the re-runs after a track change.
            mVideo?.start()
        }

        // Clicks are ignored until polling has set mTimeInit.
        findViewById<ImageView>(R.id.music_play)?.setOnClickListener {
            if (mTimeInit) {
                var videoView = findViewById<CustomVideoView>(R.id.music_video)
                if (videoView != null) {
                    if (videoView.isPlaying) {
                        // mCurrent stops polls from redrawing the bar while paused, and mStop
                        // keeps them from showing the pause icon.
                        mCurrent = true
                        mStop = true
                        pauseRotateAnimation()
                        videoView.pause()
                        var play = findViewById<ImageView>(R.id.music_play)
                        if (play != null) {
                            play?.setBackgroundResource(R.drawable.play)
                        }
                    }else {
                        // Clearing mCurrent lets polling drive the bar and labels again.
                        mCurrent = false
                        videoView.start()

                        // The disc continues from mLastAnimationValue.
                        resumeRotateAnimation()
                        var play = findViewById<ImageView>(R.id.music_play)
                        if (play != null) {
                            play?.setBackgroundResource(R.drawable.pause)
                        }
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.music_left)?.setOnClickListener {

            // Clears mCurrent and mStop so that polling drives the views for the track it switches
            // to.
            if (mData != null && mTimeInit) {
                mCurrent = false
                mStop = false
                var list = mData!!.list
                var size = list?.size ?:0

                if (size > 0) {
                    // Nothing happens when the current item is already first. A missing id counts
                    // as -1 in the list but as an empty string for the current item, so a current
                    // item without an id never matches.
                    if((list?.get(0)?.id ?: "-1") == (mData!!.currentBean?.id ?: "")){
                        return@setOnClickListener
                    }else {
                            // flag ends as the index of the first list item with the current id,
                            // or -1 if there is none.
                            var flag = -1

                            for (i in 0..size - 1) {
                                (list?.get(i)?.id ?: "-1").apply {
                                    if (this.equals(mData!!.currentBean?.id ?: "")) {
                                        if (flag == -1) {
                                            flag = i
                                        }
                                    }
                                }
                            }

                         // Only an index above 0 has a previous item: with ids a, b, c and c
                         // current, flag is 2 and b plays. If the current id is not in the list,
                         // nothing happens.
                         if(flag > 0){
                                var item: EdBean.AudioinfosBean.ContentsBean? = list?.get(flag-1)
                                if (item != null) {
                                    // Locks the controls and hides progress until polling confirms
                                    // the new track.
                                    mTimeInit = false
                                    mDuration = -1L
                                    var play = findViewById<ImageView>(R.id.music_play)
                                    if (play != null) {
                                        play?.setBackgroundResource(R.drawable.play)
                                    }
                                    mData?.currentBean = item
                                    var videoView = findViewById<CustomVideoView>(R.id.music_video)

                                    if (videoView != null) {
                                        videoView.stopPlayback()
                                    }
                                    // Reuses the token from onResume and fetches one only if none
                                    // is held.
                                    mToken = mToken ?: getToken()
                                    videoView = findViewById<CustomVideoView>(R.id.music_video)
                                    if (videoView != null) {
                                        videoView.setVideoPath(getVideoUrl(item?.play_url ?: "",mToken))
                                    }
                                    videoView = findViewById<CustomVideoView>(R.id.music_video)
                                    if (videoView != null) {
                                        videoView.start()
                                    }

                                    // Re-run to show the new title, author and cover and to reset
                                    // the disc; its guards keep the data, player view and adapter
                                    // from being built again.
                                    initView()
                                }
                          }
                    }
                }
            }
        }

        // Skips ahead only after polling has set mTimeInit; next() handles the end of the list.
        findViewById<ImageView>(R.id.music_right)?.setOnClickListener {
            if (mTimeInit) {
                mCurrent = false
                next()
            }
        }

        var seekbar = findViewById<SeekBar>(R.id.music_seekbar)
        if (seekbar != null) {
            seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Acts only during an active drag after initialization. The label shows duration *
                // progress / 1000, so progress 250 of a 200000 ms track reads as 50000 ms.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    Log.e(TAG,"onProgressChanged   $fromUser")
                    if (mTimeInit) {
                        mCurrent = false

                        if (mSeekbarTouch) {

                            var start = StringUtils.generateTime(mDuration * progress / 1000)
                            var seekBar = findViewById<TextView>(R.id.music_time_start)
                            if (seekBar != null) {
                                seekBar?.setText(start)
                            }
                            // A change made by the user pauses playback if it was playing and
                            // records that the position moved.
                            if(fromUser){
                                var video = findViewById<CustomVideoView>(R.id.music_video)
                                if (video?.isPlaying ?:false) {
                                    video?.pause()
                                    var play = findViewById<ImageView>(R.id.music_play)
                                    if (play != null) {
                                        play?.setBackgroundResource(R.drawable.play)
                                    }
                                }

                                mSeekbarTouch1 = true

                            }
                        }
                    }
                }

                // Begins a drag: pauses the video and the disc, and sets mCurrent so polls leave
                // the bar alone until release.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    if (mTimeInit) {

                        mSeekbarTouch = true
                        mSeekbarTouch1 = false
                        mCurrent = true
                        mStop = true
                        pauseRotateAnimation()
                        var videoView = findViewById<CustomVideoView>(R.id.music_video)
                        if (videoView != null) {
                            videoView.pause()
                        }
                        var play = findViewById<ImageView>(R.id.music_play)
                        if (play != null) {
                            play?.setBackgroundResource(R.drawable.play)
                        }

                        // Shows the time under the thumb before any movement.
                        var start = StringUtils.generateTime(mDuration * (seekBar?.getProgress() ?: 0) / 1000)
                        var start1 = findViewById<TextView>(R.id.music_time_start)
                        if (start1 != null) {
                            start1.setText(start)
                        }
                    }
                }

                // On release, seeks only if the drag moved the bar. Without movement, playback
                // stays paused with the play icon, because mStop is still set.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (mTimeInit) {
                        mSeekbarTouch = false
                        mCurrent = false

                        if (mSeekbarTouch1) {

                            // Same scale as the label: progress 500 of a 180000 ms track seeks to
                            // 90000 ms.
                            var pos = mDuration * (seekBar?.getProgress() ?: 0) / 1000
                            var start = StringUtils.generateTime(pos)
                            var start1 = findViewById<TextView>(R.id.music_time_start)
                            if (start1 != null) {
                                start1.setText(start)
                            }

                            var videoView = findViewById<CustomVideoView>(R.id.music_video)
                            if (videoView != null) {
                                videoView.seekTo(pos)
                            }

                            var play = findViewById<ImageView>(R.id.music_play)
                            if (play != null) {
                                play?.setBackgroundResource(R.drawable.pause)
                            }

                            videoView = findViewById<CustomVideoView>(R.id.music_video)
                            if (videoView != null) {
                                videoView.start()
                            }

                            mSeekbarTouch1 = false
                            // Clearing mTimeInit locks the controls until polling sees the track
                            // advancing again, and those polls resume the disc that the drag
                            // paused.
                            mTimeInit = false
                        }
                    }
                }

            })

        }

        // Cover, blurred background, title and author are set for the current item on every run.
        if (mData != null) {

            var backgroundColor = resources.getColor(R.color.tab_bg)
            // Round cover with a 12-pixel border in the tab_bg colour, a 300 ms fade and FIT_XY
            // scaling.
            var params = RoundingParams()
            params.setRoundAsCircle(true)
            params.setBorder(backgroundColor, 12f)
            var builder = GenericDraweeHierarchyBuilder(resources)
            builder.setRoundingParams(params)
                    .setFadeDuration(300)
            builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)

            // Two requests and controllers are built from the same icon uri, so each drawee view
            // gets its own controller; both use the postprocessor defined below.
            var red = RedMeshPostprocessor()
            var uri = Uri.parse(mData?.currentBean?.icon)
            val request1 = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(red).build()
            val controller1 = Fresco.newDraweeControllerBuilder().setImageRequest(request1).build()

            val request2 = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(red).build()
            val controller2 = Fresco.newDraweeControllerBuilder().setImageRequest(request2).build()

            var simpleDraweeView = findViewById<SimpleDraweeView>(R.id.music_round_img)
            if (simpleDraweeView != null) {
                simpleDraweeView.setHierarchy(builder.build())
            }

            simpleDraweeView = findViewById<SimpleDraweeView>(R.id.music_round_img)
            if (simpleDraweeView != null) {
                simpleDraweeView.setController(controller1)
            }

            simpleDraweeView = findViewById<SimpleDraweeView>(R.id.music_blur_bg)
            if (simpleDraweeView != null) {
                simpleDraweeView.setController(controller2)

                // Blurs the content of root_parent behind music_bg with radius 25, using the
                // window background as its base.
                findViewById<BlurView>(R.id.music_bg)
                        .setupWith(findViewById<PercentRelativeLayout>(R.id.root_parent))
                        .windowBackground(window.decorView.background)
                        .blurAlgorithm(SupportRenderScriptBlur(this))
                        .blurRadius(25f)

                // Applies a fixed colour in MULTIPLY mode to the view's drawable, or to its
                // background when it has no drawable.
                val mV = simpleDraweeView.getDrawable() ?: simpleDraweeView.getBackground()
                mV.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY)
            }

            var title = findViewById<TextView>(R.id.music_title)
            if (title != null) {
                title?.setText(mData?.currentBean?.name ?: "")
            }

            var auther = findViewById<TextView>(R.id.music_author)
            if (auther != null) {
                auther?.setText(mData?.currentBean?.author ?: "")
            }
            var edbean = mData?.currentBean
            // The marks beside the author are hidden when the author is null, empty or only
            // whitespace; INVISIBLE keeps their space in the layout.
            if ((edbean?.author ?: "").trim().isEmpty()) {
                findViewById<View>(R.id.music_author_left).visibility = View.INVISIBLE
                findViewById<View>(R.id.music_author_right).visibility = View.INVISIBLE
            }else {
                findViewById<View>(R.id.music_author_left).visibility = View.VISIBLE
                findViewById<View>(R.id.music_author_right).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Its body runs only on the first resume: it forwards onResume to the adapter and loads the
     * current item's url, with a freshly fetched token, into the video view.
     */
    override fun onResume() {
        super.onResume()
        if (!mResume) {
            mResume = true
            if (mAdapter != null) {
                mAdapter?.onResume()
            }
            var datad = mData
            if (datad != null) {
                Log.e(TAG,"onResume ${mData?.currentBean?.play_url}")
                // The token fetched here is reused by every later track change.
                mToken = getToken()
                var videoUrl = getVideoUrl(mData?.currentBean?.play_url ?: "",mToken)
                Log.e(TAG,"onResume ${mData?.currentBean?.play_url ?: ""}")
                findViewById<CustomVideoView>(R.id.music_video)?.setVideoPath(videoUrl)
            }
        }
    }

    /**
     * Forwards onStart to the adapter only the first time.
     */
    override fun onStart() {
        super.onStart()
        if (!mStart) {
            mStart = true
            if (mAdapter != null) {
                mAdapter?.onStart()
            }
        }
        Log.e(TAG,"onStart mMediaBrowser ")
    }

    /**
     * Forwards onRestart to the adapter only the first time.
     */
    override fun onRestart() {
        super.onRestart()
        if (!mRestart) {
            mRestart = true
            if (mAdapter != null) {
                mAdapter?.onRestart()
            }
        }
    }

    override fun onPause() {

        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Clears the once-only flags, shuts the adapter down in pause, stop, destroy order, stops the
     * player view and the video, and cancels the disc animator before the base class is destroyed.
     */
    override fun onDestroy() {
        mStart = false
        mResume = false
        mRestart = false

        if (mAdapter != null) {
            mAdapter?.onPause()
        }
        if (mAdapter != null) {
            mAdapter?.onStop()
        }

        if (mVideo != null) {
            mVideo?.stop();
        }

        mTimeInit = false
        if (findViewById<CustomVideoView>(R.id.music_video) != null) {
            findViewById<CustomVideoView>(R.id.music_video)?.stopPlayback()
        }
        findViewById<SimpleDraweeView>(R.id.music_round_img)?.clearAnimation()
        mLastAnimationValue = 0f
        if (mAdapter != null) {
            mAdapter?.onDestroy()
        }

        if (mVideo != null) {
            mVideo?.destroy()
        }

        mLastAnimationValue = 0f
        if (mAnimator != null) {
            mAnimator?.cancel()
        }
        super.onDestroy()
    }

    /**
     * Moves to the item after the current one, or requests the next page when the current item is
     * last.
     */
    fun next() {
        if (mData != null) {
            mStop = false
            var list = mData!!.list
            var size = list?.size ?: 0
            if (size > 0) {
                // When the current item is last, the next page is requested instead of wrapping
                // around.
                if((list?.get(size-1)?.id ?: "-1") == (mData!!.currentBean?.id ?: "")){
                    requestNext()
                }else {
                    // flag is the first index that holds the current id, or -1.
                    var flag = -1

                    for (i in 0..size - 1) {
                        (list?.get(i)?.id ?: "-1").apply {
                            if (this.equals(mData!!.currentBean?.id ?: "")) {
                                if (flag == -1) {
                                    flag = i
                                }
                            }
                        }
                    }

                    // With ids a, b, c and b current, flag is 1 and c plays. If the current id is
                    // not found, flag is -1, and the item at index 0 plays.
                    if (flag >= size-1) {
                        requestNext()
                    }else {
                        var item: EdBean.AudioinfosBean.ContentsBean? = list?.get(flag+1)
                        if (item != null) {
                            // Locks the controls and hides progress until polling confirms the new
                            // track.
                            mTimeInit = false
                            mDuration = -1L
                            var play = findViewById<ImageView>(R.id.music_play)
                            if (play != null) {
                                play?.setBackgroundResource(R.drawable.play)
                            }
                            mData?.currentBean = item
                            var videoView = findViewById<CustomVideoView>(R.id.music_video)

                            if (videoView != null) {
                                videoView.stopPlayback()
                            }

                            mToken = mToken ?: getToken()
                            videoView = findViewById<CustomVideoView>(R.id.music_video)
                            if (videoView != null) {
                                videoView.setVideoPath(getVideoUrl(item?.play_url ?: "",mToken))
                            }
                            videoView = findViewById<CustomVideoView>(R.id.music_video)
                            if (videoView != null) {
                                videoView.start()
                            }

                            // Re-run to refresh the title, author and cover and to reset the disc
                            // for the new item.
                            initView()
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the token as a query parameter only when it is non-null and non-empty: with token
     * abc, x.mp3 becomes x.mp3?token=abc.
     */
    fun getVideoUrl(url:String, token:String?):String {
        var path = url
        if (token != null&&token.length > 0) {
            path = path + "?token=" + token
        }
        return path
    }


    /**
     * Creates the animator once, aimed at the round cover: one turn per 35 seconds, repeated
     * without end. The update listener keeps mLastAnimationValue at the current angle, which
     * resumeRotateAnimation starts from.
     */
    private fun initAnimation() {
        Log.e(TAG,"initAnimation()")
        mAnimator = mAnimator ?:
                ObjectAnimator.ofFloat(this.findViewById<SimpleDraweeView>(R.id.music_round_img),
                        "rotation",0f,360f)
        mAnimator?.let {
            mAnimator?.run {
                duration = 35000
                repeatCount = ObjectAnimator.INFINITE
                addUpdateListener { mLastAnimationValue = animatedValue.toString().toFloat() }
            }
        }
    }

    /**
     * Cancelling leaves the view at the angle it had reached, and mLastAnimationValue still holds
     * that angle for the next resume.
     */
    fun pauseRotateAnimation() {
        Log.e(TAG,"pauseRotateAnimation() $mAnimator")
        mAnimator?.cancel()
        findViewById<SimpleDraweeView>(R.id.music_round_img)?.clearAnimation()
    }

    fun resumeRotateAnimation() {
        Log.e(TAG,"resumeRotateAnimation() $mAnimator")
        mAnimator?.run {
            // Each resume covers a full turn from the stored angle: stopped at 90 degrees, the
            // disc spins from 90 to 450 and repeats that range.
            setFloatValues(mLastAnimationValue,mLastAnimationValue + 360)
            start()
        }
    }

    /**
     * Starting and then cancelling with the range 0 to 360 sets the view back to 0 degrees before
     * the stored angle is cleared.
     */
    private fun cancelRoteteAnimation() {
        mAnimator?.cancel()
        findViewById<SimpleDraweeView>(R.id.music_round_img)?.clearAnimation()
        mLastAnimationValue = 0f
        mAnimator?.setFloatValues(0f,360f)
        mAnimator?.start()
        mAnimator?.cancel()
        findViewById<SimpleDraweeView>(R.id.music_round_img)?.clearAnimation()
        mLastAnimationValue = 0f
    }

    /**
     * Delivered on the main thread. Only type 10 is handled, and only while no data is held, so a
     * message never replaces an item list already in use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MusicEventMessage) {
         when(msg.type) {
             10 -> {
                 if (mData == null) {
                     mData = msg
                     initView()
                 }
             }
             else -> {}
         }
    }

    /**
     * The mLoadingNext guard keeps repeated end-of-track polls from sending duplicate requests.
     */
    private fun requestNext() {
        if (mLoadingNext) {
            return
        }
        mLoadingNext = true
        mRequestError = 0
        if (mRequestError == 0) {
            mData?.let {
                val request = mData?.request
                request?.apply {
                        // Advances the request by one page: with pageIndex 1 and end 20, it
                        // becomes page 2 covering 21 through 40, with 20 passed as the first
                        // argument.
                        setPage(20,request.pageBean.pageIndex + 1,request.pageBean.end + 1,request.pageBean.end + 20)
                    }
                // This sits inside let, so nothing is requested while mData is null.
                refreshData()
            }
        }else {
            refreshData()
        }
    }

    /**
     * Installs a fresh listener on the shared service, then loads the list for mData's request. A
     * failure undoes the page advance, while a reply with items appends them and plays the first
     * new one.
     */
    fun refreshData() {
        mService = mService ?: HttpService(this)
        mService?.apply {
            mCallListener = (object : HttpCallListener {
                override fun onError(code: Int, msg: String?) {
                    Log.e(TAG,"onError $code $msg")
                    // Clearing mLoadingNext on failure lets a later end of track try again.
                    mLoadingNext = false
                    mRequestError = 1
                    msg?.let {
                        resources?.getString(R.string.tips_network_error)
                        mData?.let {
                            if (mData?.request != null) {
                                val request = mData?.request
                                request?.apply {
                                    // This rolls back the page advance made by requestNext. For
                                    // example, page 2 with start 21 becomes page 1, with 0 and 20.
                                    // The toast is shown only when the message and the request are
                                    // both present.
                                    setPage(20,request.pageBean.pageIndex - 1,request.pageBean.start - 21,request.pageBean.start - 1)
                                }
                                Toast.makeText(this@MusicActivity, msg.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

                // Only an EdBean payload with at least one content item changes anything;
                // otherwise only mLoadingNext is cleared, and the track that ended stays paused.
                override fun <T> onNext(data: HttpRespnse<T>) {
                    Log.e(TAG,"onNext")
                    mLoadingNext = false
                    var d = data.data
                    d?.let {
                        Log.e(TAG,"onNext $d")
                        if(it is EdBean){
                           Log.e(TAG,"onNext ${it.audioinfos?.toString()}")
                            var list = it.audioinfos?.contents ?: ArrayList<EdBean.AudioinfosBean.ContentsBean>()

                            if(list.size > 0){
                                // New items are appended so next() can walk into them, and the
                                // first of them becomes the current item and starts playing.
                                mData?.list?.addAll(list)
                                mTimeInit = false
                                mDuration = -1L
                                var play = findViewById<ImageView>(R.id.music_play)
                                if (play != null) {
                                    play?.setBackgroundResource(R.drawable.play)
                                }
                                mData?.currentBean = it.audioinfos?.contents?.get(0)
                                var videoView = findViewById<CustomVideoView>(R.id.music_video)

                                if (videoView != null) {
                                    videoView.stopPlayback()
                                }

                                mToken = mToken ?: getToken()
                                videoView = findViewById<CustomVideoView>(R.id.music_video)
                                if (videoView != null) {
                                    videoView.setVideoPath(getVideoUrl(mData?.currentBean?.play_url ?: "",mToken))
                                }
                                videoView = findViewById<CustomVideoView>(R.id.music_video)
                                if (videoView != null) {
                                    videoView.start()
                                }
                                // Re-run to show the new item and reset the disc.
                                initView()
                            }

                        }
                    }
                }
            })
        }
        // The request goes out after the listener is installed, so its reply reaches the listener
        // above.
        mData?.let {
            mService?.loadVideoList(it.request)
        }
    }

    companion object {
        private val NEEDLE_ROTATION_PLAY = 0f
        private val NEEDLE_ROTATION_PAUSE = -25f
    }


}

/**
 * Attached to both cover image requests in initView.
 */
private class RedMeshPostprocessor : BasePostprocessor() {

    override fun process(bitmap: Bitmap) {
        // Leaves the bitmap unchanged
    }
}
