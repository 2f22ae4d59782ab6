/*
 * Stand-in for the cn.com.venvy SDK's extra response plugin type (the caller's plugin is
 * cn.com.zalrivik.venvy.httpconnect.VideoOsIResponse): it reads the answer of each request marked
 * needEncrypted before the request's handler does, and gives back the answer the handler gets.
 */
package cn.com.venvy.common.http.base;

public interface IResponsePlugin {
    IResponse handleResponse(Request request, IResponse response);
}
