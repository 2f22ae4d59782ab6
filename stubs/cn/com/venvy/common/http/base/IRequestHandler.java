/*
 * Stand-in for the cn.com.venvy SDK's IRequestHandler: the callbacks of one request, called on
 * the main thread. RequestHandlerAdapter does nothing in each, for callers that need only some.
 */
package cn.com.venvy.common.http.base;

public interface IRequestHandler {
    void startRequest(Request request);

    void requestFinish(Request request, IResponse response);

    void requestProgress(Request request, int progress);

    void requestError(Request request, Exception e);

    class RequestHandlerAdapter implements IRequestHandler {
        @Override
        public void startRequest(Request request) {
        }

        @Override
        public void requestFinish(Request request, IResponse response) {
        }

        @Override
        public void requestProgress(Request request, int progress) {
        }

        @Override
        public void requestError(Request request, Exception e) {
        }
    }
}
