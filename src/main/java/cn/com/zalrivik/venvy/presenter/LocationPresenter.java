/*
 * Runs an interactive overlay on a video player. It loads configuration, per-video flow data,
 * global flow data and summary ads from the server, turns them into time-windowed nodes, and shows
 * or hides tag, window and push views as the playback position moves. start() sets up the shared
 * Platform, starts the server loads and measures the black borders. The config callback then
 * subscribes to MQTT topics and registers the time observer, and updatePosition scans the node
 * lists against the position. MQTT payloads reach notifyChanged, are queued to VideoOsHander and
 * add or remove flow nodes and push windows. The node lists, the two id-keyed maps and each
 * TimeNode's popUpFlag, click flag and trackCount form the shared state that decides what is on
 * screen; stop() clears all of it.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.venvy.Platform;
import cn.com.venvy.PlatformInfo;
import cn.com.venvy.common.bean.WidgetInfo;
import cn.com.venvy.common.download.MultDownloadListener;
import cn.com.venvy.common.interf.IWidgetClickListener;
import cn.com.venvy.common.interf.IWidgetCloseListener;
import cn.com.venvy.common.interf.IWidgetShowListener;
import cn.com.venvy.common.mqtt.VenvyMqttClientHelper;
import cn.com.venvy.common.observer.VenvyObservable;
import cn.com.venvy.common.observer.VenvyObserver;
import cn.com.venvy.common.utils.VenvyAsyncTaskUtil;
import cn.com.venvy.common.utils.VenvyDeviceUtil;
import cn.com.venvy.common.utils.VenvyFileUtil;
import cn.com.venvy.common.utils.VenvyLog;
import cn.com.venvy.common.utils.VenvyMapUtil;
import cn.com.venvy.common.utils.VenvyPreferenceHelper;
import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.venvy.common.webview.Effectstype;
import cn.com.venvy.common.webview.WebViewDialog;
import cn.com.zalrivik.venvy.VideoPositionHelper;
import cn.com.zalrivik.venvy.base.FitTagView;
import cn.com.zalrivik.venvy.base.TagView;
import cn.com.zalrivik.venvy.base.TipsView;
import cn.com.zalrivik.venvy.constuct.DownLoadVersionNode;
import cn.com.zalrivik.venvy.constuct.FlowData;
import cn.com.zalrivik.venvy.constuct.FlowNode;
import cn.com.zalrivik.venvy.constuct.NewFlowData;
import cn.com.zalrivik.venvy.constuct.NewFlowNode;
import cn.com.zalrivik.venvy.constuct.PortIn;
import cn.com.zalrivik.venvy.constuct.PortOut;
import cn.com.zalrivik.venvy.constuct.Pushe;
import cn.com.zalrivik.venvy.constuct.Summary;
import cn.com.zalrivik.venvy.constuct.SummaryData;
import cn.com.zalrivik.venvy.constuct.TimeNode;
import cn.com.zalrivik.venvy.constuct.VideoData;
import cn.com.zalrivik.venvy.httpconnect.HttpStringConnectUtil;
import cn.com.zalrivik.venvy.httpconnect.StatUtil;
import cn.com.zalrivik.venvy.listener.IMediaControlListener;
import cn.com.zalrivik.venvy.listener.IVideoOslistener;
import cn.com.zalrivik.venvy.listener.LoadSuccessListener;
import cn.com.zalrivik.venvy.listener.OnCloudWindowShowListener;
import cn.com.zalrivik.venvy.listener.OnCurrentListener;
import cn.com.zalrivik.venvy.listener.OnOutsideLinkClickListener;
import cn.com.zalrivik.venvy.listener.OnTagClickListener;
import cn.com.zalrivik.venvy.listener.OnTagShowListener;
import cn.com.zalrivik.venvy.listener.OnVideoOsTagClickListener;
import cn.com.zalrivik.venvy.listener.OnVideoOsVoteOptionItemClickListener;
import cn.com.zalrivik.venvy.mediaclip.MediaClipView;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.url.UrlConfig;
import cn.com.zalrivik.venvy.utils.FileUtil;
import cn.com.zalrivik.venvy.utils.FrameworkUtil;
import cn.com.zalrivik.venvy.utils.LocationTypeUtil;
import cn.com.zalrivik.venvy.utils.ParseUtil;
import cn.com.zalrivik.venvy.utils.PreferenceUtils;
import cn.com.zalrivik.venvy.utils.RandomUtils;
import cn.com.zalrivik.venvy.utils.ReportUtil;
import cn.com.zalrivik.venvy.utils.TimeUitl;
import cn.com.zalrivik.venvy.utils.TrackUtil;
import cn.com.zalrivik.venvy.utils.UnixUtil;
import cn.com.zalrivik.venvy.views.AdGiftWindow;
import cn.com.zalrivik.venvy.views.AdInfoWindow;
import cn.com.zalrivik.venvy.views.BasicMixWindow;
import cn.com.zalrivik.venvy.views.BasicWikiWindow;
import cn.com.zalrivik.venvy.views.BubbleWindow;
import cn.com.zalrivik.venvy.views.CardGameWindow;
import cn.com.zalrivik.venvy.views.CardTipTagView;
import cn.com.zalrivik.venvy.views.CodeGiftWindow;
import cn.com.zalrivik.venvy.views.CouponGiftWindow;
import cn.com.zalrivik.venvy.views.EasyShopWindow;
import cn.com.zalrivik.venvy.views.GatTipTagView;
import cn.com.zalrivik.venvy.views.ImageTipView;
import cn.com.zalrivik.venvy.views.LotteryTipWindow;
import cn.com.zalrivik.venvy.views.PushWindow;
import cn.com.zalrivik.venvy.views.Tree;
import cn.com.zalrivik.venvy.views.VoteWindow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements VenvyObserver so the MQTT client helper can call notifyChanged with incoming
 * payloads. registerTimeObserver, unRegisterTimeObserver and onDestroy are inherited from
 * BasePresenter.
 */
public class LocationPresenter extends BasePresenter implements VenvyObserver {

    /**
     * Names under which VenvyAsyncTaskUtil runs the three background parses, so stop() can cancel
     * each one by the same name.
     */
    private static final String PARSE_JSON = "parse_json";
    private static final String PARSE_SUMMARY_JSON = "parse_summary_json";
    private static final String PARSE_GLOBE_JSON = "parse_globe_json";
    /**
     * Values of the "type" field of an MQTT payload that VideoOsHander switches on.
     */
    private static final String MQTT_TAG_HIDE_FLOW = "hideFlow";
    private static final String MQTT_TAG_SHOW_FLOW = "showFlow";
    private static final String MQTT_TAG_HIDE_PUSH = "hidePush";
    private static final String MQTT_TAG_SHOW_PUSH = "showPush";
    /**
     * Message.what for MQTT payloads. It must differ from NET_SUCCESS_SUMMARY_DETAIL, because the
     * same handler switches on both values.
     */
    private final static int MESSAGE_MQTT_GET = 207;
    private static final String JSON_MONITORS = "monitors";
    /**
     * Static, so one Platform is shared by every presenter and by the static cache helpers.
     * initPlatform creates it once, using the key of the first presenter that starts.
     */
    public static Platform mPlatFrom;
    private ILocationModel mLocationModel;
    private VideoOsHander mHander;
    protected IVideoOslistener mIVideoOslistener;
    private List<NewFlowData> mNewFlowDatas = new LinkedList<>();
    /**
     * Nodes from video and global flow data. buildVideoView scans this list on every position
     * update.
     */
    private List<TimeNode> mTimeTimeNodes = new LinkedList<>();
    private OnVideoOsTagClickListener mTagClickListener;
    /**
     * Nodes currently shown by buildVideoView or buildSummaryDataView. A node can appear more than
     * once after a screen change re-adds it; deleteTimeNode removes every copy.
     */
    private List<TimeNode> currentTimeNodes = new LinkedList<>();
    /**
     * Summary ad entries. Each one triggers a detail request when the position enters its window.
     */
    private List<SummaryData> mSummaryDates = new ArrayList<>();
    /**
     * Summary query URL mapped to the time nodes built from that URL's response. This lets a newer
     * response, or the daily cap in isArrowQueryHttp, find and remove the older nodes.
     */
    private Map<String, List<TimeNode>> mSummaryKeyTimeNode = new HashMap<>();
    /**
     * Push id mapped to its Pushe. Presence in this map keeps the push countdown running and lets
     * reShowPushView restore the push after rotation.
     */
    private Map<String, Pushe> mPushViews = new HashMap<>();
    private Context mContext;
    /**
     * Id of the most recently added push. createWidgetInfo falls back to it when it is given no
     * TimeNode.
     */
    private String mCurNewId;
    private List<TimeNode> mSummaryTimeNodes = new LinkedList<>();
    /**
     * Flow id mapped to an MQTT-delivered node. Presence blocks a duplicate show of the same flow
     * and keeps its countdown alive; removal ends the countdown on its next tick.
     */
    private Map<String, TimeNode> mMqttTimeNodes = new HashMap<>();
    /**
     * The single web dialog open at a time. createWebView dismisses any previous one before
     * opening a new one.
     */
    private WebViewDialog mBuilder;
    private Set<String> mOsFramework = new HashSet<>();
    private VenvyMqttClientHelper mMqttClient;
    /**
     * Last window node added by addWindowView, so that onCloseCloudWindow knows which window to
     * remove.
     */
    private TimeNode mCurWindowTimeNode;
    private static final int MAX_CACHE_NUM = 10;
    /**
     * 3 days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which still fits in an int
     * before widening to long.
     */
    private static final long THREE_DAY = 3 * 24 * 60 * 60 * 1000;
    /**
     * Message.what that HttpStringConnectUtil is given for summary detail responses; the handler
     * routes it to loadSummaryData.
     */
    private static final int NET_SUCCESS_SUMMARY_DETAIL = 610;//文案请求成功
    /**
     * Set as the view tag on coupon windows, so other code can recognise them among the window
     * layout's children.
     */
    private static final int TAG_COUPON = 6;//优惠券标签
    /**
     * Child presenters (media clips) that must receive configuration changes and onDestroy along
     * with this one.
     */
    private List<BasePresenter> basePresenters = new ArrayList<>();
    private VideoPositionHelper mVideoPositionHelper;
    /**
     * VideoClip nodes, kept so that an MQTT hideFlow for a flow that is not in mMqttTimeNodes can
     * still mark its media clip offline.
     */
    private List<TimeNode> mediaTimeNode = new ArrayList<>();

    /**
     * Copies device language, client id and user agent into the model, which every child presenter
     * and view later reads for requests and tracking.
     */
    public LocationPresenter(Context context, IVideoOslistener iVideoOslistener) {
        mContext = context;
        mLocationModel = new ILocationModel();
        mLocationModel.setLanguage(VenvyDeviceUtil.getLanguage(mContext));
        mLocationModel.setClientId(VenvyDeviceUtil.getClient());
        mLocationModel.setUserAgent(VenvyDeviceUtil.getUserAgent(mContext));
        // The handler is bound to the looper of the thread running this constructor. MQTT payloads
        // and summary responses are handled on that thread.
        mHander = new VideoOsHander(this);
        mIVideoOslistener = iVideoOslistener;
        // The identity persists across launches. When none is stored, a new one is built from the
        // current time in milliseconds followed by 8 random letters and digits, and saved before
        // use.
        String mIdentity = PreferenceUtils.getStringIdentity(mContext, null);
        if (TextUtils.isEmpty(mIdentity)) {
            mIdentity = System.currentTimeMillis() + RandomUtils.getRandomNumbersAndLetters(8);
            PreferenceUtils.putStringIdentity(mContext, mIdentity);
        }
        mLocationModel.setIdentity(mIdentity);
        // Shared click handler for every tag and window. It marks the node clicked before anything
        // else, so deleteTagView sees the click when it decides how to report the close. nodeType
        // "0" handles slot actions and "1" only opens a web view; an empty or any other nodeType
        // is ignored.
        mTagClickListener = new OnVideoOsTagClickListener() {

            @Override
            public void OnVideoOsTagClick(TimeNode mTimeNode, String mActionType, String nodeType, String actionVal, String slotType, String url) {
                if (TextUtils.isEmpty(nodeType)) {
                    return;
                }
                if (mTimeNode != null) {
                    mTimeNode.setClick(true);
                }
                switch (nodeType) {
                    case "0":
                        if ("SLOT_CLOSE".equals(mActionType)) {
                            deleteWhichView(mTimeNode);
                        } else if ("SLOT_LINK".equals(mActionType) || "SLOT_LINK".equals(slotType)) {
                            deleteWhichView(mTimeNode);
                            createWebView(mTimeNode, mLocationModel, url, slotType);
                        } else {
                            deleteWhichView(mTimeNode);
                            // Any other action is treated as a slot id: skipNode follows that
                            // slot's output port to the next node of the same flow and shows it in
                            // place of the removed view.
                            skipNode(mTimeNode, mLocationModel, mActionType, null);
                        }
                        break;
                    case "1":
                        createWebView(mTimeNode, mLocationModel, url, slotType);
                        break;
                }
            }
        };

    }


