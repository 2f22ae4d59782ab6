/*
 * Stand-in for the cn.com.venvy SDK's VenvyMapUtil: a map as a JSON object, in the map's order.
 */
package cn.com.venvy.common.utils;

import org.json.JSONObject;

import java.util.Map;

public class VenvyMapUtil {

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
