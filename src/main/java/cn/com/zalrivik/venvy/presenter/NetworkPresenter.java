/*
 * Base for presenters that issue HTTP requests instead of following playback. It gives them a
 * context, a connection built through the request factory's OK_HTTP plugin, shared header names, a
 * retry count and a success listener. Subclasses override connect, call super, and then send their
 * own request through mRequestConnect.
 */
package cn.com.zalrivik.venvy.presenter;

import android.content.Context;

import cn.com.venvy.Platform;
import cn.com.venvy.common.http.RequestFactory;
import cn.com.venvy.common.http.base.IRequestConnect;
import cn.com.venvy.common.http.base.Request;
import cn.com.zalrivik.venvy.listener.LoadSuccessListener;
import cn.com.zalrivik.venvy.model.ILocationModel;

class NetworkPresenter extends BasePresenter {

    protected Context mContext;
    protected IRequestConnect mRequestConnect;
    protected ILocationModel mLocationModel;
    protected static final int HTTP_RETRY_COUNT = 2;
    protected static final String HTTP_HEADER_USER_TOKEN = "token";
    protected static final String HTTP_HEADER_USER_IDENTITY = "identity";

    protected LoadSuccessListener<String> mSuccessListener;

    public NetworkPresenter(Context context, ILocationModel locationModel) {
        mContext = context;
        mLocationModel = locationModel;
        // A newly constructed instance never has this field set yet, so a connection is always
        // created here.
        if (mRequestConnect == null) {

            mRequestConnect = RequestFactory.initConnect(
                    RequestFactory.HttpPlugin.OK_HTTP,
                    LocationPresenter.mPlatFrom
            );
        }

    }
    /**
     * Leaves mLocationModel null, so subclasses that read the model must use the other
     * constructor.
     */
    public NetworkPresenter(Context context,Platform platform) {
        mContext = context;
        if (mRequestConnect == null) {
            mRequestConnect = RequestFactory.initConnect(
                    RequestFactory.HttpPlugin.OK_HTTP,
                    platform
            );
        }

    }

    /**
     * Empty because network presenters do not react to playback position.
     */
    @Override
    public void updatePosition(long position) {

    }

    /**
     * Aborts every request on this presenter's connection, not a single one.
     */
    public void cancel() {
        if (mRequestConnect != null) {
            mRequestConnect.abortAll();
        }
    }


    public void cancel(Request request) {

    }

    public void connect() {

    }

    public void connect(String topicName, String mqttMessage) {

    }

    public void setOnSuccessListener(LoadSuccessListener<String> successListener) {
        mSuccessListener = successListener;
    }
}
