/*
 * Stand-in for the cn.com.venvy SDK's IRequestConnect: a connection that runs requests and can
 * abort all it still runs.
 */
package cn.com.venvy.common.http.base;

public interface IRequestConnect {
    /** Runs the request; the handler (may be null) hears of it on the main thread. */
    void connect(Request request, IRequestHandler handler);

    /** Cancels every request of this connection's platform whose answer has not reached its handler; their handlers hear nothing more. */
    void abortAll();

    void setExtraResponsePlugin(IResponsePlugin plugin);
}
