/*
 * Turns a JSON array of interval targets into MissionIntervalCompleteBean objects, each with a
 * completion count, whether it is bound to an ads tag, and that tag. The array must be non-null:
 * parseData has no guard, so a null array throws to the caller, while element errors are caught.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.MissionIntervalCompleteBean;
import cn.com.venvy.common.interf.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseIntervalCompleteUtil implements IParseJson<List<MissionIntervalCompleteBean>, JSONArray> {
    protected ParseIntervalCompleteUtil() {
    }

    @Override
    public List<MissionIntervalCompleteBean> parseData(JSONArray jtargets) {
        List<MissionIntervalCompleteBean> targetList = new ArrayList<>();
        int length = jtargets.length();
        for (int i = 0; i < length; i++) {
            JSONObject jtarget = jtargets.optJSONObject(i);
            // A slot that is not an object still adds a bean, left unset after the caught
            // exception, so there is one bean per slot.
            targetList.add(parseInterval(jtarget));
        }
        return targetList;
    }

    private MissionIntervalCompleteBean parseInterval(JSONObject jtarget) {
        MissionIntervalCompleteBean target = new MissionIntervalCompleteBean();
        try {
            target.setCompleteNum(jtarget.optInt("completeNum"));
            target.setBindAdsTag(jtarget.optBoolean("isBindAdsTag"));
            target.setAdsTag(jtarget.optString("adsTag"));
        } catch (Exception e) {
        }
        return target;
    }
}