    /**
     * setKey must run before start(). initPlatform reads the Base64 form as the app key, and
     * because the Platform is created only once, a key set later never reaches it. Empty arguments
     * leave earlier values untouched.
     */
    public void setKey(String key, String packageName) {
        if (!TextUtils.isEmpty(key) && mLocationModel != null) {
            mLocationModel.setKey(key);
            mLocationModel.setKeyBase64(Base64.encodeToString(key.getBytes(), Base64.NO_WRAP));
        }
        if (!TextUtils.isEmpty(packageName) && mLocationModel != null) {
            mLocationModel.setPackageName(packageName);
        }

    }

    /**
     * Wraps the payload in a Message so the handler processes it on its own thread, whatever
     * thread the MQTT helper calls from. The key argument is ignored, and value is expected to
     * carry "msgInfo".
     */
    @Override
    public void notifyChanged(VenvyObservable observable, String key, Bundle value) {
        String mMsgInfo = value.getString("msgInfo");
        Message mMessageHander = new Message();
        mMessageHander.what = MESSAGE_MQTT_GET;
        mMessageHander.obj = mMsgInfo;
        mHander.sendMessage(mMessageHander);
    }

    public void setVideoType(int videoType) {
        if (mLocationModel != null) {
            mLocationModel.setVideoType(videoType);
        }
    }


    /**
     * Resolution is the "widthxheight" string used in tracking; for example, 1280 and 720 give
     * "1280x720".
     */
    public void setVideoRenderView(final int videoWidth, final int videoHight) {
        if (mLocationModel != null) {
            mLocationModel.setVideoWidth(videoWidth);
            mLocationModel.setVideoHight(videoHight);
            mLocationModel.setResolution(videoWidth + "x" + videoHight);
        }
    }

    /**
     * A view that has not been laid out yet reports 0 x 0. isGetParentSize then blocks every tag
     * and window until a real size is set.
     */
    public void setVideoRenderView(View view) {
        if (mLocationModel != null && view != null) {
            mLocationModel.setVideoWidth(view.getWidth());
            mLocationModel.setVideoHight(view.getHeight());
            mLocationModel.setResolution(view.getWidth() + "x" + view.getHeight());
        }
    }

    /**
     * Stores the larger side as the width whatever the argument order, so (1080, 1920) and (1920,
     * 1080) both give width 1920 and height 1080. calculateVideoBlackSize relies on this landscape
     * form.
     */
    public void setScreenSize(int screenWidth, int screenHight) {
        if (mLocationModel != null) {
            if (screenWidth > screenHight) {
                mLocationModel.setScreenWidth(screenWidth);
                mLocationModel.setScreenHight(screenHight);
            } else {
                mLocationModel.setScreenWidth(screenHight);
                mLocationModel.setScreenHight(screenWidth);
            }
        }
    }

    /**
     * Closes the window last shown by addWindowView, if any. The same node stays referenced after
     * the close.
     */
    public void onCloseCloudWindow(){
        if(mCurWindowTimeNode!=null){
            deleteWindowView(mCurWindowTimeNode);
        }
    }

    /**
     * The Base64 form uses NO_WRAP, so a long path yields a single line with no embedded newlines.
     */
    public void setVideoPath(String mVideoPath) {
        if (!TextUtils.isEmpty(mVideoPath) && mLocationModel != null) {
            mLocationModel.setVideoPath(mVideoPath);
            mLocationModel.setVideoBase64Path(Base64.encodeToString(mVideoPath.getBytes(), Base64.NO_WRAP));
        }
    }

    public void setVideoTitle(String mVideoTitle) {
        if (!TextUtils.isEmpty(mVideoTitle) && mLocationModel != null) {
            mLocationModel.setVideoTitle(mVideoTitle);
        }
    }

    /**
     * Like most setters here, a null listener is ignored rather than clearing the current one.
     * setMediaControlListener below is the exception and accepts null.
     */
    public void setCurrentListener(OnCurrentListener mCurrentListener) {
        if (mCurrentListener != null && mLocationModel != null) {
            mLocationModel.setCurrentListener(mCurrentListener);
        }
    }

    /**
     * Unlike the neighbouring setters, this passes null through, so it can clear a listener.
     */
    public void setMediaControlListener(IMediaControlListener media) {
        if (mLocationModel != null) {
            mLocationModel.setMediaControlListener(media);
        }
    }

    public void setOutsideLinkListener(OnOutsideLinkClickListener outsideListener) {
        if (outsideListener != null && mLocationModel != null) {
            mLocationModel.setOutsideLinkClickListener(outsideListener);
        }
    }

    public void setTagShowListener(OnTagShowListener tagShowListener) {
        if (tagShowListener != null && mLocationModel != null) {
            mLocationModel.setTagShowListener(tagShowListener);
        }
    }

    public void setWidgetShowListener(IWidgetShowListener widgetShowListener) {
        if (widgetShowListener != null && mLocationModel != null) {
            mLocationModel.setWidgetShowListener(widgetShowListener);
        }
    }


    public void setWidgetCloseListener(IWidgetCloseListener widgetCloseListener) {
        if (widgetCloseListener != null && mLocationModel != null) {
            mLocationModel.setWidgetCloseListener(widgetCloseListener);
        }
    }

    public void setTagClickListener(OnTagClickListener tagClickListener) {
        if (tagClickListener != null && mLocationModel != null) {
            mLocationModel.setTagClickListener(tagClickListener);
        }
    }

    public void setWidgetClickListener(IWidgetClickListener widgetClickListener) {
        if (widgetClickListener != null && mLocationModel != null) {
            mLocationModel.setWidgetClickListener(widgetClickListener);
        }
    }

    public void setCloudWindowShowListener(OnCloudWindowShowListener cloudWindowShowListener) {
        if (cloudWindowShowListener != null && mLocationModel != null) {
            mLocationModel.setCloudWindowShowListener(cloudWindowShowListener);
        }
    }


    /**
     * 初始化视频部分长短标签
     *
     * @param times 当前时间
     */
    private void buildVideoView(long times, boolean hasScreenChange) {
        // Each node fires once per pass through its window, using popUpFlag as an armed switch.
        // For a node with window 5000 to 10000 whose flag is true: at 6000 the flag is cleared and
        // the view added; at 7000 nothing happens; at 11000 the flag is set again and the view
        // removed; the node is then armed for a later re-entry, for example after a seek back.
        if (mTimeTimeNodes != null && mTimeTimeNodes.size() > 0) {
            for (TimeNode mTimeNode : mTimeTimeNodes) {
                int mBubbleStartTime = mTimeNode.getBubbleStartTime();
                int mStartTime;
                // A node with a bubble start time is treated as starting at -1, so any
                // non-negative position is inside its window. addTagView gives such bubbles an end
                // of Integer.MAX_VALUE, so they stay until a delete resets the bubble start to -1.
                if (mBubbleStartTime != -1) {
                    mStartTime = -1;
                } else {
                    mStartTime = mTimeNode.getStartTime();
                }
                int mEndTime = mTimeNode.getEndTime();
                if (mStartTime <= times && mEndTime >= times) {
                    // After a screen change the layouts were emptied, so every node inside its
                    // window is re-armed and re-added even if it was already showing.
                    if (hasScreenChange) {
                        mTimeNode.setPopUpFlag(true);
                    }
                    if (mTimeNode.isPopUpFlag()) {
                        mTimeNode.setPopUpFlag(false);
                        addWhichView(mTimeNode);
                        currentTimeNodes.add(mTimeNode);
                    }
                    continue;
                } else {
                    // The hide branch acts only on the first pass after a show, because it re-arms
                    // the flag; later passes outside the window do nothing.
                    if (!mTimeNode.isPopUpFlag()) {
                        mTimeNode.setPopUpFlag(true);
                        deleteTimeNode(currentTimeNodes, mTimeNode, hasScreenChange);
                    }
                }
            }
        }
    }


    /**
     * 文案逻辑
     *
     * @param times 当前时间
     */
    private void startSummaryAd(long times) {

        // Uses the same armed-flag scheme as buildVideoView, but entering a window sends a summary
        // detail request instead of showing a view. The response comes back through the handler as
        // NET_SUCCESS_SUMMARY_DETAIL and is handled by loadSummaryData.
        if (mSummaryDates != null && mSummaryDates.size() > 0) {
            for (SummaryData mSummaryData : mSummaryDates) {
                // Start and end are stored as strings; Long.valueOf throws NumberFormatException
                // on a non-numeric value.
                long mStartTime = Long.valueOf(mSummaryData.getStartTime());
                long mEndTime = Long.valueOf(mSummaryData.getEndTime());
                String mQuery = mSummaryData.getQuery();
                if (mStartTime <= times && mEndTime >= times) {
                    if (mSummaryData.isPopUpFlag()) {
                        mSummaryData.setPopUpFlag(false);
                        // isArrowQueryHttp may refuse the request when the ad reached its
                        // frequency cap today. The flag is still cleared, so there is no retry
                        // until the window is re-entered.
                        if (isArrowQueryHttp(mSummaryData)) {
                            new HttpStringConnectUtil(mContext, mHander).getSummaryDetail(mQuery, NET_SUCCESS_SUMMARY_DETAIL);
                        }
                    }
                    continue;
                } else {
                    // Leaving the window re-arms the entry, so a seek back into it requests the
                    // detail again.
                    if (!mSummaryData.isPopUpFlag()) {
                        mSummaryData.setPopUpFlag(true);
                    }
                }
            }
        }
    }

    /**
     * 加载文案标签
     *
     * @param times 时间轴
     */
    private void buildSummaryDataView(long times, boolean hasScreenChange) {
        // Mirrors buildVideoView for nodes built from summary detail responses. These have no
        // bubble handling, so their window is exactly start to end.
        if (mSummaryTimeNodes != null && mSummaryTimeNodes.size() > 0) {
            for (TimeNode mSummaryNode : mSummaryTimeNodes) {
                int mStartTime = mSummaryNode.getStartTime();
                int mEndTime = mSummaryNode.getEndTime();
                if (mStartTime <= times && mEndTime >= times) {
                    if (hasScreenChange) {
                        mSummaryNode.setPopUpFlag(true);
                        // Marking the node complete makes isAllowTag skip the frequency counter,
                        // so re-showing after rotation is not counted as a new ad impression.
                        mSummaryNode.setComplete(true);
                    }
                    if (mSummaryNode.isPopUpFlag()) {
                        mSummaryNode.setPopUpFlag(false);
                        addWhichView(mSummaryNode);
                        currentTimeNodes.add(mSummaryNode);
                    }
                    continue;
                } else {
                    if (!mSummaryNode.isPopUpFlag()) {
                        mSummaryNode.setPopUpFlag(true);
                        deleteTimeNode(currentTimeNodes, mSummaryNode, hasScreenChange);
                    }
                }
            }
        }
    }

    /**
     * In landscape the black border on each side is half the spare space: a 1920x1080 screen with
     * 1440x1080 video gives blackWidth 240 and blackHight 0. In portrait both are 0. Views receive
     * these values through setParentSize.
     */
    private void calculateVideoBlackSize() {
        boolean orientation = VenvyUIUtil.isScreenOriatationPortrait(mContext);
        int mBlackWidth = 0;
        int mBlackHight = 0;
        if (!orientation) {
            mBlackWidth = (int) ((mLocationModel.getScreenWidth() - mLocationModel.getVideoWidth()) / 2f);
            mBlackHight = (int) ((mLocationModel.getScreenHight() - mLocationModel.getVideoHight()) / 2f);
        }
        VenvyLog.e("mLocationModel===" + mLocationModel.getCurrentListener());
        // This log reads the position from the current listener, so setCurrentListener must have
        // been called before start() or a configuration change.
        VenvyLog.e("=======获取==屏幕宽====" + mLocationModel.getScreenWidth() + "===屏幕高==" + mLocationModel.getScreenHight() + "==视频宽==" + mLocationModel.getVideoWidth() + "==视频高==" + mLocationModel.getVideoHight() + "===黑边宽===" + mBlackWidth + "===黑边高==" + mBlackHight + "====" + mTimeTimeNodes.size() + "==时间==" + mLocationModel.getCurrentListener().getCurrentPosition());
        mLocationModel.setBlackWidth(mBlackWidth);
        mLocationModel.setBlackHight(mBlackHight);
    }

