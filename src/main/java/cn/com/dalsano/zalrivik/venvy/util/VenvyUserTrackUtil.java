/*
 * Sends tracking pings as GET requests. sendTrack maps an ACTION to a numeric act code, builds the
 * track URL on HOST and hands it to one shared connection with no response handler, so results are
 * not observed. cancel aborts every request still pending on that connection.
 */
package cn.com.dalsano.zalrivik.venvy.util;

import android.support.annotation.NonNull;

import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.dalsano.zalrivik.venvy.url.UrlContent;
import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.RequestFactory;
import cn.com.venvy.common.http.base.IRequestConnect;

public class VenvyUserTrackUtil {
    private static final String TOUTIAO_TRACK = "/track?act=";
    private static final String TRACK_TYPE = "&type=adstag";
    private static final String TRACK_PLAT = "&plat=";
    private static final String TRACK_DEVICE = "&device=android";
    private static final String TRACK_ID = "&id=";
    private static final int TAG_SHOW = 0;
    private static final int TAG_LINK = 1;
    private static final int APP_DOWNLOAD = 201;
    private static final int APP_START = 202;

    /**
     * Created once at class load with whatever LiveOsManager.sLivePlatform holds at that moment,
     * and shared by all calls.
     */
    private static IRequestConnect requestConnect = RequestFactory.initConnect(RequestFactory.HttpPlugin.OK_HTTP, LiveOsManager.sLivePlatform);

    public enum ACTION {
        SHOW,       //显示
        LINK,       //点击
        DOWNLOAD,   //下载
        INTENT      //打开
    }

    /**
     * SHOW, LINK, DOWNLOAD and INTENT map to 0, 1, 201 and 202. A null action throws from the
     * switch.
     */
    private static int getAct(ACTION action) {
        int act;
        switch (action) {
            case SHOW:
                act = TAG_SHOW;
                break;
            case LINK:
                act = TAG_LINK;
                break;
            case DOWNLOAD:
                act = APP_DOWNLOAD;
                break;
            case INTENT:
                act = APP_START;
                break;
            default:
                act = -1;
        }
        return act;
    }


    public static void sendTrack(ACTION action, @NonNull String id, @NonNull String plat) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(UrlContent.HOST)
                .append(TOUTIAO_TRACK)
                .append(getAct(action))
                .append(TRACK_ID)
                .append(id)
                .append(TRACK_TYPE)
                .append(TRACK_PLAT)
                .append(plat)
                .append(TRACK_DEVICE);
        request(stringBuffer.toString());
    }

    private static void request(String url) {
        HttpRequest httpRequest = HttpRequest.get(url);
        requestConnect.connect(httpRequest, null);
    }

    public static void cancel() {
        requestConnect.abortAll();
    }
}
