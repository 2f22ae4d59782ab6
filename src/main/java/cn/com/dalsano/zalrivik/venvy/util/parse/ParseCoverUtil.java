/*
 * Keeps only the image covers from a JSON array: each entry is parsed into a Cover, and the entry
 * is added when its "fileType" is exactly "image".
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import android.text.TextUtils;

import cn.com.dalsano.zalrivik.venvy.domain.manguo.Cover;
import cn.com.venvy.common.interf.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseCoverUtil implements IParseJson<List<Cover>, JSONArray> {
    private Cover parseCover(JSONObject jCover) {
        Cover cover = new Cover();
        try {
            cover.setFileType(jCover.optString("fileType"));
            cover.setSrc(jCover.optString("src"));
        } catch (Exception e) {
        }
        return cover;
    }

    @Override
    public List<Cover> parseData(JSONArray jocovers) {
        List<Cover> covers = new ArrayList<>();
        if (jocovers != null && (jocovers.length() > 0)) {
            int length = jocovers.length();
            for (int i = 0; i < length; i++) {
                JSONObject jcover = jocovers.optJSONObject(i);
                // The entry is parsed once to test its type and again for the object that is
                // added, so the list holds a fresh Cover. For
                // [{"fileType":"image"},{"fileType":"video"}] the result has one element.
                Cover cover = parseCover(jcover);
                String fileType = cover.getFileType();
                // A missing type reads as "", and a non-object entry leaves the type unset;
                // isEmpty covers both cases, so such entries are skipped.
                if (!TextUtils.isEmpty(fileType) && fileType.equals("image")) {
                    covers.add(parseCover(jcover));
                }
            }
        }
        return covers;
    }
}
