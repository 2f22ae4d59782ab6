/*
 * Records in one private preferences file which votes this device has joined and what it picked.
 * It keeps a flag and an option id under keys made of a prefix plus the tag id, and a separate
 * flag per vote id. Every call reopens the file through prefs, so nothing is cached here.
 */
package cn.com.dalsano.zalrivik.venvy.util.mangguo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which votes this device has voted in, and the option it chose, kept per tag id.
 */
public class PreferenceMgVoteUtil {
    private static final String FILE = "venvy_live_mg_vote";
    /**
     * The prefixes keep the three kinds of entry apart in one file, so tag id 7 gives the keys
     * voted_7 and item_7.
     */
    private static final String VOTED = "voted_";
    private static final String ITEM = "item_";
    private static final String PANDA = "panda_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isVoted(Context context, String tagId) {
        return prefs(context).getBoolean(VOTED + tagId, false);
    }

    public static void voted(Context context, String tagId) {
        prefs(context).edit().putBoolean(VOTED + tagId, true).apply();
    }

    public static void saveVotedItem(Context context, String tagId, String optionId) {
        prefs(context).edit().putString(ITEM + tagId, optionId).apply();
    }

    /**
     * The option id chosen in that vote, or "" when none was.
     */
    public static String getVotedItem(Context context, String tagId) {
        return prefs(context).getString(ITEM + tagId, "");
    }

    public static boolean isPandaVoted(Context context, String voteId) {
        return prefs(context).getBoolean(PANDA + voteId, false);
    }

    public static void pandaVoted(Context context, String voteId) {
        prefs(context).edit().putBoolean(PANDA + voteId, true).apply();
    }
}
