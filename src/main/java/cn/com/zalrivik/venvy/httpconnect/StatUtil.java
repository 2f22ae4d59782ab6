/*
 * Sends a GET for each url through the platform connection held in LocationPresenter.mPlatFrom,
 * with a null callback, so the answers are dropped.
 */
package cn.com.zalrivik.venvy.httpconnect;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.zalrivik.venvy.presenter.LocationPresenter;

/**
 * Calls the third-party monitor urls of ads (impressions, clicks, tracks); their answers are not
 * read.
 */
public class StatUtil {

    public static void startHttpWithAdmasters(Context context, List<String> urls) {
        // A null list sends nothing; null or empty urls inside it are skipped one at a time by
        // onStartHttpWithAdmaster.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            onStartHttpWithAdmaster(context, url);
        }
    }

    public static void onStartHttpWithAdmaster(Context context, String url) {
        // Without a platform the call returns at once, so urls given before mPlatFrom is set are
        // never sent.
        if (TextUtils.isEmpty(url) || LocationPresenter.mPlatFrom == null) {
            return;
        }
        HttpRequest request = HttpRequest.get(url);
        request.needReport(LocationPresenter.mPlatFrom.getReport());
        LocationPresenter.mPlatFrom.getRequestConnect().connect(request, null);
    }
}
