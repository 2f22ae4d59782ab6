package cn.com.zalrivik.venvy.httpconnect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.zalrivik.venvy.presenter.LocationPresenter;
import cn.com.zalrivik.venvy.utils.UnixUtil;

/**
 * Fetches the ad of a summary window from its query url and hands the answer to the handler.
 */
public class HttpStringConnectUtil {
    private final Context mContext;
    private final Handler mHandler;

    public HttpStringConnectUtil(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * On success the handler gets message what, whose data holds the answer (summaryJson) and the
     * query it answers (summaryUrl).
     */
    public void getSummaryDetail(final String query, final int what) {
        if (TextUtils.isEmpty(query) || LocationPresenter.mPlatFrom == null) {
            return;
        }
        HttpRequest request = HttpRequest.get(query);
        request.setRetryCount(2);
        request.needReport(LocationPresenter.mPlatFrom.getReport());
        LocationPresenter.mPlatFrom.getRequestConnect().connect(request, new IRequestHandler.RequestHandlerAdapter() {
            @Override
            public void requestFinish(Request request, IResponse response) {
                UnixUtil.saveUnix(mContext, response.getHeaders());
                if (!response.isSuccess()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("summaryJson", response.getString());
                bundle.putString("summaryUrl", query);
                Message message = mHandler.obtainMessage(what);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }
}
