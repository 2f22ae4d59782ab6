/*
 * Wraps a showPush message by turning each element of its msg array into a Pushe, in array order.
 */
package cn.com.zalrivik.venvy.constuct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A live showPush message: the pushes in its msg.
 */
public class Push {
    /**
     * Filled only by the constructor; a missing or non-array msg leaves it empty, never null.
     */
    private final List<Pushe> msg = new ArrayList<>();

    public Push(JSONObject json) {
        JSONArray array = json.optJSONArray("msg");
        for (int i = 0; array != null && i < array.length(); i++) {
            msg.add(new Pushe(array.optJSONObject(i)));
        }
    }

    public List<Pushe> getMsg() {
        return msg;
    }
}
