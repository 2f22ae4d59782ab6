/*
 * Maps one ad or ball JSON object onto an AdsOrBallBean. Scalar fields are copied with the opt
 * getters, and nested arrays and objects are delegated to the other parsers in this package. A
 * null object yields an empty bean. All reads share one try block, so an exception from any setter
 * or sub-parser stops the rest: fields set before it stay, later ones stay unset, and the bean is
 * still returned.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.AdsOrBallBean;
import cn.com.venvy.common.interf.IParseJson;

import org.json.JSONObject;

public class ParseAdsBallUtil implements IParseJson<AdsOrBallBean, JSONObject> {
    @Override
    public AdsOrBallBean parseData(JSONObject jBroadcaster) {

        AdsOrBallBean ads = new AdsOrBallBean();
        if (jBroadcaster != null) {
            try {
                // Missing keys fall back to the opt defaults: "" for strings, 0 for ints and
                // longs, false for booleans and NaN for volume.
                ads.setId(jBroadcaster.optString("_id"));
                ads.setTitle(jBroadcaster.optString("title"));
                ads.setTitlePic(jBroadcaster.optString("titlePic"));
                ads.setUser(jBroadcaster.optString("user"));
                ads.setPlatformId(jBroadcaster.optString("platformId"));
                ads.setV(jBroadcaster.optString("__v"));
                ads.setT(jBroadcaster.optString("__t"));
                ads.setDisplayCountDown(jBroadcaster.optBoolean("displayCountDown"));
                ads.setCountDownText(jBroadcaster.optString("countDownText"));
                ads.setBanned(jBroadcaster.optBoolean("isBanned"));
                ads.setDeleted(jBroadcaster.optBoolean("isDeleted"));
                ads.setVotePic(jBroadcaster.optString("votePic"));
                ads.setCreated(jBroadcaster.optString("created"));
                ads.setSpecifyIdx(jBroadcaster.optInt("specifyIdx"));
                // "pic" is read three ways: here and in setPicCloud as text, and further down as
                // an array for setPicShop. When it holds a string, the array read gives null; when
                // it holds an array, the text reads get that array's JSON text.
                ads.setPic(jBroadcaster.optString("pic"));
                ads.setEx(jBroadcaster.optInt("ex"));
                ads.setTotalEx(jBroadcaster.optInt("totalEx"));
                ads.setAllowCLose(jBroadcaster.optBoolean("allowClose"));
                ads.setScreenType(jBroadcaster.optInt("screenType"));
                ads.setCloseTime(jBroadcaster.optInt("closeTime"));
                ads.setValidPeriod(jBroadcaster.optLong("validPeriod"));
                ads.setUsePlayerVolume(jBroadcaster.optBoolean("usePlayerVolume"));
                ads.setVolume(jBroadcaster.optDouble("volume"));
                ads.setMobileUrl(jBroadcaster.optString("mobileUrl"));
                ads.setModified(jBroadcaster.optString("modified"));
                ads.setOperator(jBroadcaster.optString("operator"));
                ads.setBannedTime(jBroadcaster.optString("bannedTime"));
                ads.setBannedMsg(jBroadcaster.optString("bannedMsg"));
                ads.setShowSideButton(jBroadcaster.optBoolean("showSideButton"));
                ads.setSideContent(jBroadcaster.optString("sideContent"));
                ads.setSideTitle(jBroadcaster.optString("sideTitle"));
                ads.setSidePic(jBroadcaster.optString("sidePic"));
                ads.setUrl(jBroadcaster.optString("url"));
                ads.setPicCloud(jBroadcaster.optString("pic"));
                ads.setStyle(jBroadcaster.optInt("style"));
                ads.setDisplay(jBroadcaster.optInt("display"));
                ads.setX(jBroadcaster.optInt("x"));
                ads.setY(jBroadcaster.optInt("y"));
                ads.setMobileLinkOption(jBroadcaster.optInt("mobileLinkOption"));
                ads.setMobileSideBar(ParseManguoBeanUtil.parseManguo(jBroadcaster.optJSONObject("mobileSideBar")));
                ads.setWidth(jBroadcaster.optInt("width"));
                ads.setHeight(jBroadcaster.optInt("height"));
                ads.setPiP(jBroadcaster.optBoolean("isPiP"));
                ads.setPlatformGoodsId(jBroadcaster.optString("platformGoodsId"));
                ads.setVoteRepeat(jBroadcaster.optBoolean("voteRepeat"));
                ads.setUpPlace(jBroadcaster.optInt("upPlace"));
                ads.setMultiple(jBroadcaster.optInt("multiple"));
                ads.setQoptionsType(jBroadcaster.optInt("qoptionsType"));
                ads.setNewsPic(jBroadcaster.optString("newsPic"));
                ads.setBriefContent(jBroadcaster.optString("briefContent"));
                ads.setOrigin(jBroadcaster.optString("origin"));
                ads.setNewsDate(jBroadcaster.optString("newsDate"));
                // ParseTouTiaoRelateUtil, and further down ParseAfterOpen, receive the whole
                // object rather than one key, so they pick their own fields from it.
                ads.setTouTiaoRelate(new ParseTouTiaoRelateUtil().parseData(jBroadcaster));
                ads.setTextList(ParseTextListUtil.parseTextLists(jBroadcaster.optJSONArray("textList")));

                ads.setBtn(new ParseBtnUtil().parseData(jBroadcaster.optJSONArray("btn")));

                ads.setDesc(ParseTextListUtil.parseDesc(jBroadcaster.optJSONArray("desc")));
                ads.setPicShop(new ParsePicUtil().parseData(jBroadcaster.optJSONArray("pic")));
                ads.setQoption(new ParseQoptionsUtil().parseData(jBroadcaster.optJSONArray("qoptions")));


                // The bean itself is passed along, already holding every field set above; moving
                // this call earlier would hand ParseWedgeUtil a less complete bean.
                ads.setVideos(ParseWedgeUtil.parseWedges(jBroadcaster.optJSONArray("videoList"), ads));
                ads.setMonitors(ParseMonitorUtil.jsonMonitors(jBroadcaster.optJSONArray("monitorUrl")));
                ads.setVotePicMonitorUrl(ParseMonitorUtil.jsonMonitors(jBroadcaster.optJSONArray("votePicMonitorUrl")));
                ads.setOpenWalletMonitor(new ParseAfterOpen().parseData(jBroadcaster));
                ads.setQrCodePage(new ParseQrCodePageUtil().parseData(jBroadcaster.optJSONObject("qrCodePage")));
                ads.setPromoCodePage(new ParsePromoCodePageUtil().parseData(jBroadcaster.optJSONObject("promoCodePage")));
                ads.setPasswordPage(new ParsePasswordPageUtil().parseData(jBroadcaster.optJSONObject("passwordPage")));
            } catch (Exception e) {
            }
        }
        return ads;
    }

}
