package cn.com.dalsano.zalrivik.venvy.presenter;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.controller.BaseLoadController;
import cn.com.dalsano.zalrivik.venvy.url.Release;
import cn.com.dalsano.zalrivik.venvy.url.UrlContent;
import cn.com.venvy.Platform;
import cn.com.venvy.PlatformInfo;
import cn.com.venvy.common.http.HttpRequest;

import java.util.HashMap;

/**
 * The LiveOS SDK instance. init must run before any LiveOS view or request is made, since they
 * read sLivePlatform.
 */
public class LiveOsManager {
    public static Platform sLivePlatform;
    private static StatUtil sStatUtil;

    /**
     * Builds the platform once per process, with the LiveOS business id and versions.
     */
    public static synchronized void init(Context context, String appKey) {
        if (sLivePlatform == null) {
            sLivePlatform = new Platform(new PlatformInfo.Builder()
                    .setApplicationContext(context)
                    .setAppKey(appKey)
                    .setBuId(Release.BU_ID)
                    .setSdkVersion(Release.SDK_VERSION)
                    .setServiceVersion(UrlContent.SERVICE_VERSION)
                    .builder());
            sStatUtil = new StatUtil();
        }
    }

    public static StatUtil getStatUtil() {
        return sStatUtil;
    }

    /**
     * Sends user-action statistics to the LiveOS server: category 11 is a vote, 47 a tap on a
     * vote's ad.
     */
    public static class StatUtil extends BaseLoadController {
        private static final String STAT = UrlContent.HOST + "/stat";

        public void cat11(String tagId, String dgId, String linkId, String extra, String type) {
            HashMap<String, String> params = params("11", tagId, dgId, linkId, extra);
            params.put(UrlContent.LIVE_HTTP_FIELD_TYPE, type);
            loadData(HttpRequest.get(STAT, null, params), null);
        }

        public void cat47(String tagId, String adsId, String linkId, String extra) {
            loadData(HttpRequest.get(STAT, null, params("47", tagId, adsId, linkId, extra)), null);
        }

        private HashMap<String, String> params(String cat, String tagId, String dgId, String linkId, String extra) {
            HashMap<String, String> params = new HashMap<>();
            params.put("cat", cat);
            params.put("tagId", tagId);
            params.put("dgId", dgId);
            params.put("linkId", linkId);
            params.put("extra", extra);
            return params;
        }
    }
}
