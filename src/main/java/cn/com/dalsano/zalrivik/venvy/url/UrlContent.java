/*
 * Holds the constants the SDK uses to build request URLs, request field names, MQTT topic prefixes
 * and a few timing and count values. Nothing is computed at run time beyond string concatenation
 * in the static initialisers. Full endpoints are HOST plus "/api/v1/" plus a path. Bare fragments
 * such as PRAISE, JOINT_PINCODE and LOTTERY are left for callers to join, as PandaVoteUtil joins
 * LIVE_VOTE_OPTION, an id and "/vote".
 */
package cn.com.dalsano.zalrivik.venvy.url;

public class UrlContent {

    public static final int QOPTIONS_TYPE_PERCENT = 0;
    public static final String MQTT_P2P_TOPIC = "videojj/actilive/p2p/";
    public static final String MQTT_TOPIC = "videojj/actilive/";

    public static final String SDK_VERSION = "1.6.0.16";

    public static final String SERVICE_VERSION = "0.0.2";
    private static final String ANCHOR_HOST = "http://live.sdkvendor.example";

    public static final String LIVE_USER_LOGIN = UrlContent.HOST + "/api/v1/getUser";

    //----------Video +
    public static final String HOST = "http://liveapi.sdkvendor.example";    //VIDEOJJ API

    public static final String DEFAULT_PIC_URL = "http://sdkcdn.sdkvendor.example/images/android/";

    //----------Video +
    public static final int ANIM_TIME_500 = 500;   //动画默认时间
    public static final int NET_ADS_WEDGE = 500;

    public static final int NET_COUNT = 3;


    public static final String PLAT_TAG = "plat_tags/";

    public static final int MESSAGE_NET_ERROR_USER_LOGIN = 101;

    public static final String LIVE_HOST = UrlContent.HOST + "/api/v1/";
    public static final String LIVE_INVENTORY = LIVE_HOST + "inventory";
    public static final String LIVE_TAGS = LIVE_HOST + "tags";
    public static final String LIVE_ADS = LIVE_HOST + "adsTags";
    /**
     * The two vote-option prefixes end with a slash so an id can be appended directly; with id
     * "abc" and "/vote", PandaVoteUtil posts to ".../api/v1/tags/abc/vote".
     */
    public static final String LIVE_ADS_VOTE_OPTION = LIVE_HOST + "adsTags/";
    public static final String LIVE_VOTE_OPTION = LIVE_HOST + "tags/";
    public static final String LIVE_ADS_VOTE_REGISTERED = LIVE_HOST + "adsTags/p2p";
    public static final String LIVE_VOTE_REGISTERED = LIVE_HOST + "tags/p2p";
    public static final String LIVE_GET_LOTTERY_FIELD = "lottery/platform";

    public static final String LIVE_HTTP_FIELD_PN = "pn";
    public static final String LIVE_HTTP_FIELD_PS = "ps";
    public static final String LIVE_HTTP_FIELD_MISSION = "mission";
    public static final String LIVE_GET_PRAISE = "adsTags/";
    public static final String LIVE_HTTP_FIELD_ALL = "all";
    /**
     * Only this endpoint is built on ANCHOR_HOST instead of HOST.
     */
    public static final String LIVE_HOST_TOKEN = ANCHOR_HOST + "/api/users/";
    public static final String LIVE_HTTP_FIELD_TOKEN = "token";
    public static final String LIVE_HTTP_FIELD_TYPE = "type";
    public static final String LIVE_HTTP_FIELD_SECRET = "secret";
    public static final String LIVE_COUPON_PINCODE = LIVE_HOST + "ads/";
    public static final String JOINT_PINCODE = "/promo_code";
    public static final String JOINT_USER_ID = "userId";
    public static final String JOINT_PLAT_FORM_USER_ID = "platformUserId";
    public static final String JOINT_PLAT_FORM_ID = "platformId";
    public static final String JOINT_PLAT_ANDROID = "android";
    public static final String JOINT_PLAT_CDN = "cdn";
    public static final String JOINT_VOTE = "vote";
    public static final String JOINT_VOTE_CUSTOMER = "customerId";
    public static final String JOINT_PLAT_Q = "q";
    public static final String JOINT_PLAT_T = "t";
    /**
     * Expands to "lottery/platform?platformUserId=", and the next constant to "&platformId=";
     * appending a user id, then the next constant and a platform id, gives
     * "lottery/platform?platformUserId=u1&platformId=p1".
     */
    public static final String LOTTERY = LIVE_GET_LOTTERY_FIELD + "?" + JOINT_PLAT_FORM_USER_ID + "=";
    public static final String LOTTEYR_PLATFORM_ID = "&" + JOINT_PLAT_FORM_ID + "=";
    public static final String PRAISE = "/praise";
    public static final String BODY_VOTE_OPTION_INDEX = "optionIdx";
    public static final String BODY_VOTE_MULTIPLE = "multiple";
    public static final String LIVE_STAT_TYPE_BALL = "0";
    public static final String LIVE_STAT_TYPE_ADS = "1";
    public static final String LIVE_STAT_LINKID = "ffffffffffffffffffffffff";
}
