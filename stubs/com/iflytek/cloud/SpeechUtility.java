/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechUtility): sets the speech engine up;
 * the synthesizer only starts once it has been.
 */
package com.iflytek.cloud;

import android.content.Context;

public final class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    static synchronized boolean isCreated() {
        return utility != null;
    }
}
