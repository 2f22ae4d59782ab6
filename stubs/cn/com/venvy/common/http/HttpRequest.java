/*
 * Stand-in for the cn.com.venvy SDK's HttpRequest: GET requests (parameters in the query) and
 * POST requests (parameters as a form body), as OkHttpRequestConnect runs them.
 */
package cn.com.venvy.common.http;

import android.net.Uri;

import java.util.Map;

import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.priority.Priority;
import cn.com.venvy.common.report.Report;

public class HttpRequest extends Request {
    final String method;
    final String url;
    final Map<String, String> headers;
    final Map<String, String> params;
    int retryCount;
    Report report;
    Priority priority;
    boolean encrypted;

    private HttpRequest(String method, String url, Map<String, String> headers, Map<String, String> params) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest("GET", url, null, null);
    }

    public static HttpRequest get(String url, Map<String, String> headers, Map<String, String> params) {
        return new HttpRequest("GET", buildUrlWithParams(url, params), headers, null);
    }

    public static HttpRequest post(String url, Map<String, String> params) {
        return new HttpRequest("POST", url, null, params);
    }

    public static HttpRequest post(String url, Map<String, String> headers, Map<String, String> params) {
        return new HttpRequest("POST", url, headers, params);
    }

    /** The URL with the parameters added to its query, encoded. */
    public static String buildUrlWithParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void needReport(Report report) {
        this.report = report;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /** Marks the answer as one that the connection's extra response plugin reads first. */
    public void needEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
