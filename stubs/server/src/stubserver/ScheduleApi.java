// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程进度 and files (schedule/*, file/*). Progress problems live in collection "schedule":
 * {projectId, clientId, batchId, itemId, overdue, problem (text), state "0" 严重滞后 / "1" 滞后 /
 * "2" 正常, cuserId, problemPhoto, photoDes, comments[], redSpot}; lists and details read them as
 * the app's screens expect. Plan items are the seed's "scheduleItems".
 */
final class ScheduleApi {
    /** The archive categories (file/count type = index): collection and name. */
    static final String[][] FILES = {{"stjc", "实体检测"}, {"schedule", "工程进度"}, {"material", "材料验收"},
            {"equipment", "设备验收"}, {"wm", "文明安全施工"}};

    static void register(StubServer s, Store st) {
        s.register("schedule/workListCount", p -> String.valueOf(st.list("schedule", p.get("projectId")).size()));
        s.register("schedule/itemList", p -> {
            List<JSONObject> out = new ArrayList<>();
            // WtlbAddActivity parses endDate as "yyyy-MM-dd HH:mm:ss".
            for (JSONObject i : st.seed("scheduleItems", p.get("projectId")))
                out.add(new JSONObject(i.toString()).put("endDate", i.optString("endDate") + " 23:59:59"));
            return out;
        });
        s.register("schedule/photoh5", p -> {
            JSONObject i = st.byId("scheduleItems", p.get("schItemId"));
            if (i == null) throw new Refusal("工期计划不存在");
            return new JSONObject().put("gantUrl", i.optString("gantUrl"));
        });
        s.register("schedule/add", p -> {
            if (!p.get("state").matches("[012]")) throw new Refusal("请选择检查情况");
            if (!p.has("problem")) throw new Refusal("请输入问题描述");
            JSONObject r = p.json().put("comments", new JSONArray());
            List<String> unread = new ArrayList<>();
            for (String id : (p.get("cuserId") + "," + ids(st.people(p.get("projectId"), "2"))).split(","))
                if (!id.isEmpty() && !id.equals(p.get("clientId")) && !unread.contains(id)) unread.add(id);
            st.add("schedule", r.put("redSpot", String.join(",", unread)));
            return "提交成功";
        });
        s.register("schedule/list", p -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : Store.where(st.list("schedule", p.get("projectId")), "batchId", p.get("batchId"))) {
                JSONObject v = view(st, r);
                if (v.optString("code").contains(p.get("code")) && v.optString("description").contains(p.get("description"))
                        && (!p.has("beginTime") || v.optString("startDate").compareTo(p.get("beginTime")) >= 0)
                        && (!p.has("endTime") || v.optString("endDate").compareTo(p.get("endTime") + "~") <= 0)) out.add(v);
            }
            // "state" is the order: "0" 由急到缓 (严重滞后 first), "1" 由缓到急.
            final int dir = "1".equals(p.get("state")) ? -1 : 1;
            Collections.sort(out, (a, b) -> dir * a.optString("state").compareTo(b.optString("state")));
            return Store.page(out, p.num("pageNo", 0));
        });
        s.register("schedule/details", p -> {
            JSONObject r = st.get("schedule", p.get("scheduleId"));
            Store.markRead(r, p.get("userId"));
            return view(st, r);
        });
        s.register("schedule/addComment", p -> {
            JSONObject r = st.get("schedule", p.get("scheduleId"));
            if (p.get("comment").trim().isEmpty()) throw new Refusal("请添加批注信息");
            JSONObject u = st.person(p.get("clientId"));
            if (u == null) throw new Refusal("用户不存在");
            r.getJSONArray("comments").put(new JSONObject().put("content", p.get("comment")).put("crecordDate", Store.now())
                    .put("user", new JSONObject().put("name", u.optString("name")).put("tel", u.optString("tel"))));
            return "批注成功";
        });
        s.register("file/count", p -> {
            List<JSONObject> out = new ArrayList<>();
            for (int t = 0; t < FILES.length; t++)
                out.add(new JSONObject().put("type", String.valueOf(t)).put("name", FILES[t][1])
                        .put("count", String.valueOf(archive(st, t, p.get("projectId")).size())));
            return out;
        });
        s.register("file/list", p -> {
            int t = p.num("type", -1);
            if (t < 0 || t >= FILES.length) throw new Refusal("未知的归档类型");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : archive(st, t, p.get("projectId"))) {
                JSONObject who = r.optJSONObject("inspectionId");
                if (who == null) who = st.person(r.optString("clientId", r.optString("inspectionId")));
                out.add(new JSONObject().put("id", r.optString("id")).put("code", r.optString("code")).put("dtype", r.optString("dtype"))
                        .put("content", r.optString("problem", r.optString("name"))).put("time", r.optString("createTime"))
                        .put("inspection", who == null ? "" : who.optString("name")));
            }
            return Store.page(out, p.num("pageNo", 0));
        });
    }

    /** The archived records of a category: every progress problem; of the other areas, those done (state "4"). */
    private static List<JSONObject> archive(Store st, int type, String projectId) {
        List<JSONObject> l = st.list(FILES[type][0], projectId);
        return type == 1 ? l : Store.where(l, "state", "4");
    }

    /** A progress problem as the list rows and the details screen read it. */
    private static JSONObject view(Store st, JSONObject r) throws JSONException {
        JSONObject item = st.byId("scheduleItems", r.optString("itemId"));
        if (item == null) item = new JSONObject();
        JSONObject who = st.person(r.optString("clientId"));
        return new JSONObject().put("id", r.optString("id")).put("code", r.optString("code")).put("state", r.optString("state"))
                .put("projectId", named(st, "projects", r.optString("projectId")))
                .put("batchId", named(st, "batches", r.optString("batchId")))
                .put("item", named(st, "scheduleItems", r.optString("itemId")))
                .put("startDate", item.optString("startDate")).put("endDate", item.optString("endDate"))
                .put("overDay", String.valueOf(Math.max(0, r.optInt("overdue", 0))))
                .put("description", r.optString("problem")).put("createDate", r.optString("createTime"))
                .put("col1", r.optString("cuserId")).put("col2", st.names(r.optString("cuserId")))
                .put("inspectionId", who == null ? new JSONObject() : new JSONObject().put("name", who.optString("name")).put("tel", who.optString("tel")))
                .put("comments", r.optJSONArray("comments")).put("problem", r.optString("problemPhoto"))
                .put("problemDes", r.optString("photoDes")).put("redSpot", r.optString("redSpot"));
    }

    private static JSONObject named(Store st, String seedKey, String id) throws JSONException {
        return new JSONObject().put("id", id).put("name", st.name(seedKey, id));
    }

    private static String ids(List<JSONObject> people) {
        List<String> out = new ArrayList<>();
        for (JSONObject o : people) out.add(o.optString("id"));
        return String.join(",", out);
    }
}
