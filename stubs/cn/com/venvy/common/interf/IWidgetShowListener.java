/*
 * Stand-in for the cn.com.venvy SDK's IWidgetShowListener: tells the host that a widget shows.
 */
package cn.com.venvy.common.interf;

import cn.com.venvy.common.bean.WidgetInfo;

public interface IWidgetShowListener {
    void onShow(WidgetInfo info);
}
