/*
 * Thin wrappers over Android SharedPreferences, where each group of values lives in its own
 * preferences file, opened in mode 0 (MODE_PRIVATE). The identity and version files each hold one
 * string, and the vote and loop files hold counts and flags. The loop-count, ad-count and ad-time
 * groups take the file name from the caller. Every write uses apply(), so a later read in the same
 * process sees it at once while the disk write happens in the background.
 */
package cn.com.zalrivik.venvy.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    /**
     * Name of the preferences file; IDENTITY_PRE is the single key stored inside it.
     */
    private static final String IDENTITY = "videoosIdentity++";
    private static final String IDENTITY_PRE = "videoos_identity_pre";

    public static String getStringIdentity(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IDENTITY, 0);
        // The parameter called key is really the default, returned when no identity is stored.
        return sharedPreferences.getString(IDENTITY_PRE, key);
    }

    public static void putStringIdentity(Context context, String values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(IDENTITY, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(IDENTITY_PRE, values);
        editor.apply();
    }

    private static final String VERSION = "videoosVersion++";

    public static String getStringVersion(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VERSION, 0);
        // Uses the same key name as the identity store but in a separate file, so the two values
        // never collide; FileUtil passes "0.0.1" as the default.
        return sharedPreferences.getString(IDENTITY_PRE, key);
    }

    public static void putStringVersion(Context context, String values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VERSION, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(IDENTITY_PRE, values);
        editor.apply();
    }

    private static final String VOTE = "VideoOsVote";

    /**
     * Clears every long in the vote file, whatever its key.
     */
    public static void resetVote(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VOTE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public static long getVoteLong(Context context, String key, long l) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VOTE, 0);
        // The third argument is the default returned for an absent key.
        return sharedPreferences.getLong(key, l);
    }

    public static void putVote(Context context, String key, long l) {
        // Public entry to the private writer, with the same arguments.
        putVoteLong(context, key, l);
    }

    private static void putVoteLong(Context context, String key, long l) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VOTE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, l);
        editor.apply();
    }


    //投票内事件
    private static final String VOTE_STATE = "VideoOsVoteState";

    public static boolean isVoteState(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VOTE_STATE, 0);
        // Absent keys read as false; VOTE_STATE and VOTE_NET_STATE are separate files, so the same
        // key can hold different flags in each.
        return sharedPreferences.getBoolean(key, false);
    }

    public static void putVoteState(Context context, String key, boolean state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VOTE_STATE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, state);
        editor.apply();
    }

    //投票网络监控存储点
    private static final String VOTE_NET_STATE = "VideoOsVoteNetState";

    public static boolean isVoteNetState(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VOTE_NET_STATE, 0);
        // Returns false for an absent key or after resetVoteNetState.
        return sharedPreferences.getBoolean(key, false);
    }

    public static void putVoteNetState(Context context, String key, boolean state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VOTE_NET_STATE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, state);
        editor.apply();
    }

    /**
     * Clears only the net-state file and leaves the vote-state flags alone.
     */
    public static void resetVoteNetState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VOTE_NET_STATE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    //LoopStat点集合
    private static final String LOOP_STAT_STATE = "VideoOsLoopStatState";

    public static void putLoopStat(Context context, String key, boolean state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOOP_STAT_STATE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, state);
        editor.apply();
    }

    public static boolean isLoopStat(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOOP_STAT_STATE, 0);
        // Returns false until putLoopStat stores true for the key, and again after resetLoopState.
        return sharedPreferences.getBoolean(key, false);
    }

    public static void resetLoopState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOOP_STAT_STATE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    //LoopCount
    public static void putLoopCountStat(Context context, String name, String key, int state) {
        // name selects the preferences file, so put, get and reset must all pass the same name to
        // reach the same counts.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, state);
        editor.apply();
    }

    public static int getLoopCountStat(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        // An absent key reads as 0, which looks the same as a stored 0.
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Clears every key in the named file, not just one.
     */
    public static void reseLoopCountState(Context context, String spName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    //AdsCount
    public static void putAdsCountStat(Context context, String name, String key, int state) {
        // Works like putLoopCountStat; passing the same file name to both groups makes them share
        // one file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, state);
        editor.apply();
    }

    public static void removeAdsCountStat(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Drops a single key, unlike reseAdsCountState, which clears the whole file.
        editor.remove(key);
        editor.apply();
    }

    public static int getAdsCountStat(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        // Absent keys read as 0.
        return sharedPreferences.getInt(key, 0);
    }

    public static void reseAdsCountState(Context context, String spName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    //adsunixstat
    public static void putAdsUnixStat(Context context, String name, String key, long state) {
        // Stores a long, so the get for this key must be getAdsUnixStat and not the int getter.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, state);
        editor.apply();
    }

    public static void removeAdsUnixStat(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static long getAdsUnixStat(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        // An absent key reads as 0L.
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Clears every key in the named file, not just one.
     */
    public static void reseAdsUnixState(Context context, String spName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
