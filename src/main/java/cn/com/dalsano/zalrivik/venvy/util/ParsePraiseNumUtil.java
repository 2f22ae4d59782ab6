/*
 * Turns a JSON array of objects with "praise" and "blame" counts into PraiseNumBean objects, one
 * bean per array slot.
 */
package cn.com.dalsano.zalrivik.venvy.util;

import cn.com.dalsano.zalrivik.venvy.domain.PraiseNumBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParsePraiseNumUtil {
    public List<PraiseNumBean> parseList(JSONArray jsonArray) {
        List<PraiseNumBean> list = new ArrayList<>();
        try {
            // A null array throws here and is caught, so the result is empty. A slot that is not
            // an object still adds a bean, with nothing set on it.
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                list.add(parseBean(jsonArray.optJSONObject(i)));
            }
        } catch (Exception e) {
        }
        return list;
    }

    private PraiseNumBean parseBean(JSONObject jsonObject) {
        PraiseNumBean praiseNumBean = new PraiseNumBean();
        try {
            // Missing keys read as 0 through optInt.
            praiseNumBean.setBlame(jsonObject.optInt("blame"));
            praiseNumBean.setPraise(jsonObject.optInt("praise"));
        } catch (Exception e) {
        }
        return praiseNumBean;
    }
}
