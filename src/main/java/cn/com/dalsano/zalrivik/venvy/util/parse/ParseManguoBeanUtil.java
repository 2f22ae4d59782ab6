/*
 * Builds the side bar bean from its JSON, with the button and the covers parsed by their own
 * helpers.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.manguo.MobileSideBar;

import org.json.JSONObject;

public class ParseManguoBeanUtil {
    /**
     * The side bar {title, btn:{content, link}, covers:[{fileType, src}]}, or null without one.
     */
    public static MobileSideBar parseManguo(JSONObject jSideBar) {
        if (jSideBar == null) {
            return null;
        }
        MobileSideBar sideBar = new MobileSideBar();
        sideBar.setTitle(jSideBar.optString("title"));
        JSONObject jBtn = jSideBar.optJSONObject("btn");
        // The button is left unset when btn is missing or not an object, while covers are passed
        // on even when absent, as null.
        if (jBtn != null) {
            sideBar.setBtn(ParseBtnUtil.parseManguoBtn(jBtn));
        }
        sideBar.setCovers(new ParseCoverUtil().parseData(jSideBar.optJSONArray("covers")));
        return sideBar;
    }
}