    /**
     * For each VideoClip node, creates a MediaClipPresenter in the window layout, downloads the
     * clip named by nodeData.video.src, and registers the presenter so it gets configuration and
     * destroy calls. A node with no src is still recorded in mediaTimeNode but gets no download
     * and is not registered.
     */
    private void buildMediaClipView(List<TimeNode> mTimeNodes) {
        if (mTimeNodes == null || mTimeNodes.size() == 0) return;
        for (TimeNode mtimeNode : mTimeNodes) {
            if (TextUtils.equals(mtimeNode.getNode().getFlowNode().getNodeType(), "VideoClip")) {
                // Recorded before the src check, so an MQTT hideFlow can mark this node offline
                // even when no clip was started.
                mediaTimeNode.add(mtimeNode);
                MediaClipPresenter mcp = new MediaClipPresenter(mIVideoOslistener.getWindowLayout(), mtimeNode, mTagClickListener, mLocationModel);
                JSONObject jsonNode = mtimeNode.getNode().getFlowNode().getNodeData();
                String src = null;
                if (jsonNode != null) {
                    JSONObject videoNode = jsonNode.optJSONObject("video");
                    if (videoNode != null) {
                        src = videoNode.optString("src");
                    }
                }
                if (TextUtils.isEmpty(src)) continue;
                mcp.startDownloadMedia(mContext, src);
                mcp.setMediaStartTime(mtimeNode.getStartTime());
                mcp.setMediaEndTime(mtimeNode.getEndTime());
                basePresenters.add(mcp);
            }
        }
    }

