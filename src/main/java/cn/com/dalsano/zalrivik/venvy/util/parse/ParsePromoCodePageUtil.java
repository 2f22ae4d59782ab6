/*
 * Fills a CodePageBean from the promo code page JSON, with missing fields becoming empty strings.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.CodePageBean;
import cn.com.venvy.common.interf.IParseJson;

import org.json.JSONObject;

/**
 * The promo code page {title, promoCode}, or null without one.
 */
public class ParsePromoCodePageUtil implements IParseJson<CodePageBean, JSONObject> {
    @Override
    public CodePageBean parseData(JSONObject jPage) {
        if (jPage == null) {
            return null;
        }
        CodePageBean page = new CodePageBean();
        page.setTitle(jPage.optString("title"));
        // The promo code is kept in the code field, which ParsePasswordPageUtil fills with a
        // password.
        page.setCode(jPage.optString("promoCode"));
        return page;
    }
}
