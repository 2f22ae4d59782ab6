/*
 * Holds one ad or ball entry as plain values. Each setter stores its argument as given, with no
 * check or copy, and each getter returns the stored value. Fields never set keep Java's defaults,
 * so String, list and object fields read as null and numbers and flags as zero or false. The class
 * has no equals or hashCode of its own, so two beans with equal values still compare as different
 * objects.
 */
package cn.com.dalsano.zalrivik.venvy.domain;

import cn.com.dalsano.zalrivik.venvy.domain.manguo.MobileSideBar;

import java.util.List;

/**
 * An ad or "ball" of a live message, as ParseAdsBallUtil reads it.
 */
public class AdsOrBallBean {
    /**
     * Null until setId is called, so getId can return null.
     */
    private String id;
    private String title;
    private String titlePic;
    private String user;
    private String platformId;
    private String v;
    private String t;
    /**
     * Reads false until setDisplayCountDown is called, so a bean whose source never set it reads
     * the same as one set to false.
     */
    private boolean displayCountDown;
    /**
     * Null until set; getCountDownText passes the null on.
     */
    private String countDownText;
    private boolean banned;
    private boolean deleted;
    private String votePic;
    private String created;
    /**
     * Any int is accepted, negative ones too, and it reads 0 until set.
     */
    private int specifyIdx;
    private String pic;
    private int ex;
    private int totalEx;
    private boolean allowCLose;
    private int screenType;
    /**
     * No unit or range is applied, so a value of 0 reads the same whether it was set to 0 or never
     * set.
     */
    private int closeTime;
    /**
     * A long, so it can hold values beyond the int range.
     */
    private long validPeriod;
    private boolean usePlayerVolume;
    /**
     * Stored as given, without clamping to any range; 0.0 until set.
     */
    private double volume;
    private String mobileUrl;
    private String modified;
    private String operator;
    private String bannedTime;
    private String bannedMsg;
    private boolean showSideButton;
    private String sideContent;
    private String sideTitle;
    private String sidePic;
    private String url;
    private String picCloud;
    private int style;
    private int display;
    private int x;
    private int y;
    private int mobileLinkOption;
    /**
     * A nested object held by reference; null until set.
     */
    private MobileSideBar mobileSideBar;
    private int width;
    private int height;
    private boolean piP;
    private String platformGoodsId;
    private boolean voteRepeat;
    private int upPlace;
    /**
     * Reads 0 until setMultiple is called.
     */
    private int multiple;
    private int qoptionsType;
    private String newsPic;
    private String briefContent;
    private String origin;
    private String newsDate;
    /**
     * Each list field keeps the caller's own list, so later changes to that list show through this
     * bean, and a null argument leaves the field null.
     */
    private List<TouTiaoRelateBean> touTiaoRelate;
    private List<String> textList;
    private List<BtnBean> btn;
    private List<DescBean> desc;
    private List<String> picShop;
    /**
     * Read back by getQoption.
     */
    private List<QoptionsBean> qoption;
    private List<WedgeBean> videos;
    private List<MonitorBean> monitors;
    /**
     * Shares its element type with monitors, but is a separate field; setting one leaves the
     * others as they were.
     */
    private List<MonitorBean> votePicMonitorUrl;
    private List<MonitorBean> openWalletMonitor;
    /**
     * These three fields are independent, though one CodePageBean passed to two of their setters
     * would be the same object in both.
     */
    private CodePageBean qrCodePage;
    private CodePageBean promoCodePage;
    private CodePageBean passwordPage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitlePic(String titlePic) {
        this.titlePic = titlePic;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setT(String t) {
        this.t = t;
    }

    public boolean isDisplayCountDown() {
        return displayCountDown;
    }

    public void setDisplayCountDown(boolean displayCountDown) {
        this.displayCountDown = displayCountDown;
    }

    public String getCountDownText() {
        return countDownText;
    }

    public void setCountDownText(String countDownText) {
        this.countDownText = countDownText;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getVotePic() {
        return votePic;
    }

    public void setVotePic(String votePic) {
        this.votePic = votePic;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getSpecifyIdx() {
        return specifyIdx;
    }

    public void setSpecifyIdx(int specifyIdx) {
        this.specifyIdx = specifyIdx;
    }

    /**
     * Null until setPic is called.
     */
    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setEx(int ex) {
        this.ex = ex;
    }

    public void setTotalEx(int totalEx) {
        this.totalEx = totalEx;
    }

    public void setAllowCLose(boolean allowCLose) {
        this.allowCLose = allowCLose;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public void setValidPeriod(long validPeriod) {
        this.validPeriod = validPeriod;
    }

    public void setUsePlayerVolume(boolean usePlayerVolume) {
        this.usePlayerVolume = usePlayerVolume;
    }

    /**
     * Returns 0.0 when setVolume was never called.
     */
    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setBannedTime(String bannedTime) {
        this.bannedTime = bannedTime;
    }

    public void setBannedMsg(String bannedMsg) {
        this.bannedMsg = bannedMsg;
    }

    public void setShowSideButton(boolean showSideButton) {
        this.showSideButton = showSideButton;
    }

    public void setSideContent(String sideContent) {
        this.sideContent = sideContent;
    }

    public void setSideTitle(String sideTitle) {
        this.sideTitle = sideTitle;
    }

    public void setSidePic(String sidePic) {
        this.sidePic = sidePic;
    }

    /**
     * Null until setUrl is called.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPicCloud(String picCloud) {
        this.picCloud = picCloud;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setMobileLinkOption(int mobileLinkOption) {
        this.mobileLinkOption = mobileLinkOption;
    }

    public void setMobileSideBar(MobileSideBar mobileSideBar) {
        this.mobileSideBar = mobileSideBar;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPiP(boolean piP) {
        this.piP = piP;
    }

    public void setPlatformGoodsId(String platformGoodsId) {
        this.platformGoodsId = platformGoodsId;
    }

    public void setVoteRepeat(boolean voteRepeat) {
        this.voteRepeat = voteRepeat;
    }

    public void setUpPlace(int upPlace) {
        this.upPlace = upPlace;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setQoptionsType(int qoptionsType) {
        this.qoptionsType = qoptionsType;
    }

    public void setNewsPic(String newsPic) {
        this.newsPic = newsPic;
    }

    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public void setTouTiaoRelate(List<TouTiaoRelateBean> touTiaoRelate) {
        this.touTiaoRelate = touTiaoRelate;
    }

    public void setTextList(List<String> textList) {
        this.textList = textList;
    }

    public void setBtn(List<BtnBean> btn) {
        this.btn = btn;
    }

    public void setDesc(List<DescBean> desc) {
        this.desc = desc;
    }

    public void setPicShop(List<String> picShop) {
        this.picShop = picShop;
    }

    public List<QoptionsBean> getQoption() {
        // Returns the stored list itself, so a caller that changes it changes this bean's qoption
        // too.
        return qoption;
    }

    public void setQoption(List<QoptionsBean> qoption) {
        this.qoption = qoption;
    }

    public void setVideos(List<WedgeBean> videos) {
        this.videos = videos;
    }

    public List<MonitorBean> getMonitors() {
        // Also the stored list itself, or null when setMonitors was never called or was given
        // null.
        return monitors;
    }

    public void setMonitors(List<MonitorBean> monitors) {
        this.monitors = monitors;
    }

    public List<MonitorBean> getVotePicMonitorUrl() {
        // Like getMonitors, returns the stored reference or null.
        return votePicMonitorUrl;
    }

    public void setVotePicMonitorUrl(List<MonitorBean> votePicMonitorUrl) {
        this.votePicMonitorUrl = votePicMonitorUrl;
    }

    public void setOpenWalletMonitor(List<MonitorBean> openWalletMonitor) {
        this.openWalletMonitor = openWalletMonitor;
    }

    public void setQrCodePage(CodePageBean qrCodePage) {
        this.qrCodePage = qrCodePage;
    }

    public void setPromoCodePage(CodePageBean promoCodePage) {
        this.promoCodePage = promoCodePage;
    }

    public void setPasswordPage(CodePageBean passwordPage) {
        // As with every setter here, a null argument is stored as well.
        this.passwordPage = passwordPage;
    }
}
