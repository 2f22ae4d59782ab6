/*
 * Posts one vote to the server. The setters must be called before toVote, which builds the address
 * from the ads flag and tag id and sends the option index, the multiple flag and specifyIdx as
 * form parameters.
 */
package cn.com.dalsano.zalrivik.venvy.util;

import cn.com.dalsano.zalrivik.venvy.controller.BaseLoadController;
import cn.com.dalsano.zalrivik.venvy.url.UrlContent;
import cn.com.venvy.common.http.HttpRequest;

import java.util.HashMap;

/**
 * Sends one vote of a vote panel: to the ads tag's vote address for an ad vote, else to the tag's.
 */
public class VoteUtils extends BaseLoadController {
    private boolean ads;
    private String index;
    private String multiple;
    private int specifyIdx;
    private String tagId;

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public void setSpecifyIdx(int specifyIdx) {
        this.specifyIdx = specifyIdx;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void toVote() {
        // For example, with tag t1 and no ads flag, the address is LIVE_VOTE_OPTION + "t1/" +
        // JOINT_VOTE. A tag id that was never set is joined as the text null.
        String url = (ads ? UrlContent.LIVE_ADS_VOTE_OPTION : UrlContent.LIVE_VOTE_OPTION) + tagId + "/" + UrlContent.JOINT_VOTE;
        HashMap<String, String> params = new HashMap<>();
        params.put(UrlContent.BODY_VOTE_OPTION_INDEX, index);
        params.put(UrlContent.BODY_VOTE_MULTIPLE, multiple);
        // Sent as decimal text, and "0" when never set.
        params.put("specifyIdx", String.valueOf(specifyIdx));
        // No callback is passed, so the caller gets no success or failure from this method.
        loadData(HttpRequest.post(url, params), null);
    }
}
