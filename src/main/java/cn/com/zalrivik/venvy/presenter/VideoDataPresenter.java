/*
 * Fetches the video hyperlink configuration from the URL supplied by mLocationModel when connect
 * is called. The request is marked high priority, flagged for encryption and retried twice. A
 * successful response's raw body is passed to mSuccessListener on the UI thread, and errors are
 * ignored. Unlike the vote and version requests, it sends no token or identity headers.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.priority.Priority;
import cn.com.venvy.common.utils.VenvyUIUtil;
import cn.com.zalrivik.venvy.httpconnect.VideoOsIResponse;
import cn.com.zalrivik.venvy.model.ILocationModel;
import cn.com.zalrivik.venvy.utils.UnixUtil;

/**
 * funaction:视频超链数据请求
 */

public class VideoDataPresenter extends NetworkPresenter {


    public VideoDataPresenter(Context context, ILocationModel iLocationModel) {
        super(context, iLocationModel);
    }

    @Override
    public void connect() {
        super.connect();
        // The parent connect runs before the configuration request is started.
        loadData();
    }

    private void loadData() {

        //视频超链配置信息
        HttpRequest httpRequest = HttpRequest.get(mLocationModel.getVideoDataUrl());
        httpRequest.setPriority(Priority.HIGH);
        // The request is flagged for encryption instead of being signed with a token header.
        httpRequest.needEncrypted(true);
        httpRequest.setRetryCount(2);
        if (LocationPresenter.mPlatFrom != null) {
            httpRequest.needReport(LocationPresenter.mPlatFrom.getReport());
        }
        // The response plugin is set on the shared mRequestConnect before this request.
        mRequestConnect.setExtraResponsePlugin(new VideoOsIResponse());
        mRequestConnect.connect(httpRequest, new IRequestHandler() {
                    @Override
                    public void requestError(Request request, Exception e) {
                    }

                    @Override
                    public void requestFinish(Request request, IResponse response) {
                        // Response headers are stored through UnixUtil even when the response is
                        // unsuccessful.
                        UnixUtil.saveUnix(mContext, response.getHeaders());
                        if (!response.isSuccess()) {
                            return;
                        }
                        final String data = response.getString();
                        // Without a listener the data is dropped; with one, the raw body goes
                        // through unchecked on the UI thread.
                        if (mSuccessListener != null) {
                            VenvyUIUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSuccessListener.loadSuccess(data);
                                }
                            });
                        }
                    }

                    @Override
                    public void requestProgress(Request request, int current) {

                    }

                    @Override
                    public void startRequest(Request request) {

                    }
                }

        );
    }

}
