/*
 * Builds button beans from JSON. parseData turns an array into a list of BtnBean, one per slot,
 * and parseManguoBtn turns a single object into a Btn for other parsers in this package.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.BtnBean;
import cn.com.dalsano.zalrivik.venvy.domain.manguo.Btn;
import cn.com.venvy.common.interf.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseBtnUtil implements IParseJson<List<BtnBean>, JSONArray> {
    @Override
    public List<BtnBean> parseData(JSONArray jsonArray) {
        List<BtnBean> btns = new ArrayList<>();
        // A null or empty array returns an empty list, never null.
        if (jsonArray != null && (jsonArray.length() > 0)) {
            int length = jsonArray.length();
            for (int x = 0; x < length; x++) {
                // A slot that is not an object gives null, and parseBtn still adds a blank bean
                // for it, so list positions match array indexes.
                JSONObject jBtn = jsonArray.optJSONObject(x);
                btns.add(parseBtn(jBtn));
            }
        }
        return btns;
    }

    private static BtnBean parseBtn(JSONObject jBtn) {
        BtnBean btn = new BtnBean();
        if (jBtn != null) {
            try {
                btn.setId(jBtn.optString("_id"));
                btn.setLabel(jBtn.optString("label"));
                btn.setPic(jBtn.optString("pic"));
                btn.setUrl(jBtn.optString("url"));
            } catch (Exception e) {//不处理
            }
        }
        return btn;
    }

    protected static Btn parseManguoBtn(JSONObject jbtn) {
        Btn btn = new Btn();
        // Unlike parseBtn there is no null check here; a null object throws, the exception is
        // caught, and an empty Btn is returned.
        try {
            btn.setContent(jbtn.optString("content"));
            btn.setLink(jbtn.optString("link"));
        } catch (Exception e) {
        }
        return btn;
    }
}
