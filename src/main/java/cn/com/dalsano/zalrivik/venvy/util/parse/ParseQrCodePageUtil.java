package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.CodePageBean;
import cn.com.venvy.common.interf.IParseJson;

import org.json.JSONObject;

/**
 * The QR code page {title, qrCode}, the code being a picture, or null without one.
 */
public class ParseQrCodePageUtil implements IParseJson<CodePageBean, JSONObject> {
    @Override
    public CodePageBean parseData(JSONObject jPage) {
        if (jPage == null) {
            return null;
        }
        CodePageBean page = new CodePageBean();
        page.setTitle(jPage.optString("title"));
        page.setPic(jPage.optString("qrCode"));
        return page;
    }
}
