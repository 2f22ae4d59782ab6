/*
 * Stand-in for the cn.com.venvy SDK's Request: one request, with the retry count and the Report
 * that its failures go to. HttpRequest is the kind that the connections run.
 */
package cn.com.venvy.common.http.base;

import cn.com.venvy.common.report.Report;

public abstract class Request {

    /** How many times a failed attempt is tried again. */
    public abstract void setRetryCount(int retryCount);

    /** The Report that a failure of this request goes to. */
    public abstract void needReport(Report report);
}
