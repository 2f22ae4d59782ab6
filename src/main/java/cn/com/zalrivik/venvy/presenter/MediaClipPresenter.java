/*
 * Plays a pre-downloaded video clip over the video area when playback reaches a timed node, and
 * removes it once playback passes the node's end. startDownloadMedia first fetches the clip URL to
 * learn its content length and asks the platform to preload it. Each updatePosition tick then
 * compares the cached file's size with that length before a MediaClipView is built. The view's
 * player callbacks pause and restart the main video through the control listener, and fire
 * tracking, widget show/close callbacks and ad monitor URLs. The fields view and hasReported carry
 * state between ticks, and the out-of-time branch, onDestroy and onFinish reset or rely on them.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.venvy.common.bean.WidgetInfo;
import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.report.Report;
import cn.com.venvy.common.utils.VenvyFileUtil;
import cn.com.venvy.common.utils.VenvyLog;
import cn.com.zalrivik.venvy.constuct.FlowNode;
import cn.com.zalrivik.venvy.constuct.NewFlowData;
import cn.com.zalrivik.venvy.constuct.NewFlowNode;
import cn.com.zalrivik.venvy.constuct.TimeNode;
import cn.com.zalrivik.venvy.httpconnect.StatUtil;
import cn.com.zalrivik.venvy.listener.IMediaControlListener;
import cn.com.zalrivik.venvy.listener.OnVideoOsTagClickListener;
import cn.com.zalrivik.venvy.mediaclip.MediaClipView;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.utils.LocationTypeUtil;
import cn.com.zalrivik.venvy.utils.TrackUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaClipPresenter extends BasePresenter {

    /**
     * Timed node that supplies node data, the offline flag and the shared show count that
     * lifeLimit is checked against.
     */
    private TimeNode mTimeNode;
    /**
     * Set through setMediaStartTime; isMatchTime opens a window of 400 either side of it.
     */
    private long startTime;
    /**
     * Set through setMediaEndTime; isOutOfTime treats positions from 200 past it as outside the
     * clip.
     */
    private long endTime;
    private IMediaControlListener controlListener;
    /**
     * Non-null from the moment a clip is created until the out-of-time branch or onDestroy clears
     * it, even after onFinish removes it from the parent. That blocks a second clip within the
     * same start window.
     */
    private MediaClipView view;
    private ILocationModel locationModel;
    //Media clip only need video area
    private ViewGroup mParentGroup;
    //Overall setting media clip show count
    private int lifeLimit = -1;

    /**
     * Cache location derived from the URL's hashCode, so the same URL always maps to the same
     * path.
     */
    private String clipFilePath;
    /**
     * Content length from the last completed request; it stays 0 when no request has finished, so
     * checkFileIsDownloaded then returns false.
     */
    private long mFileTotalSize = 0;
    private String mUrl;
    /**
     * Limits the "not downloaded" report to once per start window; the out-of-time branch and
     * onDestroy clear it.
     */
    private boolean hasReported = false;
    //Media clip tag click listener.
    private OnVideoOsTagClickListener mTagClickListener;
    //ad impression urls
    private List<String> monitorsShows;
    //ad click urls
    private List<String> monitorsClicks;


    /**
     * Reads lifeLimit and the monitor URL lists from the node data once, so later node changes do
     * not affect them. Every call in the chain to getNodeData must return non-null.
     */
    public MediaClipPresenter(ViewGroup parent, TimeNode timeNode, OnVideoOsTagClickListener onVideoOsTagClickListener, ILocationModel model) {
        mParentGroup = parent;
        this.controlListener = model.getMediaControlListener();
        this.locationModel = model;
        this.mTimeNode = timeNode;
        mTagClickListener = onVideoOsTagClickListener;
        JSONObject node = mTimeNode.getNode().getFlowNode().getNodeData();
        if (node != null) {
            // optInt gives 0 when the key is absent, and updatePosition treats 0 as "no limit". If
            // node data is null, lifeLimit keeps its -1 default.
            lifeLimit = node.optInt("lifeLimit");
            JSONObject video = node.optJSONObject("video");
            if (video != null) {
                JSONArray monitors = video.optJSONArray("monitors");
                if (monitors != null) {
                    monitorsShows = LocationTypeUtil.getShowAdmaster(monitors);
                    monitorsClicks = LocationTypeUtil.getClickAdmaster(monitors);
                }
            }
        }
        // Done last, after all fields the position callbacks read have been set.
        registerTimeObserver();
    }

    public void setMediaStartTime(long showTime) {
        startTime = showTime;
    }

    public void setMediaEndTime(long hideTime) {
        endTime = hideTime;
    }

    public void startDownloadMedia(final Context context, final String url) {
        mUrl = url;
        // For example, a URL whose hashCode is 12345 maps to the file 12345 under the cache path's
        // media folder.
        clipFilePath = VenvyFileUtil.getCachePath(context) + "/media/" + url.hashCode();
        // This GET is used only for its response's content length; the file itself is requested
        // through preloadMedia below.
        Request request = HttpRequest.get(url);
        request.needReport(LocationPresenter.mPlatFrom.getReport());
        request.setRetryCount(2);
        LocationPresenter.mPlatFrom.getRequestConnect().connect(request, new IRequestHandler() {
            @Override
            public void startRequest(Request request) {

            }

            // Failures are ignored, which leaves mFileTotalSize unchanged.
            @Override
            public void requestError(Request request, Exception e) {

            }

            @Override
            public void requestFinish(Request request, IResponse response) {
                if (response == null) {
                    return;
                }
                mFileTotalSize = response.getContentLength();
                // Preloading is requested only when the cached file is missing or its size differs
                // from the server's length.
                if (!checkFileIsDownloaded()) {
                    LocationPresenter.mPlatFrom.preloadMedia(new String[]{url}, null);
                }

            }

            @Override
            public void requestProgress(Request request, int progress) {

            }
        });
    }

    /**
     * True only when the file exists, the known total size is positive and the file length equals
     * it exactly. A partial file or an unknown length counts as not downloaded.
     */
    private boolean checkFileIsDownloaded() {

        File file = new File(clipFilePath);
        boolean isDownloaded = file.exists() && mFileTotalSize > 0 && file.length() == mFileTotalSize;
        if (file.exists()) {
            VenvyLog.i("MediaClip", "fileSize==" + file.length() + ",cacheFileTotalSize==" + mFileTotalSize + ",isDownloaded ==" + isDownloaded);
        } else {
            VenvyLog.i("MediaClip", "file not exists" + "url == " + mUrl);
        }
        return isDownloaded;
    }

    @Override
    public void updatePosition(long position) {
        // Positions inside the start window try to show the clip. Positions past the end window
        // tear it down. Anything in between does nothing.
        if (isMatchTime(position)) {
            if (mTimeNode == null) {
                return;
            }
            if (mTimeNode.isOffline()) {
                return;
            }
            // A clip is created only when none exists yet, so repeated ticks inside the 800-wide
            // window do not stack views.
            if (view == null) {
                if (checkFileIsDownloaded()) {
                    int mediaCount = mTimeNode.getMediaclipCount();
                    // Example with lifeLimit 3: count 0 passes and becomes 1, and at count 3 the
                    // clip is skipped. With lifeLimit 0 neither branch runs, so the count is not
                    // changed and the clip always shows. With -1, any count of 0 or more returns
                    // here.
                    if (mediaCount >= lifeLimit && lifeLimit != 0) {
                        VenvyLog.i("mediaCount==" + mediaCount + ",lifeLimit == " + lifeLimit);
                        return;
                    } else if (mediaCount <= lifeLimit && lifeLimit != 0) {
                        mTimeNode.setMediaclipCount(mediaCount + 1);
                    }
                    view = new MediaClipView(mParentGroup.getContext());
                    TrackUtil.setTrackParam(mParentGroup.getContext(), mTimeNode, locationModel, true);
                    TrackUtil.track(mParentGroup.getContext(), mTimeNode, String.valueOf(10), null);
                    // Size is one less than the video's width and height here.
                    // onConfigurationChanged later sets the full size.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(locationModel.getVideoWidth() - 1, locationModel.getVideoHight() - 1);
                    mParentGroup.addView(view, lp);
                    view.setVideoSource(clipFilePath);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click opens the node's link and fires click monitors only when
                            // node data, a video object and a non-empty link url are all present.
                            if (mTimeNode == null || mTagClickListener == null) {
                                return;
                            }
                            JSONObject node = mTimeNode.getNode().getFlowNode().getNodeData();
                            if (node == null) {
                                return;
                            }
                            JSONObject video = node.optJSONObject("video");
                            if (video == null) {
                                return;
                            }
                            JSONObject link = video.optJSONObject("link");
                            if (link == null) {
                                return;
                            }
                            String url = link.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                mTagClickListener.OnVideoOsTagClick(mTimeNode,
                                        "link"
                                        , "1"
                                        , "0"
                                        , link.optString("_id")
                                        , url);
                                if (monitorsClicks != null && monitorsClicks.size() > 0) {
                                    StatUtil.startHttpWithAdmasters(mParentGroup.getContext(), monitorsClicks);
                                }
                            }
                        }
                    });
                    view.setMediaPlayerListener(new MediaClipView.MediaPlayerListener() {
                        @Override
                        public void onStart() {
                            // Starting the clip pauses the main video so only one plays at a time.
                            // The widget show callback and impression monitors fire here rather
                            // than when the view is created.
                            TrackUtil.track(mParentGroup.getContext(), mTimeNode, String.valueOf(12), null);
                            if (controlListener != null) {
                                controlListener.pause();
                            }
                            WidgetInfo widgetInfo = createWidgetInfo(mTimeNode, WidgetInfo.WidgetType.VIDEOCLIP, null);
                            if (locationModel != null && locationModel.getWidgetShowListener() != null) {
                                locationModel.getWidgetShowListener().onShow(widgetInfo);
                            }
                            if (monitorsShows != null && monitorsShows.size() > 0) {
                                StatUtil.startHttpWithAdmasters(mParentGroup.getContext(), monitorsShows);
                            }
                        }

                        @Override
                        public void onPause() {
                            if (controlListener != null) {
                                controlListener.pause();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // The view is detached but the field is not cleared, so the clip does
                            // not restart while playback stays in the start window.
                            mParentGroup.removeView(view);
                            if (controlListener != null) {
                                controlListener.restart();
                            }
                            TrackUtil.track(mParentGroup.getContext(), mTimeNode, String.valueOf(20), null);
                            WidgetInfo widgetInfo = createWidgetInfo(mTimeNode, WidgetInfo.WidgetType.VIDEOCLIP, null);
                            if (locationModel != null && locationModel.getWidgetCloseListener() != null) {
                                locationModel.getWidgetCloseListener().onClose(widgetInfo);
                            }
                        }
                    });
                    view.bringToFront();
                    VenvyLog.i("start play media clip, url ==" + mUrl);
                    view.play();
                } else {
                    // A missing file is reported once per start window. If the node or flow node
                    // is null the method returns before hasReported is set, so the check runs
                    // again on the next tick.
                    if (!hasReported) {
                        if (!TextUtils.isEmpty(mUrl)) {
                            if (mTimeNode.getNode() == null
                                    || mTimeNode.getNode().getFlowNode() == null) {
                                return;
                            }
                            LocationPresenter.mPlatFrom.getReport().report(Report.ReportLevel.w, getClass().getName(), "MediaClip not play,because media has not downloaded, url ==" + mUrl
                                    + " and timeNodeId=" + mTimeNode.getNode().getFlowNode().get_id());
                        }
                        hasReported = true;
                    }
                }
            }
        } else if (isOutOfTime(position)) {
            // Runs on every tick past the end, resetting the state so that returning to the start
            // window can show the clip again.
            if (view != null) {
                mParentGroup.removeView(view);
            }
            view = null;
            hasReported = false;
        }
    }

    private boolean isMatchTime(long position) {
        // For example, with startTime 10000, positions 9600 through 10400 inclusive match.
        return position >= startTime - 400 && position <= startTime + 400;
    }


    private boolean isOutOfTime(long position) {
        // For example, with endTime 20000, any position of 20200 or more counts as out of time.
        return position >= endTime + 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every child of the parent group, not only the clip view.
        if (mParentGroup != null) {
            mParentGroup.removeAllViews();
        }
        view = null;
        hasReported = false;
    }

    @Override
    public void onConfigurationChanged(boolean isLandscape) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Resizes to the full video size on rotation, without the one-unit reduction used at
            // creation.
            layoutParams.width = locationModel.getVideoWidth();
            layoutParams.height = locationModel.getVideoHight();
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * The time node's own id is used as the resource id; only when it is empty does the flow
     * node's _id take its place. The ad id comes from the node's order flow data, and a null
     * timeNode yields null ids.
     */
    private WidgetInfo createWidgetInfo(TimeNode timeNode, WidgetInfo.WidgetType type, String openUrl) {
        String resourceId = null;
        String adId = null;
        if (timeNode != null) {
            resourceId = timeNode.getId();
            if (TextUtils.isEmpty(resourceId)) {

                NewFlowNode newFlowNode = timeNode.getNode();
                if (newFlowNode != null) {
                    FlowNode flowNode = newFlowNode.getFlowNode();
                    if (flowNode != null) {
                        resourceId = flowNode.get_id();
                    }
                }

            }
            NewFlowData newFlowData = timeNode.getOrderFlowData();
            if (newFlowData != null) {
                adId = newFlowData.getId();
            }
        }

        return new WidgetInfo.Builder()
                .setAdId(adId)
                .setResourceId(resourceId)
                .setUrl(openUrl)
                .setWidgetType(type)
                .build();
    }

}
