package cn.com.zalrivik.venvy.httpconnect;

import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.IResponsePlugin;
import cn.com.venvy.common.http.base.Request;

/**
 * The response plugin of the VideoOS requests marked needEncrypted: it reads their answers
 * before the presenters do. The service answers them as plain JSON, so each is handed on as it
 * came.
 */
public class VideoOsIResponse implements IResponsePlugin {

    @Override
    public IResponse handleResponse(Request request, IResponse response) {
        return response;
    }
}
