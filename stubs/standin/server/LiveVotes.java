/*
 * Stand-in (not app code) for the LiveOS live-stream vote service (liveapi.sdkvendor.example):
 * POST /api/v1/tags/<id>/vote and /api/v1/adsTags/<id>/vote, form fields optionIdx, multiple and,
 * from PandaVoteUtil, count. Each vote adds multiple x count (either one missing or below 1
 * counts 1) to that option of that tag, kept in memory; the answer holds the tag's counts.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class LiveVotes {
    private final Map<String, Map<Integer, Integer>> counts = new HashMap<>();

    /** Counts one vote of a tag ("tags") or ads tag ("adstags"); status 1 without an option index. */
    synchronized JsonObject vote(String kind, String tagId, Map<String, String> form) {
        JsonObject r = new JsonObject();
        int option = StandInServer.parseInt(form.get("optionIdx"), -1);
        if (option < 0) {
            r.addProperty("status", 1);
            r.addProperty("msg", "optionIdx is required");
            return r;
        }
        int votes = Math.max(1, StandInServer.parseInt(form.get("multiple"), 1)) * Math.max(1, StandInServer.parseInt(form.get("count"), 1));
        Map<Integer, Integer> tag = counts.computeIfAbsent(kind + "/" + tagId, k -> new TreeMap<>());
        tag.merge(option, votes, Integer::sum);
        JsonObject byOption = new JsonObject();
        tag.forEach((index, count) -> byOption.addProperty(String.valueOf(index), count));
        JsonObject result = new JsonObject();
        result.addProperty("_id", tagId);
        result.add("counts", byOption);
        r.addProperty("status", 0);
        r.addProperty("msg", "ok");
        r.add("result", result);
        return r;
    }
}
