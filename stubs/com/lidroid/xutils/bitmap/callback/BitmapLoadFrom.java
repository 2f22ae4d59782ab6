/*
 * Stand-in for xUtils 2's BitmapLoadFrom (com.lidroid.xutils, not served here): where a loaded
 * bitmap came from.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    DISK_CACHE, URI
}
