/*
 * Parses a paged anchor list from JSON text. The "_id", page number "pn", page size "ps" and total
 * "count" go onto an AnchorBean, and the "result" array goes to ParseAnchorResultUtil. Invalid
 * text leaves the bean empty rather than throwing.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.AnchorBean;
import cn.com.venvy.common.interf.IParseJson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseAnchorUtil implements IParseJson<AnchorBean, String> {
    @Override
    public AnchorBean parseData(String jsonStr) {
        AnchorBean anchorBean = new AnchorBean();
        try {
            JSONObject json = new JSONObject(jsonStr);
            anchorBean.setId(json.optString("_id"));
            anchorBean.setPageNum(json.optInt("pn"));
            anchorBean.setPageSize(json.optInt("ps"));
            anchorBean.setTotalNum(json.optInt("count"));
            JSONArray result = json.optJSONArray("result");
            anchorBean.setResult(new ParseAnchorResultUtil().parseData(result));
        } catch (Exception e) {
        }
        return anchorBean;
    }
}
