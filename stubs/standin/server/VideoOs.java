/*
 * Stand-in server part (not app code) for the VideoOS ad service that the video overlay
 * (cn.com.zalrivik.venvy) talks to, and its summary host: it answers plainly, from the data file
 * stubs/standin/server/videoos.json, the config, the framework versions and layout files, the
 * video and global flows, the summary and its ads, the MQTT registration, votes (counted in
 * memory) and tracks, and makes the live messages (showFlow / hideFlow of the file's live flow)
 * that StandInServer publishes on the video's topic.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class VideoOs {
    static final String DEFAULT_DATA = "stubs/standin/server/videoos.json";
    private static final String FRAMEWORK_URL = "http://videoos.example/framework/";

    private final JsonObject data;
    private final Map<String, Integer> votes = new ConcurrentHashMap<>();

    VideoOs(JsonObject data) {
        this.data = data;
    }

    /** The answer to a path (lower case, without the leading "/") with its parameters, or null for none. */
    JsonElement answer(String path, Map<String, String> params) {
        if (path.equals("api/config")) return wrap(Json.obj(data, "config"));
        if (path.equals("api/framework/update") || path.startsWith("api/framework/version/")) {
            JsonArray nodes = new JsonArray();
            for (JsonElement e : Json.arr(data, "frameworks")) {
                JsonObject node = new JsonObject();
                node.addProperty("nodeName", Json.str(e.getAsJsonObject(), "nodeName"));
                node.addProperty("version", Json.str(e.getAsJsonObject(), "version"));
                node.addProperty("cdnurl", FRAMEWORK_URL + Json.str(e.getAsJsonObject(), "nodeName"));
                nodes.add(node);
            }
            JsonObject list = new JsonObject();
            list.add("nodes", nodes);
            return wrap(list);
        }
        if (path.startsWith("framework/")) {
            for (JsonElement e : Json.arr(data, "frameworks")) {
                if (Json.str(e.getAsJsonObject(), "nodeName").equalsIgnoreCase(path.substring("framework/".length()))) {
                    return Json.obj(e.getAsJsonObject(), "layout");
                }
            }
            return null;
        }
        if (path.equals("api/flow")) return wrap(Json.obj(data, "flow"));
        if (path.equals("api/global")) return wrap(Json.obj(data, "global"));
        if (path.equals("api/mqtt") || path.equals("api/track")) return wrap(new JsonObject());
        if (path.equals("api/vote")) {
            String option = params.getOrDefault("optionId", "");
            JsonObject counts = new JsonObject();
            counts.addProperty(option, votes.merge(option, 1, Integer::sum));
            return wrap(counts);
        }
        if (path.equals("api/server/summary")) return Json.obj(data, "summary");
        if (path.startsWith("api/ad/")) {
            JsonObject ads = Json.obj(data, "ads");
            for (String id : ads.keySet()) {
                if (id.equalsIgnoreCase(path.substring("api/ad/".length()))) return wrap(ads.getAsJsonObject(id));
            }
        }
        return null;
    }

    /** The MQTT topic of the config's video. */
    String liveTopic() {
        return "cytron/" + Json.str(Json.obj(data, "config"), "videoId");
    }

    /** A live message: showFlow carries the live flow, hideFlow names its first flow. */
    JsonObject live(boolean show) {
        JsonObject message = new JsonObject();
        message.addProperty("type", show ? "showFlow" : "hideFlow");
        JsonObject live = Json.obj(data, "live");
        if (show) {
            message.add("msg", live);
        } else {
            JsonObject msg = new JsonObject();
            msg.addProperty("flowId", Json.str(Json.arr(live, "flows").get(0).getAsJsonObject(), "_id"));
            message.add("msg", msg);
        }
        return message;
    }

    private static JsonObject wrap(JsonElement body) {
        JsonObject answer = new JsonObject();
        answer.add("data", body);
        return answer;
    }
}
