/*
 * Builds the inserted video beans of a ball from its video array in array order, falling back to
 * the ball for the volume.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.AdsOrBallBean;
import cn.com.dalsano.zalrivik.venvy.domain.WedgeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseWedgeUtil {
    /**
     * The inserted videos [{url, duration, volume}]; a video without a volume takes the ball's.
     */
    public static List<WedgeBean> parseWedges(JSONArray jVideos, AdsOrBallBean ads) {
        List<WedgeBean> wedges = new ArrayList<>();
        if (jVideos != null) {
            for (int i = 0; i < jVideos.length(); i++) {
                JSONObject jVideo = jVideos.optJSONObject(i);
                if (jVideo != null) {
                    WedgeBean wedge = new WedgeBean();
                    wedge.setUrl(jVideo.optString("url"));
                    wedge.setDuration(jVideo.optInt("duration"));
                    // optDouble returns the ball's volume when volume is missing or not a number,
                    // so with a ball volume of 0.5, {url, duration:15} gets 0.5. ads is read for
                    // each object entry, so it must be set whenever one exists.
                    wedge.setVolume(jVideo.optDouble("volume", ads.getVolume()));
                    wedges.add(wedge);
                }
            }
        }
        return wedges;
    }
}
