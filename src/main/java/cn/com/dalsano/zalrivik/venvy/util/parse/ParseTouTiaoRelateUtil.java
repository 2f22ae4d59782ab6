/*
 * Reads the related items of a news ball into beans, keeping array order.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.TouTiaoRelateBean;
import cn.com.venvy.common.interf.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The related news of a news ball: its "relate" array of {title, pic, url}.
 */
public class ParseTouTiaoRelateUtil implements IParseJson<List<TouTiaoRelateBean>, JSONObject> {
    @Override
    public List<TouTiaoRelateBean> parseData(JSONObject jBall) {
        List<TouTiaoRelateBean> relates = new ArrayList<>();
        // A null ball, or a relate field that is missing or not an array, gives an empty list
        // rather than null.
        JSONArray jRelates = jBall == null ? null : jBall.optJSONArray("relate");
        if (jRelates != null) {
            for (int i = 0; i < jRelates.length(); i++) {
                JSONObject jRelate = jRelates.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (jRelate != null) {
                    TouTiaoRelateBean relate = new TouTiaoRelateBean();
                    // Missing title, pic or url fields are stored as empty strings.
                    relate.setTitle(jRelate.optString("title"));
                    relate.setPic(jRelate.optString("pic"));
                    relate.setUrl(jRelate.optString("url"));
                    relates.add(relate);
                }
            }
        }
        return relates;
    }
}
