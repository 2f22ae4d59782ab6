package cn.com.zalrivik.venvy.utils;

import cn.com.venvy.common.report.Report;
import cn.com.zalrivik.venvy.presenter.LocationPresenter;

public class ReportUtil {

    /**
     * Sends a step of the overlay (urls asked, answers got) to the platform's manual report, under
     * the class of its owner. Nothing is sent before the platform exists.
     */
    public static void reportManual(Object owner, String msg) {
        if (LocationPresenter.mPlatFrom == null || owner == null) {
            return;
        }
        LocationPresenter.mPlatFrom.getManualReport().report(Report.ReportLevel.w, owner.getClass().getName(), msg);
    }
}
