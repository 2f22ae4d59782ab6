package cn.com.zalrivik.venvy.constuct;

import org.json.JSONObject;

/**
 * An ad window of the summary: from startTime to endTime (ms) the ad of adId is fetched from the
 * query url. popUpFlag is true while the window waits to be entered.
 */
public class SummaryData {
    private final String startTime;
    private final String endTime;
    private final String query;
    private final String adId;
    private boolean popUpFlag = true;

    public SummaryData(JSONObject json) {
        startTime = json.optString("startTime");
        endTime = json.optString("endTime");
        query = json.optString("query");
        adId = json.optString("adId");
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getQuery() {
        return query;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isPopUpFlag() {
        return popUpFlag;
    }

    public void setPopUpFlag(boolean popUpFlag) {
        this.popUpFlag = popUpFlag;
    }
}
