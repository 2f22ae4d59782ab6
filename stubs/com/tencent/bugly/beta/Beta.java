/*
 * Stand-in for Tencent Bugly's upgrade module (Beta). There is no upgrade server here: a check
 * always finds that the installed version is the newest, and never offers an upgrade. A check the
 * user asked for says so in a toast; other checks only log it.
 */
package com.tencent.bugly.beta;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.Bugly;

public class Beta {
    private static final String TAG = "Beta";

    /** An automatic check: no newer version, logged only. */
    public static void checkUpgrade() {
        checkUpgrade(false, true);
    }

    /**
     * @param isManual  the user asked for this check
     * @param isSilence tell nothing on screen
     */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Context context = Bugly.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "upgrade check before Bugly.init: skipped");
            return;
        }
        Log.i(TAG, "upgrade check: no newer version");
        if (isManual && !isSilence) {
            Toast.makeText(context, "This is the newest version", Toast.LENGTH_SHORT).show();
        }
    }
}
