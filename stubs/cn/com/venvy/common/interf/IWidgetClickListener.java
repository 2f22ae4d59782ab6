/*
 * Stand-in for the cn.com.venvy SDK's IWidgetClickListener: tells the host that a widget was clicked.
 */
package cn.com.venvy.common.interf;

import cn.com.venvy.common.bean.WidgetInfo;

public interface IWidgetClickListener {
    void onClick(WidgetInfo info);
}
