/*
 * Turns a vote's option array into beans in array order, giving each its index among the kept
 * options.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.QoptionsBean;
import cn.com.venvy.common.interf.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The options of a vote [{_id, title, pic, count}]; entries that are not objects are skipped.
 */
public class ParseQoptionsUtil implements IParseJson<List<QoptionsBean>, JSONArray> {
    @Override
    public List<QoptionsBean> parseData(JSONArray jOptions) {
        List<QoptionsBean> options = new ArrayList<>();
        // A null array gives an empty list.
        if (jOptions != null) {
            for (int i = 0; i < jOptions.length(); i++) {
                JSONObject jOption = jOptions.optJSONObject(i);
                if (jOption != null) {
                    QoptionsBean option = new QoptionsBean();
                    option.setId(jOption.optString("_id"));
                    option.setTitle(jOption.optString("title"));
                    option.setPic(jOption.optString("pic"));
                    option.setCount(jOption.optInt("count"));
                    // pos counts only kept entries, so [{_id:a}, 5, {_id:b}] gives a at 0 and b at
                    // 1, not 2. A missing count reads as 0.
                    option.setPos(options.size());
                    options.add(option);
                }
            }
        }
        return options;
    }
}
