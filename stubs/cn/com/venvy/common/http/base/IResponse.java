/*
 * Stand-in for the cn.com.venvy SDK's IResponse: a finished HTTP answer.
 */
package cn.com.venvy.common.http.base;

import java.util.Map;

public interface IResponse {
    /** True for a 2xx status. */
    boolean isSuccess();

    /** The body as text. */
    String getString();

    /** The response headers, one value per name, names matched case-insensitively. */
    Map<String, String> getHeaders();

    /** The body's length in bytes from Content-Length, or -1 when unknown. */
    long getContentLength();
}
