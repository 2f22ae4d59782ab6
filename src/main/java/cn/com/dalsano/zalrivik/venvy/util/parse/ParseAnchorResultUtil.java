/*
 * Turns the anchor array into beans in array order, filling type, style, one picture, the picture
 * list and the description lines. Pictures and descriptions are handed to their own parsers. A
 * null array gives an empty list.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.AnchorResultBean;
import cn.com.venvy.common.interf.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Anchor items [{type, style, pic, pics:[...], desc:[{content}]}]; entries that are not objects
 * are skipped.
 */
public class ParseAnchorResultUtil implements IParseJson<List<AnchorResultBean>, JSONArray> {
    @Override
    public List<AnchorResultBean> parseData(JSONArray jResults) {
        List<AnchorResultBean> results = new ArrayList<>();
        if (jResults != null) {
            for (int i = 0; i < jResults.length(); i++) {
                JSONObject jResult = jResults.optJSONObject(i);
                if (jResult != null) {
                    AnchorResultBean result = new AnchorResultBean();
                    result.setType(jResult.optString("type"));
                    // A missing style reads as 0.
                    result.setStyle(jResult.optInt("style"));
                    result.setPic(jResult.optString("pic"));
                    List<String> pics = new ParsePicUtil().parseData(jResult.optJSONArray("pics"));
                    // ParsePicUtil returns an empty list for an absent array, so pics then becomes
                    // a zero-length array rather than null.
                    result.setPics(pics.toArray(new String[0]));
                    result.setDescList(ParseTextListUtil.parseDesc(jResult.optJSONArray("desc")));
                    results.add(result);
                }
            }
        }
        return results;
    }
}
