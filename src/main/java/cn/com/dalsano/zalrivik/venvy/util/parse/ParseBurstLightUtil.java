/*
 * Reads a burst-light mission's settings into a MissionBurstLightBean: progress bar style, burst
 * count, completion picture and its display time. Monitor URLs are taken from the same object by
 * ParseMonitorUtil. The protected constructor limits creation to this package and subclasses.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.MissionBurstLightBean;
import cn.com.venvy.common.interf.IParseJson;

import org.json.JSONObject;

public class ParseBurstLightUtil implements IParseJson<MissionBurstLightBean, JSONObject> {
    private ParseMonitorUtil parseMonitorUtil;

    protected ParseBurstLightUtil() {
        parseMonitorUtil = new ParseMonitorUtil();
    }

    @Override
    public MissionBurstLightBean parseData(JSONObject jBurstLight) {
        MissionBurstLightBean burstLight = new MissionBurstLightBean();
        try {
            // A null object throws here and is caught, returning an empty bean.
            burstLight.setProcessBarStyle(jBurstLight.optInt("processBarStyle"));
            burstLight.setBurstNum(jBurstLight.optInt("burstNum"));
            burstLight.setCompletePic(jBurstLight.optString("completePic"));
            burstLight.setPicDisplayTime(jBurstLight.optInt("picDisplayTime"));
            burstLight.setMonitors(ParseMonitorUtil.parseMonitors(jBurstLight));
        } catch (Exception e) {
        }
        return burstLight;
    }
}
