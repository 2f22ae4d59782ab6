/*
 * Stand-in for the cn.com.venvy SDK's RequestFactory: makes a request connection for a platform;
 * OkHttp is the one plugin.
 */
package cn.com.venvy.common.http;

import cn.com.venvy.Platform;
import cn.com.venvy.common.http.base.IRequestConnect;

public class RequestFactory {

    public enum HttpPlugin {
        OK_HTTP
    }

    public static IRequestConnect initConnect(HttpPlugin plugin, Platform platform) {
        return new OkHttpRequestConnect(platform);
    }
}
