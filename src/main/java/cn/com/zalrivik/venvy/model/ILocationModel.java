/*
 * Stores one session's settings as private fields with plain getters and setters and no other
 * logic: each setter keeps its argument as given, so null or empty values pass through, and unset
 * ints read 0, booleans false and references null. Values from the host and from the config answer
 * sit side by side, and no setter updates any field but its own, so the caller must set related
 * fields together. Several fields have only a setter, and two have only a getter.
 */
package cn.com.zalrivik.venvy.model;

import cn.com.venvy.common.interf.IWidgetClickListener;
import cn.com.venvy.common.interf.IWidgetCloseListener;
import cn.com.venvy.common.interf.IWidgetShowListener;
import cn.com.zalrivik.venvy.listener.IMediaControlListener;
import cn.com.zalrivik.venvy.listener.OnCloudWindowShowListener;
import cn.com.zalrivik.venvy.listener.OnCurrentListener;
import cn.com.zalrivik.venvy.listener.OnOutsideLinkClickListener;
import cn.com.zalrivik.venvy.listener.OnTagClickListener;
import cn.com.zalrivik.venvy.listener.OnTagShowListener;

/**
 * The state of one video's overlay session: the host's key and device, the video and screen sizes,
 * the host listeners, and what the config answer set (ids, urls, window and link flags).
 */
public class ILocationModel {
    private String language;
    private String clientId;
    private String userAgent;
    private String identity;
    /**
     * key and keyBase64 are stored apart: setKey leaves keyBase64 as it was, so a caller changing
     * the key must set both or the two disagree.
     */
    private String key;
    private String keyBase64;
    private String packageName;
    private int videoType;
    /**
     * Both video sizes read 0 until set; as ints, 1920 / 1080 gives 1, so an aspect ratio needs
     * floating point, and an unset height of 0 makes int division throw ArithmeticException.
     */
    private int videoWidth;
    private int videoHight;
    /**
     * A String kept beside the int sizes; nothing here derives it from them or checks that it
     * matches them.
     */
    private String resolution;
    /**
     * Screen sizes are not read from the device here; they stay 0 until a caller sets them.
     */
    private int screenWidth;
    private int screenHight;
    /**
     * blackWidth and blackHight are set by callers as plain ints; this class does not compute them
     * from the video or screen sizes.
     */
    private int blackWidth;
    private int blackHight;
    /**
     * Like key and keyBase64, videoPath and videoBase64Path are independent, and only
     * videoBase64Path has a getter.
     */
    private String videoPath;
    private String videoBase64Path;
    private String videoTitle;
    /**
     * IMediaControlListener extends OnCurrentListener, yet the two are separate fields: setting
     * mediaControlListener does not fill currentListener, so a caller that reads the position
     * through either getter must set each one.
     */
    private OnCurrentListener currentListener;
    private IMediaControlListener mediaControlListener;
    /**
     * OnOutsideLinkClickListener, OnTagShowListener, OnTagClickListener and
     * OnCloudWindowShowListener declare no methods, and this class has setters but no getters for
     * them, so it only holds the references.
     */
    private OnOutsideLinkClickListener outsideLinkClickListener;
    private OnTagShowListener tagShowListener;
    private OnTagClickListener tagClickListener;
    /**
     * The three widget listeners are null until set; each getter returns the stored reference as
     * it is, so callers check for null before calling it.
     */
    private IWidgetShowListener widgetShowListener;
    private IWidgetClickListener widgetClickListener;
    private IWidgetCloseListener widgetCloseListener;
    private OnCloudWindowShowListener cloudWindowShowListener;
    /**
     * Defaults to false and is set on its own; it is not derived from videoId or videoDataUrl.
     */
    private boolean hasVideoData;
    /**
     * The ids read null until set; their setters accept null and empty strings alike.
     */
    private String videoId;
    private String appStoreToken;
    private String channelId;
    private String projectId;
    /**
     * Both urls are stored as given, with no check of their form, so an empty string here reaches
     * whatever request is built from it.
     */
    private String videoDataUrl;
    private String configCdnUrl;
    /**
     * needShowWindow and tomyapp start false and change only through their setters.
     */
    private boolean needShowWindow;
    private boolean tomyapp;
    /**
     * Kept apart from clientId; setting one never changes the other.
     */
    private String mqttClientId;
    private String categoryId;
    private boolean accurate;

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyBase64() {
        return keyBase64;
    }

