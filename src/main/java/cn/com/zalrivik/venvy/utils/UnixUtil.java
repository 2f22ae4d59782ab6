package cn.com.zalrivik.venvy.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * The service's time: each answer's Date header gives the offset of the server's clock from the
 * phone's, kept in preferences, so that utctime and the frequency stamps follow the server.
 */
public class UnixUtil {
    private static final String FILE = "videoosUnix";
    private static final String KEY_OFFSET = "offset";

    /**
     * The server's time now, in ms.
     */
    public static long getUnix(Context context) {
        return System.currentTimeMillis() + context.getSharedPreferences(FILE, 0).getLong(KEY_OFFSET, 0L);
    }

    /**
     * Keeps the offset that the headers' Date gives; headers without one change nothing.
     */
    public static void saveUnix(Context context, Map<String, String> headers) {
        if (context == null || headers == null) {
            return;
        }
        String date = headers.get("Date");
        if (TextUtils.isEmpty(date)) {
            return;
        }
        try {
            long serverTime = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(date).getTime();
            context.getSharedPreferences(FILE, 0).edit().putLong(KEY_OFFSET, serverTime - System.currentTimeMillis()).apply();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