    /**
     * Order matters: the Platform must exist before reporting and before the later preload calls
     * use it. startServer only starts asynchronous requests, and the black border size is computed
     * from the model's current sizes. Any exception is printed and reported through the Platform
     * when one exists, and is not rethrown.
     */
    public void start() {
        try {
            //初始化Platform
            initPlatform();
            //初始化上报
            ReportUtil.reportManual(this, "The interactive layer videoos open");
            //加载服务端数据
            startServer(mContext);
            //计算视频黑边
            calculateVideoBlackSize();
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlatFrom != null) {
                mPlatFrom.getReport().report(getClass().getName(), e);
            }
        }
    }

    public void stop() {
        //停止上报
        ReportUtil.reportManual(this, "The interactive layer videoos stop");
        // Clearing the node lists and maps also ends the MQTT and push countdown tasks, since each
        // task returns on its next tick once its id is missing.
        mediaTimeNode.clear();
        mNewFlowDatas.clear();
        mTimeTimeNodes.clear();
        currentTimeNodes.clear();
        mSummaryDates.clear();
        mSummaryKeyTimeNode.clear();
        mSummaryTimeNodes.clear();
        mMqttTimeNodes.clear();
        mPushViews.clear();
        mOsFramework.clear();
        //释放View资源
        if (mIVideoOslistener != null) {
            // All four layouts from the listener must be non-null here; animations are cleared
            // before the children are removed.
            View lsView = mIVideoOslistener.getWindowLayout();
            lsView.clearAnimation();
            View landscapeShowLayout = mIVideoOslistener.getLandscapeShowLayout();
            landscapeShowLayout.clearAnimation();
            View pushLayout = mIVideoOslistener.getPushLayout();
            pushLayout.clearAnimation();
            View verticalLayout = mIVideoOslistener.getVerticalLayout();
            verticalLayout.clearAnimation();
            // 释放view
            mIVideoOslistener.getWindowLayout().removeAllViews();
            mIVideoOslistener.getLandscapeShowLayout().removeAllViews();
            mIVideoOslistener.getPushLayout().removeAllViews();
            mIVideoOslistener.getVerticalLayout().removeAllViews();


        }
        //关闭网页弹窗
        if (mBuilder != null) {
            mBuilder.dismiss();
            mBuilder = null;
        }
        //释放Handle
        if (mHander != null) {
            // Drops MQTT and summary messages still queued, so nothing is added to the emptied
            // layouts after stop.
            mHander.removeCallbacksAndMessages(null);
        }
        //清除手动上报数据
        if (mPlatFrom != null) {
            mPlatFrom.getManualReport().clear();
        }
        //停止线程
        VenvyAsyncTaskUtil.cancel(PARSE_JSON);
        VenvyAsyncTaskUtil.cancel(PARSE_SUMMARY_JSON);
        VenvyAsyncTaskUtil.cancel(PARSE_GLOBE_JSON);
        //关闭mqtt连接
        closeMqtt();
        // cancelTimeLooper only stops the position helper; destroy() also releases it through
        // destroyTimeLooper.
        cancelTimeLooper();
        unRegisterTimeObserver();
        // Child presenters are destroyed and forgotten, so a later start() rebuilds media clips
        // from fresh flow data.
        if (basePresenters != null) {
            for (BasePresenter basePresenter : basePresenters) {
                basePresenter.onDestroy();
            }
            basePresenters.clear();
        }
    }

    /**
     * Does everything stop() does, then releases the position helper, aborts in-flight Platform
     * requests and runs the base class cleanup.
     */
    public void destroy() {
        stop();
        destroyTimeLooper();
        if (mPlatFrom != null && mPlatFrom.getRequestConnect() != null) {
            mPlatFrom.getRequestConnect().abortAll();
        }
        super.onDestroy();
    }

    /**
     * Rebuilds every overlay for the new orientation. It recomputes borders, resizes the
     * landscape, window and push layouts to the video size, and empties them, keeping media clip
     * views. It then re-adds the nodes inside their windows with hasScreenChange true, replays
     * MQTT nodes, and notifies child presenters. Pushes are restored last, after any window
     * re-added earlier has had the chance to clear existing pushes.
     */
    @Override
    public void onConfigurationChanged(boolean hasScreenChange) {
        ReportUtil.reportManual(this, "The interactive layer videoos  switch screen direction");
        calculateVideoBlackSize();
        removeTipsView();
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(mLocationModel.getVideoWidth(), mLocationModel.getVideoHight());
        mIVideoOslistener.getLandscapeShowLayout().setLayoutParams(mLayoutParams);
        mIVideoOslistener.getWindowLayout().setLayoutParams(mLayoutParams);
        mIVideoOslistener.getPushLayout().setLayoutParams(mLayoutParams);
        // The vertical layout, which hosts the tips view, is shown only when hasScreenChange is
        // true.
        if (hasScreenChange) {
            mIVideoOslistener.getVerticalLayout().setVisibility(View.VISIBLE);
        } else {
            mIVideoOslistener.getVerticalLayout().setVisibility(View.GONE);
        }
        mIVideoOslistener.getLandscapeShowLayout().removeAllViews();
        // Media clip views are kept so their playback is not torn down; their presenters adapt
        // through onConfigurationChanged below.
        cleanWindowLayout(mIVideoOslistener);
        mIVideoOslistener.getPushLayout().removeAllViews();
        if (mLocationModel.getCurrentListener() != null) {
            long currentPosition = mLocationModel.getCurrentListener().getCurrentPosition();
            buildVideoView(currentPosition, true);
            buildSummaryDataView(currentPosition, true);
        }
        //代码需要检测View的布局最后添加Mqtt视频标签
        reShowMqttView();
        if (basePresenters != null) {
            for (BasePresenter basePresenter : basePresenters) {
                basePresenter.onConfigurationChanged(hasScreenChange);
            }
        }
        reShowPushView();

    }

    /**
     * 移除当前时间轴视频数据
     *
     * @param currentTimeNodes 当前显示视频标签集合
     * @param mTimeNode        当前时间点的标签
     * @param isChangeState    界面发生变化需要删除已经弹出的标签
     */
    private void deleteTimeNode(List<TimeNode> currentTimeNodes, TimeNode mTimeNode, boolean isChangeState) {
        int currentEndTime = mTimeNode.getEndTime();
        Iterator<TimeNode> mTimeNodeIterator = currentTimeNodes.iterator();
        while (mTimeNodeIterator.hasNext()) {
            TimeNode timeTimeNode = mTimeNodeIterator.next();
            int deleteEtTime = timeTimeNode.getEndTime();
            boolean isSame = timeTimeNode.getId().equals(mTimeNode.getId());
            if (isSame && currentEndTime == deleteEtTime) {
                mTimeNodeIterator.remove();
                deleteWhichView(timeTimeNode);
            }
        }
    }


    /**
     * Routes by the parsed tree: sizefit "0" marks a window in the window layout, anything else a
     * tag in the landscape layout. A node whose tree was never set, because addWhichView found no
     * framework file, is ignored.
     */
    protected void deleteWhichView(TimeNode mTimeNode) {
        if (mTimeNode == null) {
            return;
        }
        Tree mTree = mTimeNode.getNode().getTree();
        if (mTree == null) {
            return;
        }
        // Resetting the count makes the next addTagView treat the node as a fresh impression,
        // firing the show callback and a type 10 track again.
        mTimeNode.setTrackCount(0);
        String node_type = mTree.getSizefit();
        if (TextUtils.equals("0", node_type)) {
            deleteWindowView(mTimeNode);
        } else {
            deleteTagView(mTimeNode);
        }
        checkWhichViewHasFocus();

    }

    /**
     * trackCount is raised by addTagView and addWindowView and reset to 0 by deleteWhichView, so
     * a nonzero count means the tag is still on screen.
     */
    private void deleteMqttNodeView(TimeNode mTimeNode) {
        mTimeNode.setPopUpFlag(true);
        // Removing the id first ends the countdown task on its next tick and frees the id for a
        // later showFlow.
        mMqttTimeNodes.remove(mTimeNode.getOrderFlowData().getId());
        if (mTimeNode.getTrackCount() != 0) {
            deleteWhichView(mTimeNode);
        }
    }

    /**
     * Removes a window view and reports it with a type 20 track and the close callback. A node
     * whose view was never created returns after only its bubble start is reset.
     */
    private void deleteWindowView(TimeNode mTimeNode) {
        // Resetting the bubble start makes buildVideoView use the node's own start time again.
        if (mTimeNode.getBubbleStartTime() != -1) {
            mTimeNode.setBubbleStartTime(-1);
        }

        //移除窗口标签
        if (mIVideoOslistener != null) {
            TagView tagView = mTimeNode.getNode().getTagView();
            if (tagView == null) {
                return;
            }
            tagView.clearAnimation();
            mIVideoOslistener.getWindowLayout().removeView(tagView);
            tagView.removeAllViews();
            TrackUtil.track(mContext, mTimeNode, String.valueOf(20), null);
            onWidgetClose(mLocationModel, createWidgetInfo(mTimeNode, null, null));
        }

    }

    /**
     * Removes a tag view. It returns early unless that exact view is currently a child of the
     * landscape layout, so a node whose view was already cleared, for example by a configuration
     * change, is not reported as closed a second time.
     */
    private void deleteTagView(TimeNode mTimeNode) {
        if (mTimeNode == null) {
            return;
        }
        if (mTimeNode.getNode() == null) {
            return;
        }
        if (mTimeNode.getNode().getTagView() == null) {
            return;
        }

        if (mTimeNode.getBubbleStartTime() != -1) {
            mTimeNode.setBubbleStartTime(-1);
        }
        //移除窗口标签
        if (mIVideoOslistener != null) {
            TagView tagView = mTimeNode.getNode().getTagView();
            int childCount = mIVideoOslistener.getLandscapeShowLayout().getChildCount();
            boolean isContainView = false;
            for (int i = 0; i < childCount; i++) {
                View mView = mIVideoOslistener.getLandscapeShowLayout().getChildAt(i);
                if (mView == tagView) {
                    isContainView = true;
                    break;
                }
            }
            if (!isContainView) {
                return;
            }
            NewFlowData orderFlowData = mTimeNode.getOrderFlowData();
            int size = orderFlowData.getNodes().size();
            // Flag set and not clicked means buildVideoView has just re-armed the node on leaving
            // its window, so the tag timed out. A type 20 track is sent only for single-node
            // flows, where no follow-up node will report the close.
            if (mTimeNode.isPopUpFlag() && !mTimeNode.isClick()) {
                //隐藏到托盘,说明用户没有点击,此时需要汇报Track -20关闭类型
                if (size == 1) {
                    TrackUtil.track(mContext, mTimeNode, String.valueOf(20), null);
                }
                onWidgetClose(mLocationModel, createWidgetInfo(mTimeNode, null, null));
                // For LotteryTip and EasyShop nodes this clears the flag again, so the next
                // buildVideoView pass outside the window takes the hide branch once more.
                setTimeNodePopUpFlag(mTimeNode);
                //处理部分Widget特殊业务逻辑
            } else if (!mTimeNode.isPopUpFlag() && mTimeNode.isClick()) {
                //点击事件响应时不汇报track ,只有在点击流程没有跳转数据结束时需要汇报数据 20关闭类型
                if (size == 1) {
                    TrackUtil.track(mContext, mTimeNode, String.valueOf(20), null);
                }
                onWidgetClose(mLocationModel, createWidgetInfo(mTimeNode, null, null));
            } else {
                // Any other combination sends no report; the click mark is reset so it does not
                // carry into the next show.
                mTimeNode.setClick(false);
            }
            // FinishView is given the listener and the view so that it can detach the view itself.
            mTimeNode.getNode().getTagView().FinishView(mIVideoOslistener, tagView);
        }

    }


    /**
     * Empties the window layout except for MediaClipView children, which belong to the media clip
     * presenters.
     */
    private void cleanWindowLayout(IVideoOslistener ilistenr) {
        if (null == ilistenr) return;
        if (ilistenr.getWindowLayout() == null) return;
        int childCount = ilistenr.getWindowLayout().getChildCount();
        // 倒序遍历,移除子View时不会跳过后续元素
        for (int i = childCount - 1; i >= 0; i--) {
            View childAt = ilistenr.getWindowLayout().getChildAt(i);
            if (childAt instanceof MediaClipView) {
                continue;
            } else {
                ilistenr.getWindowLayout().removeView(childAt);
            }
        }
    }

    /**
     * 开始显示流程
     *
     * @param mTimeNode
     */
    private void addWhichView(TimeNode mTimeNode) {
        if (mTimeNode == null) {
            return;
        }
        try {
            String nodeType = mTimeNode.getNode().getFlowMapNode().getNodeType();
            if (!mTimeNode.getNode().getFlowMapNode().getThemeName().equals("")) {
                nodeType = nodeType + "_" + mTimeNode.getNode().getFlowMapNode().getThemeName();
            }
            VenvyLog.i("====readfilename====" + nodeType);
            VenvyLog.i("====readfilename====" + nodeType.hashCode());
            // A node of type T with theme N is read from the file named
            // String.valueOf("T_N".hashCode()), and with no theme from the hash of "T" alone.
            String jsonData = FileUtil.readFile(mContext, String.valueOf(nodeType.hashCode()));
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }
            Tree mTree = ParseUtil.onJsonTree(jsonData);
            if (mTree == null) {
                return;
            }
            mTimeNode.getNode().setTree(mTree);
            // The frequency cap applies before the view type is chosen; a capped ad node gets its
            // tree set but no view.
            if (isAllowTag(mTimeNode)) {
                String sizfit = mTree.getSizefit();
                if (TextUtils.equals("0", sizfit)) {
                    addWindowView(mTimeNode);
                } else {
                    addTagView(mTimeNode);
                }
            }
        } catch (Exception e) {
            if (mPlatFrom != null) {
                mPlatFrom.getReport().report(getClass().getName(), e);
            }
        }
    }

    /**
     * Becomes non-null on the first addTipsView, which then returns early. The tips view is
     * therefore created at most once per presenter, even after removeTipsView empties the layout.
     */
    TipsView tipsView = null;

    /**
     * Places the tips view in the bottom-right corner of the vertical layout, one third of the
     * video size in each dimension with a 30 px gap. For 1080x1920 video it is 360x640 with left
     * margin 690 and top margin 1250. It is skipped when the layout already has any child.
     */
    private void addTipsView() {
        if (mIVideoOslistener != null) {
            FrameLayout verticalLayout = (FrameLayout) mIVideoOslistener.getVerticalLayout();
            if (verticalLayout == null) return;
            if (tipsView != null) return;
            if (verticalLayout.getChildCount() > 0)
                return;
            tipsView = new TipsView(mContext);
            int tipWidth = mLocationModel.getVideoWidth() / 3;
            int tipHeight = mLocationModel.getVideoHight() / 3;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tipWidth, tipHeight);
            layoutParams.setMargins(mLocationModel.getVideoWidth() - tipWidth - 30, mLocationModel.getVideoHight() - tipHeight - 30, 30, 30);
            verticalLayout.addView(tipsView, layoutParams);
            tipsView.startTips();
        }
    }

    /**
     * Empties the whole vertical layout, not just the tips view, and leaves tipsView set.
     */
    private void removeTipsView() {
        if (mIVideoOslistener != null) {
            ViewGroup verticalLayout = mIVideoOslistener.getVerticalLayout();
            if (verticalLayout == null) return;
            if (verticalLayout.getChildCount() > 0) {
                verticalLayout.removeAllViews();
            }
        }
    }

    /**
     * 添加窗口标签
     *
     * @param mTimeNode
     */
    private void addWindowView(final TimeNode mTimeNode) {
        if ((!isGetParentSize())) {
            return;
        }
        String mNode = mTimeNode.getNode().getTree().getNode();
        if (TextUtils.isEmpty(mNode)) {
            return;
        }
        if (TextUtils.equals("VideoClip", mNode)) {
            return;
        }
        TagView mWindowView = null;
        TrackUtil.setTrackParam(mContext, mTimeNode, mLocationModel, false);
        mTimeNode.setTrack(true);
        mTimeNode.setUnix(UnixUtil.getUnix(mContext));
        TrackUtil.track(mContext, mTimeNode, String.valueOf(10), null);
        switch (mNode) {
            case "BasicWiki":
                mWindowView = new BasicWikiWindow(mContext);
                break;
            case "BasicMix":
                mWindowView = new BasicMixWindow(mContext);
                break;
            case "AdInfo":
                mWindowView = new AdInfoWindow(mContext);
                break;
            case "Vote":
                mWindowView = createVoteWindow();
                break;
            case "CouponGift":
                mWindowView = new CouponGiftWindow(mContext);
                mWindowView.setTag(TAG_COUPON);
                break;
            case "CodeGift":
                mWindowView = new CodeGiftWindow(mContext);
                break;
            case "AdGift":
                mWindowView = createAdGiftWindow();
                break;
            case "CardGame":
                mWindowView = createCardGameView();
                break;
            case "Bubble":
                mWindowView = new BubbleWindow(mContext);
                break;
        }
        if (mWindowView == null) return;
        //如果窗口标签需要展示,则需要移除所有推送数据,防止布局界面重叠
        for (String mPushId : new ArrayList<>(mPushViews.keySet())) {
            deletePush(mPushId, true, true);
            continue;
        }
        mWindowView.setHttpParams(mLocationModel);
        // A vote option click is tracked as type 9, with the chosen option's id.
        mWindowView.setVideoOsVoteOptionListener(new OnVideoOsVoteOptionItemClickListener() {
            @Override
            public void onVoteOptionItemClickListener(String objectId) {
                TrackUtil.track(mContext, mTimeNode, String.valueOf(9), objectId);
            }
        });
        // Views position themselves inside the video area using its size and the black border on
        // each side.
        mWindowView.setParentSize(mLocationModel.getVideoWidth(), mLocationModel.getVideoHight(),
                mLocationModel.getBlackWidth(), mLocationModel.getBlackHight());
        mWindowView.initView(mTimeNode, mTagClickListener);
        mTimeNode.getNode().setTagView(mWindowView);
        mIVideoOslistener.getWindowLayout().addView(mWindowView);
        mWindowView.setBackgroundColor(Color.TRANSPARENT);
        // Remembered so that onCloseCloudWindow can close this window later.
        mCurWindowTimeNode = mTimeNode;
        mTimeNode.setTrackCount(mTimeNode.getTrackCount() + 1);
        setCloudWindowsOpenListener(mTimeNode);
        onWidgetShow(mLocationModel, createWidgetInfo(mTimeNode, null, null));
    }

    /**
     * 窗口标签展示后回调,子类可覆盖
     */
    protected void setCloudWindowsOpenListener(TimeNode mTimeNode) {

    }

    /**
     * create* methods are factory hooks a subclass can override to supply its own view classes.
     * CardTip and ImageTip also receive the node.
     */
    protected TagView createVoteWindow() {
        return new VoteWindow(mContext);
    }

    /**
     * 标签移除后回调,子类可覆盖
     */
    protected void checkWhichViewHasFocus() {
    }

    /**
     * 添加头顶标签
     *
     * @param mTimeNode
     */
    public void addTagView(TimeNode mTimeNode) {
        if (!isGetParentSize()) {
            return;
        }
        boolean needShowInPortrait = mTimeNode.getNode().getFlowMapNode().isNeedShowInPortrait();
        boolean portrait = VenvyUIUtil.isScreenOriatationPortrait(mContext);
        boolean needShowWindow = mLocationModel.isNeedShowWindow();
        //竖屏时仅在允许窗口展示且节点支持竖屏时显示
        if (portrait && (!needShowWindow || !needShowInPortrait)) {
            return;
        }

        String mNode = mTimeNode.getNode().getTree().getNode();
        if (TextUtils.isEmpty(mNode)) {
            return;
        }
        if (TextUtils.equals("VideoClip", mNode)) {
            return;
        }
        TagView mTagView = null;
        switch (mNode) {
            case "CardTip":
                mTagView = createCardTipView(mTimeNode);
                break;
            case "GatTip":
                mTagView = createGatTipView();
                break;
            case "ImageTip":
                mTagView = createVoteTagView(mTimeNode);
                break;
            case "EasyShop":
                mTagView = new EasyShopWindow(mContext);
                break;
            case "Bubble":
                mTagView = new BubbleWindow(mContext);
                // An end of Integer.MAX_VALUE keeps the bubble inside its window at any later
                // position. The bubble start time makes buildVideoView treat its start as -1.
                mTimeNode.setEndTime(Integer.MAX_VALUE);
                mTimeNode.setBubbleStartTime(mTimeNode.getStartTime());
                break;
            case "LotteryTip":
                mTagView = new LotteryTipWindow(mContext);
                break;
            default:
                mTagView = new FitTagView(mContext);
                break;
        }
        TrackUtil.setTrackParam(mContext, mTimeNode, mLocationModel, true);
        mTimeNode.setUnix(UnixUtil.getUnix(mContext));
        // Only the first show since the last delete counts as an impression: it fires the show
        // callback, a type 10 track and the monitor URLs from nodeData.monitors. Later re-shows
        // with a nonzero count, as after rotation, just mark the node as not tracked.
        int trackCount = mTimeNode.getTrackCount();
        if (trackCount == 0) {
            onWidgetShow(mLocationModel, createWidgetInfo(mTimeNode, null, null));
            trackCount++;
            mTimeNode.setTrackCount(trackCount);
            mTimeNode.setTrack(true);
            TrackUtil.track(mContext, mTimeNode, String.valueOf(10), null);
            StatUtil.startHttpWithAdmasters(mContext, LocationTypeUtil.getShowAdmaster(
                    mTimeNode.getNode().getFlowNode().getNodeData().optJSONArray(JSON_MONITORS)));
        } else {
            mTimeNode.setTrack(false);
        }
        mTagView.setHttpParams(mLocationModel);
        mTagView.setParentSize(mLocationModel.getVideoWidth(), mLocationModel.getVideoHight(),
                mLocationModel.getBlackWidth(), mLocationModel.getBlackHight());
        mTagView.initView(mTimeNode, mTagClickListener);
        mTimeNode.getNode().setTagView(mTagView);
        // MQTT nodes show a countdown of end minus start, for example 6000 for end 8000 and start
        // 2000. Their countdown task lowers the end time, so a re-show after rotation counts down
        // only the time left. The 600 ms delay lets the countdown begin after the view is attached
        // below.
        if (mTimeNode.isMqtt()) {
            mTagView.setDurationTime(mTimeNode.getEndTime() - mTimeNode.getStartTime());
            final TagView mCountdowTagView = mTagView;
            VenvyUIUtil.runOnUIThreadDelay(new Runnable() {
                @Override
                public void run() {
                    mCountdowTagView.startCountDown();
                }
            }, 600);
        }
        //头顶标签统一添加至弹幕展示区域
        mIVideoOslistener.getLandscapeShowLayout().addView(mTagView);
    }

    protected TagView createVoteTagView(TimeNode mTimeNode) {
        return new ImageTipView(mContext);
    }

    protected TagView createGatTipView() {
        return new GatTipTagView(mContext);
    }

    protected TagView createAdGiftWindow() {
        return new AdGiftWindow(mContext);
    }

    protected TagView createCardTipView(TimeNode mTimeNode) {
        return new CardTipTagView(mContext);
    }

    protected TagView createCardGameView() {
        return new CardGameWindow(mContext);
    }

    /**
     * Builds the shared Platform only when none exists. The app key is the Base64 key from setKey,
     * so later presenters reuse the first presenter's key and context.
     */
    protected void initPlatform() {
        if (mPlatFrom == null) {
            PlatformInfo Info = new PlatformInfo.Builder().setApplicationContext(mContext)
                    .setAppKey(mLocationModel.getKeyBase64())
                    .setBuId("videoos")
                    .setSdkVersion("1.6.0.16")
                    .setServiceVersion(UrlConfig.getServerVersion())
                    .builder();
            mPlatFrom = new Platform(Info);
        }
    }

    protected ILocationModel getmLocationModel() {
        return mLocationModel;
    }

    /**
     * True when the window layout has any child, including media clip views that cleanWindowLayout
     * keeps.
     */
    protected boolean hasCloudWindowShow() {
        if (mIVideoOslistener == null) return false;
        if (mIVideoOslistener.getWindowLayout() == null) return false;
        if (mIVideoOslistener.getWindowLayout().getChildCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows each push using the framework file for its push type. The first push with no such file
     * stops the loop, so later pushes in the list are not processed. A push is recorded in
     * mPushViews even when portrait hides it, so reShowPushView can show it after rotation.
     */
    private void addPush(List<Pushe> mPushes) {
        if (mPushes == null || mPushes.size() <= 0) {
            return;
        }
        if (mIVideoOslistener.getPushLayout() == null) {
            return;
        }
        for (Pushe mPushe : mPushes) {
            String mId = mPushe.getId();
            Pushe mNewPushe = setNewTree(mPushe);
            if (mNewPushe == null) {
                // break rather than continue: a push lacking its framework file ends processing of
                // the whole list.
                break;
            }
            mPushViews.put(mId, mPushe);
            if (VenvyUIUtil.isScreenOriatationPortrait(mContext) && !mPushe.isNeedShowInPortrait()) {
                continue;
            }
            PushWindow mPushWindow = new PushWindow(mContext);
            mPushViews.put(mId, mPushe);
            TrackUtil.setTrackParam(mContext, mNewPushe, mLocationModel, true);
            TrackUtil.track(mContext, mNewPushe, String.valueOf(10), null);
            // The countdown starts only when the push has no view yet, on its first show. A
            // re-show after rotation finds the old view, so no second countdown runs alongside the
            // first.
            if (mNewPushe.getTagView() == null) {
                startTaskForDelayClosePush(mId, mNewPushe);
            }
            mNewPushe.setTagView(mPushWindow);
            //添加监听
            mPushWindow.setPullUpListener(new PushWindow.OnPullUpListener() {
                @Override
                public void onPushUp(String pushWindowId) {
                    deletePush(pushWindowId, false, false);
                }
            });
            // The close button passes hasClick true, which removes the push whatever the window's
            // delete state.
            mPushWindow.setCloseButtonClickListener(new PushWindow.OnCloseButtonClickListener() {
                @Override
                public void onCloseButtonClick(String pushWindowId) {
                    deletePush(pushWindowId, true, false);
                }
            });
            mPushWindow.setParentSize(mLocationModel.getVideoWidth(), mLocationModel.getVideoHight(),
                    mLocationModel.getBlackWidth(), mLocationModel.getBlackHight());
            mPushWindow.initView(mNewPushe, mTagClickListener);
            mIVideoOslistener.getPushLayout().addView(mPushWindow);
            // Used as the id for the close callback and by createWidgetInfo when it has no
            // TimeNode.
            mCurNewId = mId;
            onWidgetShow(mLocationModel, new WidgetInfo.Builder().setWidgetType(WidgetInfo.WidgetType.NEWS).setAdId(mId).setResourceId(mId).build());
        }

    }

    /**
     * Attaches the framework tree for the push type, read from the file named by the hashCode of
     * the type. It returns null when no file content was read. Parse errors are caught, and the
     * Pushe is then returned without a new tree.
     */
    private Pushe setNewTree(Pushe mPushe) {
        String jsonData = "";
        try {
            String type = mPushe.getPushType();
            jsonData = FileUtil.readFile(mContext, String.valueOf(type.hashCode()));
            if (TextUtils.isEmpty(jsonData)) {
                return null;
            } else {
                Tree mTree = ParseUtil.onJsonTree(jsonData);
                mPushe.setTree(mTree);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        return mPushe;
    }

    /**
     * @param mPushId 推送标签id
     */
    private void deletePush(String mPushId, boolean hasClick, boolean fromQueue) {
        if (mIVideoOslistener.getPushLayout() == null) {
            return;
        }
        if (TextUtils.isEmpty(mPushId)) {
            return;
        }
        Pushe mPushe = mPushViews.get(mPushId);
        if (mPushe == null) {
            return;
        }
        // The view set by addPush is always a PushWindow, so the cast holds for pushes recorded
        // there.
        PushWindow mPushWindow = (PushWindow) mPushe.getTagView();
        if (mPushWindow == null) {
            return;
        }
        if (!mPushWindow.getDelteStat() && !hasClick) {
            return;
        }
        if (mPushWindow.getDelteStat() && fromQueue && hasClick) {
            return;
        }
        mPushWindow.clearAnimation();
        mIVideoOslistener.getPushLayout().removeView(mPushWindow);
        mPushViews.remove(mPushId);
        TrackUtil.track(mContext, mPushe, String.valueOf(20), null);
        onWidgetClose(mLocationModel, new WidgetInfo.Builder().setWidgetType(WidgetInfo.WidgetType.NEWS).setAdId(mPushId).setResourceId(mPushId).build());
    }


    /**
     * Returns false only when both sizes are 0; a single zero dimension still passes. The Boolean
     * result is unboxed at each call site.
     */
    private java.lang.Boolean isGetParentSize() {
        if (mLocationModel.getVideoWidth() == 0 && mLocationModel.getVideoHight() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first node, in flow order, that has an input port with the given id. An empty id
     * returns null without searching.
     */
    private NewFlowNode getNextPortFlowNode(TimeNode mNewFlowNode, String nextPortId) {
        if (!nextPortId.equals("")) {
            List<NewFlowNode> nodeList = mNewFlowNode.getOrderFlowData().getNodes();
            for (NewFlowNode nodeInfo : nodeList) {
                List<PortIn> PortIn = nodeInfo.getFlowMapNode().getPortIn();
                for (PortIn data : PortIn) {
                    if (nextPortId.equals(data.getPortId())) {
                        return nodeInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the output port for the slot and returns its target port id, or "" when none matches.
     * The break exits only the inner loop, so when several nodes have a matching slot, the last
     * node in flow order wins.
     */
    private String getToPortId(TimeNode mNewFlowNode, String slotId) {
        String nextPortId = "";
        List<NewFlowNode> nodeList = mNewFlowNode.getOrderFlowData().getNodes();
        for (NewFlowNode nodeInfo : nodeList) {
            List<PortOut> PortOutList = nodeInfo.getFlowMapNode().getPortOut();
            for (PortOut mPortOut : PortOutList) {
                if (slotId.equals(mPortOut.getSlotId())) {
                    nextPortId = mPortOut.getToPort();
                    break;
                }
            }
        }
        return nextPortId;
    }


    /**
     * 关闭Mqtt
     */
    protected void closeMqtt() {
        if (mMqttClient != null) {
            mMqttClient.removeObserver(this);
            mMqttClient.destory("videoos");
        }
    }

    /**
     * Shows MQTT nodes, skipping flows already registered so a repeated or duplicate showFlow does
     * not stack views. Nodes with a non-positive end time are dropped, and each shown node gets a
     * one-second countdown.
     */
    private void showMqtt(List<TimeNode> mTimeNodes) {
        try {
            if (mTimeNodes == null || mTimeNodes.size() <= 0) {
                return;
            }
            for (TimeNode mTimeNode : mTimeNodes) {
                String id = mTimeNode.getOrderFlowData().getId();
                TimeNode timeNode = mMqttTimeNodes.get(id);
                if (timeNode != null) {
                    continue;
                }
                // The flag is cleared here; deleteMqttNodeView sets it before removal, so
                // deleteTagView takes its not-clicked branch and reports the close.
                mTimeNode.setPopUpFlag(false);
                if (mTimeNode.getEndTime() > 0) {
                    addWhichView(mTimeNode);
                    mMqttTimeNodes.put(id, mTimeNode);
                    startTaskForDelayCloseMqtt(id, mTimeNode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            VenvyLog.e(getClass().getName(), e);
            if (mPlatFrom != null) {
                mPlatFrom.getReport().report(this.getClass().getName(), e);
            }
        }
    }

    /**
     * Treats the node's end time as remaining milliseconds and lowers it by 1000 every second on
     * the UI thread. An end time of 3500 becomes 2500, 1500, 500 and then -500, so the node is
     * removed on the fourth tick, about 4 seconds later. The loop stops early once the flow id
     * leaves mMqttTimeNodes.
     */
    private void startTaskForDelayCloseMqtt(final String flowId, final TimeNode timeNode) {
        VenvyUIUtil.runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (!mMqttTimeNodes.containsKey(flowId)) {
                    return;
                }
                int oldEndTime = timeNode.getEndTime();
                int newEndTime = oldEndTime - 1000;
                timeNode.setEndTime(newEndTime);
                mMqttTimeNodes.put(flowId, timeNode);
                if (newEndTime <= 0) {
                    deleteMqttNodeView(timeNode);
                } else {
                    startTaskForDelayCloseMqtt(flowId, timeNode);
                }
            }
        }, 1000);
    }


    /**
     * Same countdown as for MQTT nodes, with the duration stored as a string of milliseconds:
     * "2000" becomes "1000" and then "0", and the push is handed to deletePush after about 2
     * seconds. deletePush may still keep the push, according to its delete state.
     */
    private void startTaskForDelayClosePush(final String pushId, final Pushe pushe) {
        VenvyUIUtil.runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (!mPushViews.containsKey(pushId)) {
                    return;
                }
                int oldDuration = Integer.valueOf(pushe.getDuration());
                int newDuration = oldDuration - 1000;
                pushe.setDuration(String.valueOf(newDuration));
                mPushViews.put(pushId, pushe);
                if (newDuration <= 0) {
                    deletePush(pushId, false, false);
                } else {
                    startTaskForDelayClosePush(pushId, pushe);
                }
            }
        }, 1000);
    }


    /**
     * 重新显示Mqtt标签
     */
    private void reShowMqttView() {
        if (mMqttTimeNodes != null && mMqttTimeNodes.size() > 0) {
            List<String> mTimeNodes = new ArrayList<>();
            Set<Map.Entry<String, TimeNode>> entries = mMqttTimeNodes.entrySet();
            for (Map.Entry<String, TimeNode> mEntry : entries) {
                TimeNode value = mEntry.getValue();
                value.setPopUpFlag(false);
                if (value.getEndTime() > 0) {
                    addWhichView(mEntry.getValue());
                } else {
                    mTimeNodes.add(mEntry.getKey());
                }
            }
            if (mTimeNodes.size() > 0) {
                for (String mTimeNodeID : mTimeNodes) {
                    mMqttTimeNodes.remove(mTimeNodeID);
                }
            }
        }
    }

    /**
     * 重新显示Push标签
     */
    private void reShowPushView() {
        if (mPushViews != null && mPushViews.size() > 0) {
            List<String> mPushIDs = new ArrayList<>();
            Set<Map.Entry<String, Pushe>> entries = mPushViews.entrySet();
            for (Map.Entry<String, Pushe> mEntry : entries) {
                Pushe mPushe = mEntry.getValue();
                int init = Integer.valueOf(mPushe.getDuration());
                if (init > 0) {
                    List<Pushe> mPushes = new LinkedList<>();
                    mPushes.add(mPushe);
                    addPush(mPushes);
                } else {
                    mPushIDs.add(mEntry.getKey());
                }
            }
            if (mPushIDs.size() > 0) {
                for (String mPushId : mPushIDs) {
                    mPushViews.remove(mPushId);
                }
            }
        }
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public void updatePosition(long positionMillis) {
        if (positionMillis <= 0) {
            return;
        }
        buildVideoView(positionMillis, false);
        startSummaryAd(positionMillis);
        buildSummaryDataView(positionMillis, false);
    }

    /**
     * Creates the five request presenters. Framework update and config requests start at once. The
     * video, global and summary requests start only in the config callback, because they need the
     * ids and URLs it stores in the model.
     */
    private void startServer(final Context context) {
        final FrameworkUpdatePresenter frameworkUpdatePresenter = new FrameworkUpdatePresenter(mContext, mLocationModel);
        final ConfigDataPresenter configDataPresenter = new ConfigDataPresenter(mContext, mLocationModel);
        final SummaryDataPresenter summaryDataPresenter = new SummaryDataPresenter(mContext, mLocationModel);
        final VideoDataPresenter videoDataPresenter = new VideoDataPresenter(mContext, mLocationModel);
        final GlobalDataPresenter globalDataPresenter = new GlobalDataPresenter(mContext, mLocationModel);

        frameworkUpdatePresenter.connect();
        frameworkUpdatePresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
            @Override
            public void loadSuccess(String result) {
                loadFrameworkUpdateSuccess(context, result);
            }
        });

        configDataPresenter.connect();
        configDataPresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
            @Override
            public void loadSuccess(String result) {
                loadConfigSuccess(result);
                // A videoDataUrl takes priority. Without one, flow data is requested only when the
                // config reports that the video has data.
                if (!TextUtils.isEmpty(mLocationModel.getVideoDataUrl())) {
                    videoDataPresenter.connect();
                } else if (mLocationModel.isHasVideoData()) {
                    requestFlowMethod();
                }
                globalDataPresenter.connect();
                summaryDataPresenter.connect();
            }
        });

        videoDataPresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
            @Override
            public void loadSuccess(String result) {
                loadVideoDataSuccess(result);
            }
        });
        globalDataPresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
            @Override
            public void loadSuccess(String result) {
                loadGlobalDataSuccess(result);
            }
        });
        summaryDataPresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
            @Override
            public void loadSuccess(String result) {
                loadSummaryDataSuccess(result);
            }
        });
    }

    private void loadFrameworkSuccess(Context context, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        List<DownLoadVersionNode> nodes = ParseUtil.onJsonDownLoadVersion(result).getNodes();
        if (nodes != null) {
            for (DownLoadVersionNode mNode : nodes) {
                VenvyPreferenceHelper.putString(context, "video++_os", mNode.getNodeName(), mNode.getCdnurl());
            }
        }
    }

    /**
     * Stores each framework's CDN URL under the key name_version, for example "Vote_3" for name
     * Vote and version 3. The same keys are passed to checkFramework and the name-to-version map
     * is persisted. checkFramework runs even for an empty list; it then starts the position helper
     * at once.
     */
    private void loadFrameworkUpdateSuccess(Context context, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Set<String> checkVersions = new HashSet<>();
        List<DownLoadVersionNode> nodes = ParseUtil.onJsonDownLoadUpdateVersion(result).getNodes();
        if (nodes.size() > 0) {
            Map<String,String> checkLocalFramework = new LinkedHashMap<>();
            if (nodes != null) {
                for (DownLoadVersionNode mNode : nodes) {
                    VenvyPreferenceHelper.putString(context, "video++_os", mNode.getNodeName() + "_" + mNode.getVersion(), mNode.getCdnurl());
                    checkVersions.add(mNode.getNodeName() + "_" + mNode.getVersion());
                    checkLocalFramework.put(mNode.getNodeName(),mNode.getVersion());
                    VenvyLog.i("======loadFrameworknodename===="+mNode.getNodeName());
                }
            }
            checkLocalFramework(checkLocalFramework,context);
        }
        checkFramework(checkVersions);

    }

    /**
     * A LinkedHashMap keeps the server's order; when a name repeats, the last version seen is the
     * one stored.
     */
    public void checkLocalFramework(Map<String,String> localStructs,Context context){
        String json = VenvyMapUtil.mapToJson(localStructs);
        VenvyPreferenceHelper.putString(context,"video++_os","struct_json",json);
    }

    /**
     * Subscribes at QoS 0 to five topics built from the video, channel and project ids plus two
     * fixed ones. It must run after disposeConfigData has filled those ids. The client id is
     * copied into the model before the MQTT server presenter starts.
     */
    protected void topic() {
        String topicVideoId = "cytron/" + mLocationModel.getVideoId();
        String topicSite = "cytron/site";
        String topicP2P = "cytron/p2p";
        String topicChannel = "cytron/channels/" + mLocationModel.getChannelId();
        String topicProject = "cytron/project/" + mLocationModel.getProjectId();
        String[] mTopics = {topicVideoId, topicP2P, topicChannel, topicProject, topicSite};
        int[] mQos = {0, 0, 0, 0, 0};
        mMqttClient = VenvyMqttClientHelper.getInstance(mPlatFrom);
        mMqttClient.subscribeAndConnect("videoos", mTopics, mQos);
        mMqttClient.addObserver(this);
        mLocationModel.setMqttClientId(mMqttClient.getClientId());
        startMQTTServer();
    }

    protected void startMQTTServer() {
        MqttServePresenter mqttServePresenter = new MqttServePresenter(mContext, mLocationModel);
        mqttServePresenter.connect();
    }

    /**
     * 配置数据处理
     *
     * @param result
     */
    private void disposeConfigData(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject mObject = new JSONObject(result);
            JSONObject dataObject = mObject.optJSONObject("data");
            mLocationModel.setHasVideoData(dataObject.optBoolean("hasVideoData"));
            mLocationModel.setVideoId(dataObject.optString("videoId"));
            mLocationModel.setAppStoreToken(dataObject.optString("appStoreToken"));
            mLocationModel.setChannelId(dataObject.optString("channel"));
            mLocationModel.setProjectId(dataObject.optString("project"));
            mLocationModel.setVideoDataUrl(dataObject.optString("videoDataUrl"));
            // The same videoDataUrl also becomes the config CDN URL, but only when it is
            // non-empty.
            String configUrl = dataObject.optString("videoDataUrl");
            if (!TextUtils.isEmpty(configUrl)) {
                mLocationModel.setConfigCdnUrl(configUrl);
            }
            JSONObject config = dataObject.optJSONObject("config");
            if (config != null) {
                boolean showInWindowed = config.optBoolean("showInWindowed");
                mLocationModel.setNeedShowWindow(showInWindowed);
                boolean tomyapp = config.optBoolean("tomyapp");
                mLocationModel.setTomyapp(tomyapp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Config is parsed before topic() builds topic names from its ids, and the time observer is
     * registered before the type 4 session track is sent.
     */
    private void loadConfigSuccess(String result) {
        try {
            disposeConfigData(result);
            topic();
            registerTimeObserver();
            TrackUtil.track(mContext, String.valueOf(4), null, mLocationModel.getVideoId(), mLocationModel.getProjectId(), mLocationModel.getChannelId(), null, null, mLocationModel.getResolution(), null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            VenvyLog.e(this.getClass().getName(), e);
            if (mPlatFrom != null) {
                mPlatFrom.getReport().report(this.getClass().getName(), e);
            }
        }
    }

    /**
     * Parses flow data on a background task named PARSE_JSON; onPostExecute runs on the main
     * thread and appends the time nodes. It shows the tips view for incompatible flows in windowed
     * portrait, preloads images and media, creates media clip presenters and starts the position
     * helper. Both the videoDataUrl response and requestFlowMethod's response arrive here.
     */
    private void loadVideoDataSuccess(final String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        VenvyAsyncTaskUtil.doAsyncTask(PARSE_JSON
                , new VenvyAsyncTaskUtil.IDoAsyncTask<String, VideoData>() {
                    @Override
                    public VideoData doAsyncTask(String... params) throws Exception {
                        if (params == null || params.length == 0) {
                            return null;
                        }
                        return ParseUtil.onJsonVideoData(params[0]);
                    }
                }, new VenvyAsyncTaskUtil.IAsyncCallback<VideoData>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(VideoData mVideoData) {
                        if (mVideoData == null) {
                            return;
                        }
                        FlowData mFlowData = mVideoData.getFlowData();
                        if (mFlowData == null) {
                            return;
                        }
                        Set<String> mFramework = FrameworkUtil.checkFramework(mFlowData);
                        mOsFramework.addAll(mFramework);
                        List<NewFlowData> mNewFlowData = FrameworkUtil.checkNewFlowData(mFlowData);
                        List<TimeNode> mTimeNodes = FrameworkUtil.checkTimeNode(mNewFlowData);
                        mTimeTimeNodes.addAll(mTimeNodes);
                        if (mFlowData.hasUncompatibleFlows()) {
                            boolean portrait = VenvyUIUtil.isScreenOriatationPortrait(getContext());
                            if (portrait && mLocationModel.isNeedShowWindow()) {
                                addTipsView();
                            }
                        }
                        List<String> mPicUrls = mFlowData.getPic();
                        List<String> videoUrl = mFlowData.getVideo();
                        if (mPicUrls != null && mPicUrls.size() > 0) {
                            String[] urls = mPicUrls.toArray(new String[mPicUrls.size()]);
                            // Relies on the Platform created in start(); preloading runs before
                            // any node asks for these URLs.
                            mPlatFrom.preloadImage(urls);
                        }
                        if (videoUrl != null && videoUrl.size() > 0) {
                            String[] urls = videoUrl.toArray(new String[videoUrl.size()]);
                            // Each finished media download triggers checkLocateCache, so the cache
                            // is pruned as files arrive.
                            mPlatFrom.preloadMedia(urls, new DownloadMediaController<>());
                        }
                        buildMediaClipView(mTimeNodes);
                        startTimeLooper(mLocationModel.getCurrentListener());
                    }

                    @Override
                    public void onCancelled() {
                        VenvyLog.e("cancel");
                    }

                    @Override
                    public void onException(Exception e) {

                    }
                }, result);
    }

    /**
     * 获取媒体文件缓存目录
     *
     * @return
     */
    private static String getMediaCachePath() {
        if (mPlatFrom == null || mPlatFrom.getContext() == null) {
            return null;
        }
        String cachePath = VenvyFileUtil.getCachePath(mPlatFrom.getContext().getApplicationContext());
        return cachePath + "/media/";
    }


    /**
     * 检测本地缓存
     * 1.媒体文件缓存个数达到10个则删除最早缓存的1个
     * 2.媒体文件缓存文件时间超过3天的文件删除
     */
    private static void checkLocateCache() {
        String mediaCachePath = getMediaCachePath();
        if (TextUtils.isEmpty(mediaCachePath)) {
            return;
        }
        File mediaCacheDir = new File(mediaCachePath);
        if (!mediaCacheDir.exists()) {
            mediaCacheDir.mkdirs();
        } else {
            if (mediaCacheDir.isDirectory()) {
                File[] mediaCaches = mediaCacheDir.listFiles();
                if (mediaCaches == null) {
                    return;
                }
                List<File> mediaCacheList = new ArrayList<>();
                for (File mediaFile : mediaCaches) {
                    // Age is measured from each file's last-modified time to now.
                    long lastTime = System.currentTimeMillis() - mediaFile.lastModified();
                    if ((lastTime <= THREE_DAY)) {
                        mediaCacheList.add(mediaFile);
                        continue;
                    }
                    mediaFile.delete();
                }
                //检测媒体文件是否达到10个
                if (mediaCacheList.size() < MAX_CACHE_NUM) {
                    return;
                }
                // Sorts by last-modified time, ascending, so index 0 is the oldest file.
                Collections.sort(mediaCacheList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        if (o1.lastModified() < o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() == o2.lastModified()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
                File deleteFile = mediaCacheList.get(0);
                if (deleteFile != null) {
                    deleteFile.delete();
                }
            }
        }

    }

    /**
     * Its type parameters are named DownloadTask and Boolean; inside this class Boolean refers to
     * that parameter, not java.lang.Boolean. Only a successful task adds behaviour, by pruning the
     * media cache.
     */
    private static class DownloadMediaController<DownloadTask, Boolean> extends MultDownloadListener<DownloadTask, Boolean> {

        @Override
        public boolean isFinishing() {
            return false;
        }

        @Override
        public void onTaskStart(DownloadTask task) {
        }

        @Override
        public void onTaskProgress(DownloadTask task, int progress) {
        }

        @Override
        public void onTaskSuccess(DownloadTask task, Boolean response) {
            super.onTaskSuccess(task, response);
            checkLocateCache();
        }

        @Override
        public void onTaskFailed(DownloadTask task, @Nullable Throwable cause) {
            super.onTaskFailed(task, cause);
        }

        @Override
        public void onTasksComplete(List<DownloadTask> successTasks, List<DownloadTask> failedTasks) {
        }


    }

    /**
     * Like loadVideoDataSuccess, but on its own task name and without image or media preloading or
     * media clips. Global nodes join the same list as video nodes and are scanned the same way.
     */
    private void loadGlobalDataSuccess(final String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        VenvyAsyncTaskUtil.doAsyncTask(PARSE_GLOBE_JSON
                , new VenvyAsyncTaskUtil.IDoAsyncTask<String, VideoData>() {
                    @Override
                    public VideoData doAsyncTask(String... params) throws Exception {
                        if (params == null || params.length == 0) {
                            return null;
                        }
                        return ParseUtil.onJsonVideoData(params[0]);
                    }
                }, new VenvyAsyncTaskUtil.IAsyncCallback<VideoData>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(VideoData mVideoData) {
                        if (mVideoData == null) {
                            return;
                        }
                        FlowData mFlowData = mVideoData.getFlowData();
                        if (mFlowData == null) {
                            return;
                        }
                        Set<String> mFramework = FrameworkUtil.checkFramework(mFlowData);
                        mOsFramework.addAll(mFramework);
                        List<NewFlowData> mNewFlowData = FrameworkUtil.checkNewFlowData(mFlowData);
                        List<TimeNode> mTimeNodes = FrameworkUtil.checkTimeNode(mNewFlowData);
                        mTimeTimeNodes.addAll(mTimeNodes);
                        if (mFlowData.hasUncompatibleFlows()) {
                            boolean portrait = VenvyUIUtil.isScreenOriatationPortrait(getContext());
                            if (portrait && mLocationModel.isNeedShowWindow()) {
                                addTipsView();
                            }
                        }
                        startTimeLooper(mLocationModel.getCurrentListener());
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onException(Exception e) {

                    }
                }, result);
    }

    /**
     * Parses on the calling thread, appends the summary entries, fires the summary's monitor track
     * and starts the position helper so startSummaryAd begins running.
     */
    private void loadSummaryDataSuccess(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Summary mSummary = ParseUtil.onJsonSummary(result);
        List<SummaryData> mSummeryDatas = mSummary.getData();
        if (mSummeryDatas != null) {
            mSummaryDates.addAll(mSummeryDatas);
        }
        String mSummaryTrack = mSummary.getTrack();
        StatUtil.onStartHttpWithAdmaster(mContext, mSummaryTrack);
        startTimeLooper(mLocationModel.getCurrentListener());
    }

    /**
     * 处理服务器动态推送的标签
     *
     * @param context context
     * @param result  mqtt数据
     */
    private void loadFlowMqttSuccess(Context context, String result) {
        VenvyLog.i("=====mqtt====222=" + result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        FlowData mFlowData = ParseUtil.onJsonMQTTData(result).getFlowData();
        if (mFlowData == null) {
            return;
        }
        Set<String> mFramework = FrameworkUtil.checkFramework(mFlowData);
        List<NewFlowData> mNewFlowData = FrameworkUtil.checkNewFlowData(mFlowData);
        List<TimeNode> mTimeNodes = FrameworkUtil.checkMqttTimeNode(mNewFlowData);
        List<String> mServerFailFramework = new ArrayList<>();
        if (FrameworkUtil.isCache(context, mFramework, mServerFailFramework)) {
            showMqtt(mTimeNodes);
        } else {
            this.checkMqttFramework(mTimeNodes, mFramework);
        }

    }

    /**
     * 处理服务器动态推送的消息
     *
     * @param mContext Context
     * @param result
     */
    private void loadPushMqttSuccess(Context mContext, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String mPushId : new ArrayList<>(mPushViews.keySet())) {
            deletePush(mPushId, true, false);
            continue;
        }
        List<Pushe> mPushes = ParseUtil.onJsonPush(result).getMsg();
        Set<String> mFramework = new HashSet<>();
        for (Pushe pushe : mPushes) {
            String pushType = pushe.getPushType();
            mFramework.add(pushType);
        }
        List<String> mServerFailFramework = new ArrayList<>();
        if (FrameworkUtil.isCache(mContext, mFramework, mServerFailFramework)) {
            addPush(mPushes);
        } else {
            checkMqttPushFramework(mPushes, mFramework);
        }
    }

    /**
     * Handles a summary detail response. The bundle carries the flow JSON and the URL it came
     * from. The nodes built from an earlier response for the same URL are captured now and, once
     * the new JSON is parsed, removed from the list and the screen and replaced by the new ones.
     */
    private void loadSummaryData(Bundle bundle) {
        if (bundle == null) {
            return;

        }
        String json = bundle.getString("summaryJson");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        final String summaryUrl = bundle.getString("summaryUrl");
        final List<TimeNode> mSummaryTimeNode = mSummaryKeyTimeNode.get(summaryUrl);
        VenvyAsyncTaskUtil.doAsyncTask(PARSE_SUMMARY_JSON
                , new VenvyAsyncTaskUtil.IDoAsyncTask<String, VideoData>() {
                    @Override
                    public VideoData doAsyncTask(String... params) throws Exception {
                        if (params == null || params.length == 0) {
                            return null;
                        }
                        return ParseUtil.onJsonVideoData(params[0]);
                    }
                }, new VenvyAsyncTaskUtil.IAsyncCallback<VideoData>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(VideoData mVideoData) {
                        if (mVideoData == null) {
                            return;
                        }
                        FlowData mFlowData = mVideoData.getFlowData();
                        List<NewFlowData> mNewFlowData = FrameworkUtil.checkNewFlowData(mFlowData);
                        // Summary nodes are built with checkAdsTimeNode, so they go through
                        // isAllowTag's frequency cap when shown.
                        List<TimeNode> newTimeNodes = FrameworkUtil.checkAdsTimeNode(mNewFlowData);
                        if (mSummaryTimeNode != null) {
                            mSummaryKeyTimeNode.remove(summaryUrl);
                            mSummaryTimeNodes.removeAll(mSummaryTimeNode);
                            for (TimeNode mTimeNode : mSummaryTimeNode) {
                                deleteWhichView(mTimeNode);
                            }
                        }
                        mSummaryKeyTimeNode.put(summaryUrl, newTimeNodes);
                        mSummaryTimeNodes.addAll(newTimeNodes);
                        String track = mFlowData.getTrack();
                        if (!TextUtils.isEmpty(track)) {
                            StatUtil.onStartHttpWithAdmaster(mContext, track);
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onException(Exception e) {

                    }
                }, json);
    }

    /**
     * Each entry is name_version; the version after the last underscore is stripped to get the
     * node type whose file, named by its hashCode, must be cached. An entry with no underscore
     * makes substring throw. Missing files are downloaded from the URL stored under the full
     * name_version key, and each finished download starts the position helper once isCache reports
     * that all files are present. When nothing is missing it starts at once.
     */
    private void checkFramework(final Set<String> frameworks) {
        boolean startopen = true;
        List<String> errorFramework = new ArrayList<>();
        Iterator<String> iterator = frameworks.iterator();
        while (iterator.hasNext()) {
            String framework = iterator.next();
            String nodetype = framework.substring(0, framework.lastIndexOf("_"));
            VenvyLog.i("====checkframework====nodetype===" + framework);
            VenvyLog.i("====checkframework====filename===" + nodetype);
            String mPath = FileUtil.getCachePath(mContext);
            String filename = String.valueOf(nodetype.hashCode());
            boolean mExistFile = VenvyFileUtil.isExistFile(mPath + filename);
            if (mExistFile) {
                continue;
            }
            startopen = false;
            // An empty URL means no download is possible; the name goes into errorFramework, which
            // isCache receives on each later check.
            String url = VenvyPreferenceHelper.getString(mContext, "video++_os", framework, "");
            VenvyLog.i("=====checkFramework==url===" + url);
            if (!TextUtils.isEmpty(url)) {
                DownFrameworkPresenter frameworkPresenter = new DownFrameworkPresenter(mContext, mLocationModel);
                frameworkPresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
                    @Override
                    public void loadSuccess(String s) {
                        if (FrameworkUtil.isCache(mContext, frameworks, errorFramework)) {
                            startTimeLooper(mLocationModel.getCurrentListener());
                        }

                    }
                });
                frameworkPresenter.connect(url, nodetype);
            } else {
                errorFramework.add(nodetype);
            }
        }
        if (startopen) {
            startTimeLooper(mLocationModel.getCurrentListener());
        }
    }

    /**
     * Like checkFramework, but each name is used whole, with no version suffix, for the file name
     * and for the URL lookup. Several downloads can each call showMqtt, which skips flows already
     * registered, so nodes are not shown twice.
     */
    private void checkMqttFramework(final List<TimeNode> mqtt, final Set<String> frameworks) {
        List<String> errorFramework = new ArrayList<>();
        boolean startopen = true;
        Iterator<String> iterator = frameworks.iterator();
        while (iterator.hasNext()) {
            String framework = iterator.next();
            String mPath = FileUtil.getCachePath(mContext);
            String filename = String.valueOf(framework.hashCode());
            boolean mExistFile = VenvyFileUtil.isExistFile(mPath + filename);
            if (mExistFile) {
                continue;
            }
            startopen = false;
            String url = VenvyPreferenceHelper.getString(mContext, "video++_os", framework, "");
            if (!TextUtils.isEmpty(url)) {
                DownFrameworkPresenter frameworkPresenter = new DownFrameworkPresenter(mContext, mLocationModel);
                frameworkPresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
                    @Override
                    public void loadSuccess(String s) {
                        if (FrameworkUtil.isCache(mContext, frameworks, errorFramework)) {
                            showMqtt(mqtt);
                        }

                    }
                });
                frameworkPresenter.connect(url, framework);
            } else {
                errorFramework.add(framework);
            }
        }
        if (startopen) {
            showMqtt(mqtt);
        }

    }

    /**
     * Same as checkMqttFramework but shows pushes. Unlike showMqtt, addPush does not skip pushes
     * already shown.
     */
    private void checkMqttPushFramework(final List<Pushe> mqtt, final Set<String> frameworks) {
        List<String> errorFramework = new ArrayList<>();
        boolean startopen = true;
        Iterator<String> iterator = frameworks.iterator();
        while (iterator.hasNext()) {
            String framework = iterator.next();
            String mPath = FileUtil.getCachePath(mContext);
            String filename = String.valueOf(framework.hashCode());
            boolean mExistFile = VenvyFileUtil.isExistFile(mPath + filename);
            if (mExistFile) {
                continue;
            }
            startopen = false;
            String url = VenvyPreferenceHelper.getString(mContext, "video++_os", framework, "");
            if (!TextUtils.isEmpty(url)) {
                DownFrameworkPresenter frameworkPresenter = new DownFrameworkPresenter(mContext, mLocationModel);
                frameworkPresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
                    @Override
                    public void loadSuccess(String s) {
                        if (FrameworkUtil.isCache(mContext, frameworks, errorFramework)) {
                            addPush(mqtt);
                        }

                    }
                });
                frameworkPresenter.connect(url, framework);
            } else {
                errorFramework.add(framework);
            }
        }
        if (startopen) {
            addPush(mqtt);
        }

    }

    /**
     * Frequency cap for ad nodes. A non-ad node is allowed, and an ad with no flow data is
     * refused. An ad with no ad data, frequency or times is allowed. Otherwise a per-ad count in
     * preferences rises on each show not marked complete: with times "2", the first show counts 1
     * and passes, the second counts 2, records the cap time and passes, and the third counts 3 and
     * is refused.
     */
    private boolean isAllowTag(TimeNode mTimeNode) {
        if (mTimeNode == null) {
            return false;
        }
        boolean isAds = mTimeNode.isAds();
        if (!isAds) {
            return true;
        }
        NewFlowData orderFlowData = mTimeNode.getOrderFlowData();
        if (orderFlowData == null) {
            return false;
        }
        JSONObject adData = orderFlowData.getAd();
        if (adData == null) {
            return true;
        }
        JSONObject mFrequency = adData.optJSONObject("frequency");
        if (mFrequency == null) {
            return true;
        }
        String adId = orderFlowData.getAdId();
        String times = mFrequency.optString("times");
        if (TextUtils.isEmpty(times)) {
            return true;
        }
        int mTimes = Integer.valueOf(times);
        int adsCountStat = PreferenceUtils.getAdsCountStat(mContext, "videoosadscount", adId);
        // Complete nodes, such as re-shows after rotation, are checked against the stored count
        // without raising it.
        if (!mTimeNode.isComplete()) {
            adsCountStat++;
            PreferenceUtils.putAdsCountStat(mContext, "videoosadscount", adId, adsCountStat);
        }
        if (adsCountStat > mTimes) {
            return false;
        } else {
            // The timestamp is written only when the cap is first reached; isArrowQueryHttp uses
            // it to block further requests for the rest of that day.
            if (adsCountStat == mTimes) {
                long adsUnixStat = PreferenceUtils.getAdsUnixStat(mContext, "videoosadsunix", adId);
                if (adsUnixStat == 0) {
                    PreferenceUtils.putAdsUnixStat(mContext, "videoosadsunix", adId, UnixUtil.getUnix(mContext));
                }
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Decides whether a summary detail may be requested. With no cap timestamp it may. On the same
     * day as the cap it removes the query's existing nodes from the list and screen and refuses.
     * On a later day it clears the stored count and timestamp, so the cap starts over, and allows.
     */
    private boolean isArrowQueryHttp(SummaryData mSummaryData) {
        if (mSummaryData == null) {
            return false;
        }
        String adId = mSummaryData.getAdId();
        String query = mSummaryData.getQuery();
        long adsUnixStat = PreferenceUtils.getAdsUnixStat(mContext, "videoosadsunix", adId);
        if (adsUnixStat == 0) {
            return true;
        }
        boolean sameDayOfMillis = TimeUitl.isSameDayOfMillis(adsUnixStat, UnixUtil.getUnix(mContext));
        if (sameDayOfMillis) {
            List<TimeNode> mTimeNode = mSummaryKeyTimeNode.get(query);
            if (mTimeNode != null) {
                mSummaryKeyTimeNode.remove(query);
                mSummaryTimeNodes.removeAll(mTimeNode);
                for (TimeNode timeNode : mTimeNode) {
                    deleteWhichView(timeNode);
                }
            }
            return false;
        } else {
            PreferenceUtils.removeAdsCountStat(mContext, "videoosadscount", adId);
            PreferenceUtils.removeAdsUnixStat(mContext, "videoosadsunix", adId);
            return true;
        }
    }

    /**
     * Opens the URL in a fresh dialog only when the config's tomyapp flag is set, replacing any
     * open one; dismissing it fires the close callback. A type 9 track with the slot type is sent
     * either way, then the show callback. A click callback follows only for GatTip nodes in
     * single-node flows.
     */
    private void createWebView(final TimeNode timeNode, final ILocationModel mModel, final String url, final String slotType) {
        if (mModel != null && mModel.isTomyapp()) {
            if (mBuilder != null) {
                mBuilder.dismiss();
                mBuilder = null;
            }
            mBuilder = WebViewDialog.getInstance(mContext);
            mBuilder.loadUrl(url);
            mBuilder.withDuration(100).withEffect(Effectstype.Flipv).show();
            mBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onWidgetClose(mModel, createWidgetInfo(timeNode, WidgetInfo.WidgetType.INFO, url));
                }
            });
        }
        TrackUtil.track(mContext, timeNode, String.valueOf(9), slotType);
        if (mModel == null) {
            return;
        }
        if (timeNode == null) {
            // A null node still produces a show callback, using the last push id from
            // createWidgetInfo.
            onWidgetShow(mModel, createWidgetInfo(null, WidgetInfo.WidgetType.INFO, url));
            return;
        }
        onWidgetShow(mModel, createWidgetInfo(timeNode, WidgetInfo.WidgetType.INFO, url));
        if (mModel.getWidgetClickListener() == null) {
            return;
        }
        NewFlowNode node = timeNode.getNode();
        if (node == null) {
            return;
        }
        Tree tree = node.getTree();
        if (tree == null) {
            return;
        }
        String typeName = tree.getNode();
        NewFlowData orderFlowData = timeNode.getOrderFlowData();
        if (orderFlowData == null) {
            return;
        }
        int size = orderFlowData.getNodes().size();
        if (TextUtils.equals(typeName, "GatTip") && size == 1) {
            onWidgetClick(mModel, createWidgetInfo(timeNode, WidgetInfo.WidgetType.TAG, null));
        }
    }

    /**
     * Follows the clicked slot to the next node of the same flow and shows it as a new TimeNode.
     * The new node shares the flow data and ssid; its parent id is the current node's flow id and
     * its port id is mToPortId, which the click handler passes as null. Nothing is reported when
     * the slot leads nowhere.
     */
    private void skipNode(TimeNode mTimeNode, ILocationModel model, String slotId, String mToPortId) {
        String toPortId = getToPortId(mTimeNode, slotId);
        if (TextUtils.isEmpty(toPortId)) {
            return;
        }
        NewFlowNode newFlowNode = getNextPortFlowNode(mTimeNode, toPortId);
        if (newFlowNode == null) return;
        onWidgetClick(model, createWidgetInfo(mTimeNode, WidgetInfo.WidgetType.TAG, null));
        // The new node goes into none of the lists, so position scans never remove it; it goes
        // away through a click on its own slots.
        TimeNode timeNode = new TimeNode();
        TrackUtil.track(mContext, mTimeNode, String.valueOf(9), null);
        timeNode.setNode(newFlowNode);
        timeNode.setOrderFlowData(mTimeNode.getOrderFlowData());
        timeNode.setSsid(mTimeNode.getSsid());
        timeNode.setPcId(mTimeNode.getNode().getFlowNode().get_id());
        timeNode.setPtId(mToPortId);
        addWhichView(timeNode);
    }

    /**
     * Called from several load callbacks, possibly many times; it reuses a single helper and
     * replaces its listener each time. synchronized keeps concurrent callers from creating two
     * helpers.
     */
    synchronized void startTimeLooper(OnCurrentListener mCurrentListener) {
        if (mVideoPositionHelper == null) {
            mVideoPositionHelper = new VideoPositionHelper();
        }
        mVideoPositionHelper.setCurrentListener(mCurrentListener);
        mVideoPositionHelper.start();
    }

    void cancelTimeLooper() {
        if (mVideoPositionHelper != null)
            mVideoPositionHelper.cancel();
    }

    void destroyTimeLooper() {
        if (mVideoPositionHelper != null)
            mVideoPositionHelper.destroy();
    }

    /**
     * The three notifiers below do nothing when the model or the matching listener is missing.
     */
    private void onWidgetClick(ILocationModel mModel, WidgetInfo info) {
        if (mModel == null) return;
        IWidgetClickListener widgetClickListener = mModel.getWidgetClickListener();
        if (widgetClickListener == null) return;
        widgetClickListener.onClick(info);

    }

    private void onWidgetShow(ILocationModel mModel, WidgetInfo info) {
        if (mModel == null) return;
        IWidgetShowListener widgetShowListener = mModel.getWidgetShowListener();
        if (widgetShowListener == null) return;
        widgetShowListener.onShow(info);

    }


    protected void onWidgetClose(ILocationModel mModel, WidgetInfo info) {
        if (mModel == null) return;
        IWidgetCloseListener widgetCloseListener = mModel.getWidgetCloseListener();
        if (widgetCloseListener == null) return;
        widgetCloseListener.onClose(info);
    }

    /**
     * Builds the widget info for callbacks. The ad id is the flow id, and the resource id is the
     * node id, falling back to the flow node's _id. A null type is derived from the tree's node
     * name: "Vote" gives VOTE, and an unlisted name gives TAG. With no node, both ids come from
     * the last shown push.
     */
    protected WidgetInfo createWidgetInfo(TimeNode mTimeNode, WidgetInfo.WidgetType type, String url) {
        String resourceId = null;
        String id = null;
        if (mTimeNode != null) {
            NewFlowNode mNode = mTimeNode.getNode();
            NewFlowData orderFlowData = mTimeNode.getOrderFlowData();
            resourceId = mTimeNode.getId();
            if (orderFlowData != null) {
                id = orderFlowData.getId();
            }
            if (mNode != null) {
                if (TextUtils.isEmpty(resourceId)) {
                    FlowNode flowNode = mNode.getFlowNode();
                    if (flowNode != null) {
                        resourceId = flowNode.get_id();
                    }
                }
                if (type == null) {
                    Tree tree = mNode.getTree();
                    if (tree != null) {
                        String type1 = tree.getNode();
                        if (!TextUtils.isEmpty(type1)) {
                            switch (type1) {
                                case "BasicWiki":
                                    type = WidgetInfo.WidgetType.BASICWIKI;
                                    break;
                                case "BasicMix":
                                    type = WidgetInfo.WidgetType.BASICMIX;
                                    break;
                                case "AdInfo":
                                    type = WidgetInfo.WidgetType.ADINFO;
                                    break;
                                case "Vote":
                                    type = WidgetInfo.WidgetType.VOTE;
                                    break;
                                case "CouponGift":
                                    type = WidgetInfo.WidgetType.COUPONGIFT;
                                    break;
                                case "CodeGift":
                                    type = WidgetInfo.WidgetType.CODEGIFT;
                                    break;
                                case "AdGift":
                                    type = WidgetInfo.WidgetType.ADGIFT;
                                    break;
                                case "Bubble":
                                    type = WidgetInfo.WidgetType.BUBBLE;
                                    break;
                                case "CardGame":
                                    type = WidgetInfo.WidgetType.CARDGAME;
                                    break;
                                case "EasyShop":
                                    type = WidgetInfo.WidgetType.EASYSHOP;
                                    break;
                                case "LotteryTip":
                                    type = WidgetInfo.WidgetType.LOTTERY;
                                    break;
                                default:
                                    type = WidgetInfo.WidgetType.TAG;
                                    break;
                            }
                        }
                    }
                }
            }

        } else {
            id = mCurNewId;
            resourceId = mCurNewId;
        }
        return createWidgetInfoByNode(id, resourceId, url, type, mTimeNode);
    }


    /**
     * Clears popUpFlag only for LotteryTip and EasyShop nodes; every other type, and a node
     * without a tree, is left unchanged.
     */
    private void setTimeNodePopUpFlag(TimeNode mTimeNode) {
        if (mTimeNode == null) {
            return;
        }
        NewFlowNode mNode = mTimeNode.getNode();
        if (mNode == null) {
            return;
        }
        Tree tree = mNode.getTree();
        if (tree == null) {
            return;
        }
        String mNodeType = tree.getNode();
        if (TextUtils.isEmpty(mNodeType)) {
            return;
        }
        switch (mNodeType) {
            case "LotteryTip":
                mTimeNode.setPopUpFlag(false);
                break;
            case "EasyShop":
                mTimeNode.setPopUpFlag(false);
                break;
        }

    }

    /**
     * Subclass hook; the default ignores mTimeNode and builds the info from the ids, URL and type
     * alone.
     */
    protected WidgetInfo createWidgetInfoByNode(String flowId, String resourceId, String url, WidgetInfo.WidgetType type, TimeNode mTimeNode) {
        return new WidgetInfo.Builder().setAdId(flowId).setResourceId(resourceId).setUrl(url).setWidgetType(type).build();
    }

    /**
     * Fallback flow request for when the config has no videoDataUrl; its result is handled exactly
     * like the video data response.
     */
    private void requestFlowMethod() {
        FlowDataPresenter mFlowDataPresenter = new FlowDataPresenter(mContext, mLocationModel);
        mFlowDataPresenter.connect();
        mFlowDataPresenter.setOnSuccessListener(new LoadSuccessListener<String>() {
            @Override
            public void loadSuccess(String result) {
                loadVideoDataSuccess(result);
            }
        });
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a stopped presenter
     * alive; messages arriving after it is collected are dropped.
     */
    private static class VideoOsHander extends Handler {

        private final WeakReference<LocationPresenter> ref;

        public VideoOsHander(LocationPresenter mVenvyVideoOsPresenter) {
            ref = new WeakReference<LocationPresenter>(mVenvyVideoOsPresenter);
        }

        /**
         * Malformed MQTT JSON is caught by the inner try; any other failure is logged and reported
         * through the Platform.
         */
        @Override
        public void handleMessage(final Message msg) {
            LocationPresenter mVenvyVideoOsPresenter = ref.get();
            if (mVenvyVideoOsPresenter == null) {
                return;
            }
            try {
                if (mVenvyVideoOsPresenter.mContext == null) {
                    return;
                }
                switch (msg.what) {
                    case MESSAGE_MQTT_GET:
                        String msgData = (String) msg.obj;
                        if (TextUtils.isEmpty(msgData)) {
                            return;
                        }
                        JSONObject json;
                        try {
                            json = new JSONObject(msgData);
                            String type = json.optString("type");
                            if (TextUtils.isEmpty(type)) {
                                return;
                            }
                            ReportUtil.reportManual(mVenvyVideoOsPresenter, "The interactive layer videoos  the mqtt tag: " + type);
                            switch (type) {
                                case MQTT_TAG_SHOW_FLOW:
                                    mVenvyVideoOsPresenter.loadFlowMqttSuccess(mVenvyVideoOsPresenter.mContext, msgData);
                                    break;
                                // A flow not in the MQTT map may be a media clip: matching clip
                                // nodes are marked offline instead of removed.
                                case MQTT_TAG_HIDE_FLOW:
                                    JSONObject mNewFlowJson = json.optJSONObject("msg");
                                    String mFlowId = mNewFlowJson.optString("flowId");
                                    if (!TextUtils.isEmpty(mFlowId)) {
                                        TimeNode mTimeNode = mVenvyVideoOsPresenter.mMqttTimeNodes.get(mFlowId);
                                        if (mTimeNode == null) {
                                            for (TimeNode mMediaTimeNode : mVenvyVideoOsPresenter.mediaTimeNode) {
                                                if (TextUtils.equals(mMediaTimeNode.getOrderFlowData().getId(), mFlowId)) {
                                                    mMediaTimeNode.setOffline(true);
                                                }
                                            }
                                            return;
                                        }
                                        // Setting the flag before the delete makes deleteTagView
                                        // report a not-clicked close.
                                        mTimeNode.setPopUpFlag(true);
                                        mVenvyVideoOsPresenter.deleteMqttNodeView(mTimeNode);
                                        mVenvyVideoOsPresenter.mMqttTimeNodes.remove(mFlowId);
                                    }
                                    break;
                                case MQTT_TAG_SHOW_PUSH:
                                    mVenvyVideoOsPresenter.loadPushMqttSuccess(mVenvyVideoOsPresenter.mContext, msgData);
                                    break;
                                // hasClick true removes the push whatever its window's delete
                                // state.
                                case MQTT_TAG_HIDE_PUSH:
                                    json = new JSONObject(msgData);
                                    JSONObject mPushJson = json.optJSONObject("msg");
                                    String mPushId = mPushJson.optString("pushId");
                                    mVenvyVideoOsPresenter.deletePush(mPushId, true, false);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // The bundle comes from the summary detail request sent in startSummaryAd.
                    case NET_SUCCESS_SUMMARY_DETAIL:
                        mVenvyVideoOsPresenter.loadSummaryData(msg.getData());
                        break;
                }
            } catch (Exception e) {
                VenvyLog.e("handler error: ", e);
                if (mPlatFrom != null && mVenvyVideoOsPresenter != null) {
                    mPlatFrom.getReport().report(mVenvyVideoOsPresenter.getClass().getName(), e);
                }
            }

        }

    }
}
