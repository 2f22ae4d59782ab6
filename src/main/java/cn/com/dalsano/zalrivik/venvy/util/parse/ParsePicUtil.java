package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.venvy.common.interf.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The picture addresses of a shop ball, whose "pic" is an array.
 */
public class ParsePicUtil implements IParseJson<List<String>, JSONArray> {
    @Override
    public List<String> parseData(JSONArray jPics) {
        List<String> pics = new ArrayList<>();
        if (jPics != null) {
            for (int i = 0; i < jPics.length(); i++) {
                pics.add(jPics.optString(i));
            }
        }
        return pics;
    }
}
