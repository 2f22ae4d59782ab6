/*
 * Stand-in for xUtils 2's BitmapDisplayConfig (com.lidroid.xutils, not served here): the display
 * options handed to a load callback. No caller sets any, so images show at their decoded size.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
