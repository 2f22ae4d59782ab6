package cn.com.dalsano.zalrivik.venvy.controller;

import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;

/**
 * Runs requests on the LiveOS platform's connection; failures go to its report.
 */
public class BaseLoadController {

    protected void loadData(HttpRequest request, IRequestHandler handler) {
        request.needReport(LiveOsManager.sLivePlatform.getReport());
        LiveOsManager.sLivePlatform.getRequestConnect().connect(request, handler);
    }
}
