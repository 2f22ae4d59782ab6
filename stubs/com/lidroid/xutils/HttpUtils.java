/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils, not served here). The app only constructs
 * it and makes no request through it, so it holds nothing.
 */
package com.lidroid.xutils;

public class HttpUtils {
}
