/*
 * Reads monitor pairs out of JSON arrays in array order; parseMonitors is a shortcut for an
 * object's monitors field.
 */
package cn.com.dalsano.zalrivik.venvy.util.parse;

import cn.com.dalsano.zalrivik.venvy.domain.MonitorBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseMonitorUtil {
    /**
     * Third-party monitors [{exposureUrl, clickUrl}]; an absent list gives an empty one.
     */
    public static List<MonitorBean> jsonMonitors(JSONArray jMonitors) {
        List<MonitorBean> monitors = new ArrayList<>();
        if (jMonitors != null) {
            for (int i = 0; i < jMonitors.length(); i++) {
                JSONObject jMonitor = jMonitors.optJSONObject(i);
                // Entries that are not objects are skipped, and a missing address field is stored
                // as an empty string, which CommonMonitorUtil will not call.
                if (jMonitor != null) {
                    MonitorBean monitor = new MonitorBean();
                    monitor.setExposureUrl(jMonitor.optString("exposureUrl"));
                    monitor.setClickUrl(jMonitor.optString("clickUrl"));
                    monitors.add(monitor);
                }
            }
        }
        return monitors;
    }

    /**
     * The "monitors" array of an object.
     */
    public static List<MonitorBean> parseMonitors(JSONObject json) {
        // json must not be null; an absent or non-array field gives an empty list.
        return jsonMonitors(json.optJSONArray("monitors"));
    }
}