    public void setKeyBase64(String keyBase64) {
        this.keyBase64 = keyBase64;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHight() {
        return videoHight;
    }

    public void setVideoHight(int videoHight) {
        this.videoHight = videoHight;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHight() {
        return screenHight;
    }

    public void setScreenHight(int screenHight) {
        this.screenHight = screenHight;
    }

    public int getBlackWidth() {
        return blackWidth;
    }

    public void setBlackWidth(int blackWidth) {
        this.blackWidth = blackWidth;
    }

    public int getBlackHight() {
        return blackHight;
    }

    public void setBlackHight(int blackHight) {
        this.blackHight = blackHight;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoBase64Path() {
        return videoBase64Path;
    }

    public void setVideoBase64Path(String videoBase64Path) {
        this.videoBase64Path = videoBase64Path;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public OnCurrentListener getCurrentListener() {
        return currentListener;
    }

    public void setCurrentListener(OnCurrentListener currentListener) {
        this.currentListener = currentListener;
    }

    public IMediaControlListener getMediaControlListener() {
        return mediaControlListener;
    }

    public void setMediaControlListener(IMediaControlListener mediaControlListener) {
        this.mediaControlListener = mediaControlListener;
    }

    public void setOutsideLinkClickListener(OnOutsideLinkClickListener outsideLinkClickListener) {
        this.outsideLinkClickListener = outsideLinkClickListener;
    }

    public void setTagShowListener(OnTagShowListener tagShowListener) {
        this.tagShowListener = tagShowListener;
    }

    public void setTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public IWidgetShowListener getWidgetShowListener() {
        return widgetShowListener;
    }

    public void setWidgetShowListener(IWidgetShowListener widgetShowListener) {
        this.widgetShowListener = widgetShowListener;
    }

    public IWidgetClickListener getWidgetClickListener() {
        return widgetClickListener;
    }

    public void setWidgetClickListener(IWidgetClickListener widgetClickListener) {
        this.widgetClickListener = widgetClickListener;
    }

    public IWidgetCloseListener getWidgetCloseListener() {
        return widgetCloseListener;
    }

    public void setWidgetCloseListener(IWidgetCloseListener widgetCloseListener) {
        this.widgetCloseListener = widgetCloseListener;
    }

    public void setCloudWindowShowListener(OnCloudWindowShowListener cloudWindowShowListener) {
        this.cloudWindowShowListener = cloudWindowShowListener;
    }

    public boolean isHasVideoData() {
        return hasVideoData;
    }

    public void setHasVideoData(boolean hasVideoData) {
        this.hasVideoData = hasVideoData;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setAppStoreToken(String appStoreToken) {
        this.appStoreToken = appStoreToken;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getVideoDataUrl() {
        return videoDataUrl;
    }

    public void setVideoDataUrl(String videoDataUrl) {
        this.videoDataUrl = videoDataUrl;
    }

    public String getConfigCdnUrl() {
        return configCdnUrl;
    }

    public void setConfigCdnUrl(String configCdnUrl) {
        this.configCdnUrl = configCdnUrl;
    }

    public boolean isNeedShowWindow() {
        return needShowWindow;
    }

    public void setNeedShowWindow(boolean needShowWindow) {
        this.needShowWindow = needShowWindow;
    }

    public boolean isTomyapp() {
        return tomyapp;
    }

    public void setTomyapp(boolean tomyapp) {
        this.tomyapp = tomyapp;
    }

    public String getMqttClientId() {
        return mqttClientId;
    }

    public void setMqttClientId(String mqttClientId) {
        this.mqttClientId = mqttClientId;
    }

    /**
     * The video's category; no host call sets it, so the summary request sends none.
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Whether accurately targeted ("ottToufang") flows are asked for; no host call sets it.
     */
    public boolean isAccurate() {
        return accurate;
    }
}
