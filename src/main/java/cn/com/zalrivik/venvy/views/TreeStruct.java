/*
 * Parses one node of a layout JSON and, recursively, every node below it, so building the root
 * builds the whole element tree at once.
 */
package cn.com.zalrivik.venvy.views;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.com.zalrivik.venvy.constuct.Attribute;

/**
 * One element of a layout tree: its kind (constructor: "view", "label", "imageview", "content",
 * "button", "percentview", ...), its attributes and its children.
 */
public class TreeStruct {
    private final String constructor;
    private final Attribute attribute;
    private final List<TreeStruct> children = new ArrayList<>();

    public TreeStruct(JSONObject json) {
        constructor = json.optString("constructor");
        JSONObject attributeJson = json.optJSONObject("attribute");
        // A missing attribute object becomes an empty one, so getAttribute never returns null.
        attribute = new Attribute(attributeJson == null ? new JSONObject() : attributeJson);
        JSONArray array = json.optJSONArray("children");
        // Children keep their JSON order; a missing children array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            children.add(new TreeStruct(array.optJSONObject(i)));
        }
    }

    public String getConstructor() {
        return constructor;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public List<TreeStruct> getChildren() {
        return children;
    }
}
