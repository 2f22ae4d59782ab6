/*
 * Stand-in for the cn.com.venvy SDK's IWidgetCloseListener: tells the host that a widget closed.
 */
package cn.com.venvy.common.interf;

import cn.com.venvy.common.bean.WidgetInfo;

public interface IWidgetCloseListener {
    void onClose(WidgetInfo info);
}
