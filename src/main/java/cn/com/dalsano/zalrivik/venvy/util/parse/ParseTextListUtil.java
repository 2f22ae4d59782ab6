package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.DescBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseTextListUtil {
    /**
     * The lines of a text list ["...", ...]; an absent list gives an empty one.
     */
    public static List<String> parseTextLists(JSONArray jTexts) {
        return new ParsePicUtil().parseData(jTexts);
    }

    /**
     * The description lines [{content}, ...]; an absent list gives an empty one.
     */
    public static List<DescBean> parseDesc(JSONArray jDescs) {
        List<DescBean> descs = new ArrayList<>();
        if (jDescs != null) {
            for (int i = 0; i < jDescs.length(); i++) {
                JSONObject jDesc = jDescs.optJSONObject(i);
                DescBean desc = new DescBean();
                desc.setContent(jDesc == null ? jDescs.optString(i) : jDesc.optString("content"));
                descs.add(desc);
            }
        }
        return descs;
    }
}
