/*
 * Stand-in for the cn.com.venvy SDK's Report. The SDK sent error and manual reports to its
 * maker's service; here each report goes to the Android log, and nothing is queued for upload.
 */
package cn.com.venvy.common.report;

import android.util.Log;

public class Report {
    private static final String TAG = "VenvyReport";

    public enum ReportLevel {
        w
    }

    public void report(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public void report(String tag, Exception e) {
        Log.e(TAG, tag, e);
    }

    public void report(ReportLevel level, String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }

    /** Nothing is held back for upload, so there is nothing to drop. */
    public void clear() {
    }
}
