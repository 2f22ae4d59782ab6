/*
 * Stand-in for the cn.com.venvy SDK's OkHttp request connection: runs HttpRequests through
 * OkHttp 3, tries a failed attempt again as often as the request's retry count says, and calls
 * the handler on the main thread. abortAll cancels every call of the connection's platform (of
 * any connection made for it) whose answer has not reached its handler yet.
 */
package cn.com.venvy.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import cn.com.venvy.Platform;
import cn.com.venvy.common.http.base.IRequestConnect;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.IResponsePlugin;
import cn.com.venvy.common.http.base.Request;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

class OkHttpRequestConnect implements IRequestConnect {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Platform, Set<Call>> PLATFORM_CALLS = new WeakHashMap<>();

    private final Platform mPlatform;
    private final Set<Call> mCalls;
    private volatile IResponsePlugin mPlugin;

    OkHttpRequestConnect(Platform platform) {
        mPlatform = platform;
        synchronized (PLATFORM_CALLS) {
            mCalls = platform == null ? new HashSet<>() : PLATFORM_CALLS.computeIfAbsent(platform, p -> new HashSet<>());
        }
    }

    @Override
    public void setExtraResponsePlugin(IResponsePlugin plugin) {
        mPlugin = plugin;
    }

    @Override
    public void connect(final Request request, final IRequestHandler handler) {
        final HttpRequest httpRequest = (HttpRequest) request;
        final IResponsePlugin plugin = mPlugin;
        if (handler != null) {
            MAIN.post(() -> handler.startRequest(request));
        }
        okhttp3.Request.Builder builder;
        try {
            builder = new okhttp3.Request.Builder().url(httpRequest.url);
        } catch (IllegalArgumentException | NullPointerException e) {
            if (handler != null) {
                MAIN.post(() -> handler.requestError(request, e));
            }
            return;
        }
        if (httpRequest.headers != null) {
            for (Map.Entry<String, String> header : httpRequest.headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        if ("POST".equals(httpRequest.method)) {
            FormBody.Builder form = new FormBody.Builder();
            if (httpRequest.params != null) {
                for (Map.Entry<String, String> param : httpRequest.params.entrySet()) {
                    form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
            }
            builder.post(form.build());
        }
        enqueue(builder.build(), httpRequest, httpRequest.retryCount, plugin, handler);
    }

    private void enqueue(final okhttp3.Request okRequest, final HttpRequest request, final int retriesLeft,
                         final IResponsePlugin plugin, final IRequestHandler handler) {
        Call call = CLIENT.newCall(okRequest);
        synchronized (mCalls) {
            mCalls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (retriesLeft > 0) {
                    forget(call);
                    enqueue(okRequest, request, retriesLeft - 1, plugin, handler);
                    return;
                }
                if (request.report != null) {
                    request.report.report(request.toString(), e);
                } else if (mPlatform != null) {
                    mPlatform.getReport().report(request.toString(), e);
                }
                deliver(call, handler == null ? null : () -> handler.requestError(request, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                IResponse answer;
                try (ResponseBody body = response.body()) {
                    answer = new OkResponse(response, body);
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (call.isCanceled()) {
                    return;
                }
                final IResponse delivered = handler != null && request.encrypted && plugin != null
                        ? plugin.handleResponse(request, answer) : answer;
                deliver(call, handler == null ? null : () -> handler.requestFinish(request, delivered));
            }
        });
    }

    /** Drops the call on the main thread and hands its answer over there, unless abortAll came first. */
    private void deliver(Call call, Runnable answer) {
        MAIN.post(() -> {
            if (forget(call) && answer != null) {
                answer.run();
            }
        });
    }

    /** Drops a finished call; false when abortAll cancelled it. */
    private boolean forget(Call call) {
        synchronized (mCalls) {
            mCalls.remove(call);
        }
        return !call.isCanceled();
    }

    @Override
    public void abortAll() {
        synchronized (mCalls) {
            for (Call call : mCalls) {
                call.cancel();
            }
            mCalls.clear();
        }
    }

    /** A finished answer. A media body (video, audio, image) is not read into text. */
    private static final class OkResponse implements IResponse {
        private final int code;
        private final String body;
        private final long contentLength;
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        OkResponse(Response response, ResponseBody body) throws IOException {
            code = response.code();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            contentLength = body.contentLength();
            MediaType type = body.contentType();
            boolean media = type != null && ("video".equals(type.type())
                    || "audio".equals(type.type()) || "image".equals(type.type()));
            this.body = media ? null : body.string();
        }

        @Override
        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }

        @Override
        public String getString() {
            return body;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public long getContentLength() {
            return contentLength;
        }
    }
}
