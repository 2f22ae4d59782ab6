/*
 * Joins the single HOST constant with a fixed path for each of the eight endpoints, so changing
 * HOST moves them all.
 */
package cn.com.zalrivik.venvy.url;

/**
 * The endpoints of the VideoOS service.
 */
public class UrlConfig {
    private static final String HOST = "http://videoos.example";
    private static final String SERVER_VERSION = "2.0.0";

    /**
     * These are constant expressions, inlined wherever they are used, so classes reading them must
     * be rebuilt after a change.
     */
    public static final String NDK_URL_VIDEO = HOST + "/api/config";
    public static final String NDK_URL_FLOW = HOST + "/api/flow";
    public static final String NDK_URL_FLOW_GLOBAL = HOST + "/api/global";
    public static final String NDK_URL_VERSION_UPDATE = HOST + "/api/framework/update";
    /**
     * The only endpoint ending in a slash, so text appended to it forms a further path segment.
     */
    public static final String NDK_URL_VERSION = HOST + "/api/framework/version/";
    public static final String NDK_URL_VOTE = HOST + "/api/vote";
    public static final String NDK_URL_TRACK = HOST + "/api/track";
    public static final String MQTT_HTTP = HOST + "/api/mqtt";

    public static String getServerVersion() {
        return SERVER_VERSION;
    }
}
