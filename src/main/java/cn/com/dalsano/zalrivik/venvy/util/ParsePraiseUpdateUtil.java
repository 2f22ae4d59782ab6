/*
 * Parses a praise-mission update message. The "msg" object in the JSON text gives an id and a
 * "praiseOption" array, and that array is handed to ParsePraiseNumUtil for the per-option counts.
 * Errors are caught at each level, so the caller always gets a bean back.
 */
package cn.com.dalsano.zalrivik.venvy.util;

import cn.com.dalsano.zalrivik.venvy.domain.PraiseMissionUpdateBean;
import cn.com.dalsano.zalrivik.venvy.domain.PraiseMissionUpdateMsgBean;

import org.json.JSONObject;

public class ParsePraiseUpdateUtil {
    public PraiseMissionUpdateBean parseJson(String json) {
        PraiseMissionUpdateBean praiseMissionUpdateBean = new PraiseMissionUpdateBean();
        try {
            // Text that is not a JSON object ends parsing here, leaving msg unset on the returned
            // bean.
            JSONObject jsonObject = new JSONObject(json);
            JSONObject msg = jsonObject.optJSONObject("msg");
            praiseMissionUpdateBean.setMsg(parsePraiseMissionUpdateMsgBean(msg));
        } catch (Exception e) {
        }
        return praiseMissionUpdateBean;
    }

    private PraiseMissionUpdateMsgBean parsePraiseMissionUpdateMsgBean(JSONObject msg) {
        PraiseMissionUpdateMsgBean msgBean = new PraiseMissionUpdateMsgBean();
        try {
            ParsePraiseNumUtil parsePraiseNum = new ParsePraiseNumUtil();
            // With no "msg" object this read throws and is caught, so an empty message bean is
            // still set on the result.
            msgBean.setId(msg.optString("_id"));
            // A missing "praiseOption" array gives an empty list.
            msgBean.setPraiseOption(parsePraiseNum.parseList(msg.optJSONArray("praiseOption")));
        } catch (Exception e) {
        }
        return msgBean;
    }
}
