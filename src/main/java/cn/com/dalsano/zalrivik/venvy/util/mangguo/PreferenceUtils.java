package cn.com.dalsano.zalrivik.venvy.util.mangguo;

import android.content.Context;

/**
 * Vote marks of the Mango panels: the chosen option and a voted flag per tag id, and times kept
 * in a file of their own.
 */
public class PreferenceUtils {
    private static final String FILE = "venvy_live_mg";
    private static final String ITEM_MARK = "item_mark_";

    public static void putVoteItemMark(Context context, String tagId, String optionId) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(ITEM_MARK + tagId, optionId).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String fileName, String key, long value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
