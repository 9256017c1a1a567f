// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实体检测. A record (collection "stjc") holds what the app sent plus projectId, dtype ("1" 非数据型,
 * "0" 数据型), state ("0" 待整改, "2" 待复验, "4" 已完成) and redSpot (member ids that have not read it).
 * Each inspection round is a record of "stjcRecord" (entityId, state, inspector, rectifiers, photos,
 * reviewer); comments are records of "stjcComment" (entityId, userId, content).
 */
final class StjcApi {
    private static final String[] EMERGENCY_RANK = {"2", "1", "0", "3"};

    static void register(StubServer s, Store st) {
        s.register("app/projectCheckInfos", p -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.seed("checkAreas"))
                if (a.optString("projectId").isEmpty() || a.optString("projectId").equals(p.get("projectId"))) out.add(a);
            return out;
        });
        s.register("app/entityDataSave", p -> save(st, p, "0"));
        s.register("app/saveEntity", p -> save(st, p, "1"));
        Api openOrDone = p -> Store.page(search(st, p, open(st, p)), p.num("pageNo", 0));
        s.register("app/showList", openOrDone);
        s.register("app/JSList", openOrDone);
        s.register("app/showSGList", p -> Store.page(search(st, p, Store.where(rows(st, p), "state", p.get("state"))), p.num("pageNo", 0)));
        s.register("app/JLWTZXList", p -> Store.page(Store.where(rows(st, p), "state", p.get("state")), p.num("pageNo", 0)));
        s.register("app/listcount", p -> count(st, p));
        s.register("app/JSCount", p -> count(st, p));
        Api byStates = p -> new JSONObject()
                .put("noCount", String.valueOf(Store.where(rows(st, p), "state", p.get("state")).size()))
                .put("yesCount", String.valueOf(Store.where(rows(st, p), "state", p.get("state2")).size()));
        s.register("app/listcounttwo", byStates);
        s.register("app/JLWTZXCount", byStates);
        s.register("app/seeEntity", p -> seeEntity(st, p));
        s.register("app/changeOver", p -> {
            JSONObject round = st.get("stjcRecord", p.get("recordId"));
            JSONObject rec = st.get("stjc", round.optString("entityId"));
            if (!rec.optString("state").equals("0")) throw new Refusal("该记录不在待整改状态");
            round.put("state", "2").put("col2", "待复验").put("rectifier", p.get("clientId")).put("rectificationDate", Store.now());
            rec.put("state", "2");
            unread(st, rec, p.get("clientId"));
            return "整改完成,等待复验";
        });
        s.register("app/saveReinspect", p -> {
            JSONObject rec = st.get("stjc", p.get("entityId"));
            if (!rec.optString("state").equals("2")) throw new Refusal("该记录不在待复验状态");
            if (!p.has("checkStatus")) throw new Refusal("请选择检查情况");
            JSONObject round = rounds(st, rec).get(0);
            boolean ok = p.get("checkStatus").equals("0");
            round.put("state", "4").put("col2", ok ? "复验合格" : "复验不合格").put("reviewer", p.get("clientId"))
                    .put("checkDate", Store.now()).put("acceptancePhoto", p.get("photo"))
                    .put("acceptanceDescription", p.get("photoDescription"));
            rec.put("state", ok ? "4" : "0");
            if (!ok) {
                rec.put("termDate", p.get("termDate")).put("emergency", p.get("emergency"));
                newRound(st, rec, p.get("clientId"), rec.optString("problem"), "1", members(st, p.get("entityId3"), rec),
                        p.get("photo"), p.get("photoDescription"));
            }
            unread(st, rec, p.get("clientId"));
            return ok ? "复验合格,检测完成" : "复验不合格,已退回整改";
        });
        s.register("app/addComment", p -> {
            JSONObject round = st.get("stjcRecord", p.get("recordId"));
            if (!p.has("content")) throw new Refusal("请输入内容");
            st.add("stjcComment", new JSONObject().put("entityId", round.optString("entityId"))
                    .put("userId", p.get("userId")).put("content", p.get("content")));
            return "批注成功";
        });
        s.register("app/seeMore", p -> {
            JSONObject rec = st.get("stjc", p.get("entityId"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : rounds(st, rec)) out.add(roundView(st, rec, r));
            return Store.page(out, p.num("pageNo", 0));
        });
    }

    private static Object save(Store st, Params p, String dtype) throws Exception {
        String pid = p.get("projectId");
        if (st.member(p.get("clientId"), pid) == null) throw new Refusal("用户不存在");
        JSONObject content = find(st.seed("checkAreas"), p.get("content"));
        if (content == null) throw new Refusal("请选择检查内容");
        if (!p.has("checkStatus")) throw new Refusal("请选择检查情况");
        boolean failed = p.get("checkStatus").equals("1");
        JSONObject rec = new JSONObject();
        for (String k : new String[] {"projectId", "content", "batchId", "pos", "termDate", "cuserId", "emergency", "problem"})
            rec.put(k, p.get(k));
        rec.put("dtype", dtype).put("state", failed ? "0" : "4").put("clientId", p.get("clientId"))
                .put("contentName", content.optString("name")).put("areaType", content.optString("areaType"))
                .put("standard", content.optString("standard"))
                .put("data", p.has("data") ? new JSONArray(p.get("data")) : new JSONArray());
        st.add("stjc", rec);
        newRound(st, rec, p.get("clientId"), p.get("problem"), p.get("checkStatus"),
                failed ? members(st, p.get("rectificationId"), rec) : "", p.get("problemPhoto"), p.get("problemDescription"));
        unread(st, rec, p.get("clientId"));
        return "提交成功";
    }

    private static void newRound(Store st, JSONObject rec, String inspector, String problem, String checkStatus,
                                 String rectifiers, String photo, String desc) throws JSONException {
        boolean failed = checkStatus.equals("1");
        st.add("stjcRecord", new JSONObject().put("entityId", rec.optString("id")).put("inspector", inspector)
                .put("problem", problem).put("standard", checkStatus).put("rectifiers", rectifiers)
                .put("state", failed ? "0" : "4").put("col2", failed ? "待整改" : "合格").put("emergency", rec.optString("emergency"))
                .put("problemPhoto", photo).put("problemDescription", desc).put("checkDate", Store.now()));
    }

    /** The given comma ids as the record's project member ids (the app compares member ids). */
    private static String members(Store st, String ids, JSONObject rec) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject m = st.member(id.trim(), rec.optString("projectId"));
            if (m != null) out.add(m.optString("id"));
        }
        return String.join(",", out);
    }

    /** Every member of the record's project but the one who acted has an unread change. */
    private static void unread(Store st, JSONObject rec, String actor) throws JSONException {
        JSONObject me = st.member(actor, rec.optString("projectId"));
        List<String> ids = new ArrayList<>();
        for (JSONObject m : st.seed("members", rec.optString("projectId")))
            if (me == null || !m.optString("id").equals(me.optString("id"))) ids.add(m.optString("id"));
        rec.put("redSpot", String.join(",", ids));
    }

    /** The rounds of a record, newest first. */
    private static List<JSONObject> rounds(Store st, JSONObject rec) {
        List<JSONObject> l = Store.where(st.records("stjcRecord"), "entityId", rec.optString("id"));
        java.util.Collections.reverse(l);
        return l;
    }

    private static List<JSONObject> open(Store st, Params p) throws JSONException {
        List<JSONObject> l = rows(st, p);
        return p.get("state").equals("4") ? Store.where(l, "state", "4") : Store.open(l);
    }

    private static JSONObject count(Store st, Params p) throws JSONException {
        List<JSONObject> l = rows(st, p);
        return new JSONObject().put("noCount", String.valueOf(Store.open(l).size()))
                .put("yesCount", String.valueOf(Store.where(l, "state", "4").size()));
    }

    /** The search popup's filters (blank ones keep all) and its emergency order. */
    private static List<JSONObject> search(Store st, Params p, List<JSONObject> l) throws JSONException {
        l = Store.where(Store.where(l, "batchId", p.get("batchId")), "areaType", p.get("areaType"));
        if (p.get("dataType").equals("0")) l = Store.whereNot(l, "dtype", "1");
        if (p.get("dataType").equals("1")) l = Store.where(l, "dtype", "1");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : l) if (r.optString("contentName").contains(p.get("contentName"))) out.add(r);
        if (p.has("orderByEmergency")) {
            final int sign = p.get("orderByEmergency").equals("1") ? -1 : 1;
            out.sort((a, b) -> sign * (rank(a) - rank(b)));
        }
        return out;
    }

    private static int rank(JSONObject r) { return java.util.Arrays.asList(EMERGENCY_RANK).indexOf(r.optString("emergency")); }

    /** The project's records as list rows (both row shapes), newest first. */
    private static List<JSONObject> rows(Store st, Params p) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : st.list("stjc", p.get("projectId"))) {
            JSONObject inspector = st.person(r.optString("clientId"));
            String who = inspector == null ? "" : inspector.optString("name");
            out.add(new JSONObject(r.toString()).put("name2", r.optString("contentName")).put("userName", who)
                    .put("col2", who).put("date", r.optString("createTime")).put("createDate", r.optString("createTime"))
                    .put("col1", place(st, r)[0].isEmpty() ? "无区域" : place(st, r)[0])
                    .put("content", new JSONObject().put("name", r.optString("contentName")))
                    .put("readUserId", r.optString("redSpot")));
        }
        return out;
    }

    private static Object seeEntity(Store st, Params p) throws Exception {
        JSONObject rec = st.get("stjc", p.get("entityId"));
        JSONObject me = st.member(p.get("userId"), rec.optString("projectId"));
        if (me != null) Store.markRead(rec, me.optString("id"));
        String pid = rec.optString("projectId");
        String[] place = place(st, rec);
        JSONObject node = find(st.seed("buildings", pid), rec.optString("pos"));
        List<String> js = new ArrayList<>();
        for (JSONObject m : Store.where(st.seed("members", pid), "type", "1")) js.add(m.optString("id"));
        JSONObject ent = new JSONObject().put("projectId", named(st.name("projects", pid)))
                .put("batchId", named(st.name("batches", rec.optString("batchId"))))
                .put("content", named(rec.optString("contentName"))).put("areaType", rec.optString("areaType"))
                .put("lnumber", place[1]).put("dnumber", place[2]).put("rnumber", place[3]).put("areaName", place[0])
                .put("standard", rec.optString("standard"))
                .put("buildId", node == null ? JSONObject.NULL : new JSONObject().put("blueprint", node.optString("blueprint")))
                .put("state", rec.optString("state")).put("remarks", String.join(",", js))
                .put("emergency", rec.optString("emergency")).put("termDate", deadline(rec))
                .put("cuserId", st.names(rec.optString("cuserId")));
        JSONArray comments = new JSONArray(), blocks = new JSONArray();
        for (JSONObject c : Store.where(st.records("stjcComment"), "entityId", rec.optString("id"))) {
            comments.put(new JSONObject().put("content", c.optString("content")).put("crecordDate", c.optString("createTime"))
                    .put("user", st.personOrEmpty(c.optString("userId"))));
        }
        JSONArray data = rec.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject g = data.optJSONObject(i);
            JSONArray pts = g.optJSONArray("points");
            List<String> ps = new ArrayList<>();
            for (int j = 0; pts != null && j < pts.length(); j++) ps.add(pts.optString(j));
            blocks.put(new JSONObject().put("name", g.optString("name")).put("points", String.join("a,z.", ps)));
        }
        return new JSONObject().put("entDetection", ent).put("EntCivilizedRecord", roundView(st, rec, rounds(st, rec).get(0)))
                .put("entCivilizedComment", comments).put("entMeasuredBlock", blocks);
    }

    /** A round as EntCivilizedRecord (details) and as a row of app/seeMore. */
    private static JSONObject roundView(Store st, JSONObject rec, JSONObject r) throws JSONException {
        String pid = rec.optString("projectId");
        List<String> names = new ArrayList<>();
        JSONArray zpr = new JSONArray();
        for (String id : r.optString("rectifiers").split(",")) {
            JSONObject u = st.person(id);
            if (u != null) { names.add(u.optString("name")); zpr.put(u); }
        }
        String[] ids = r.optString("rectifiers").split(",");
        JSONObject rectifier = r.has("rectifier") ? person(st, r.optString("rectifier"), pid)
                : ids.length == 1 && !ids[0].isEmpty() ? person(st, ids[0], pid) : null;
        JSONObject v = new JSONObject(r.toString()).put("inspectionId", person(st, r.optString("inspector"), pid))
                .put("ectificationId", rectifier == null ? JSONObject.NULL : rectifier)
                .put("reviewId", r.has("reviewer") ? person(st, r.optString("reviewer"), pid) : JSONObject.NULL)
                .put("zgr", String.join(",", names)).put("col10", r.optString("rectifiers")).put("zprList", zpr)
                .put("createDate", r.optString("createTime"));
        if (!r.has("acceptancePhoto")) v.put("acceptancePhoto", JSONObject.NULL);
        return v;
    }

    /** person() with the member's role type (the app reads inspectionId.type). */
    private static JSONObject person(Store st, String anyId, String pid) {
        JSONObject m = st.member(anyId, pid);
        JSONObject u = st.person(m == null ? anyId : m.optString("id"));
        return u == null ? new JSONObject() : u;
    }

    /** {area text, building, unit, floor+room} of the record's pos in the project's buildings. */
    private static String[] place(Store st, JSONObject rec) {
        List<String> path = new ArrayList<>();
        for (JSONObject b : st.seed("buildings", rec.optString("projectId")))
            if (pathTo(b, rec.optString("pos"), path)) break;
        String[] out = {String.join("", path), "", "", ""};
        for (int i = 0; i < path.size() && i < 3; i++) out[i + 1] = path.get(i);
        for (int i = 3; i < path.size(); i++) out[3] += path.get(i);
        return out;
    }

    private static boolean pathTo(JSONObject node, String id, List<String> path) {
        path.add(node.optString("name"));
        if (!id.isEmpty() && node.optString("id").equals(id)) return true;
        for (JSONObject c : Store.list(node.optJSONArray("baseBuildInfos"))) if (pathTo(c, id, path)) return true;
        path.remove(path.size() - 1);
        return false;
    }

    /** The node with this id anywhere in a tree of parentList/baseBuildInfos arrays, or null. */
    private static JSONObject find(List<JSONObject> nodes, String id) {
        for (JSONObject n : nodes) {
            if (!id.isEmpty() && n.optString("id").equals(id)) return n;
            JSONArray kids = n.optJSONArray("parentList") != null ? n.optJSONArray("parentList") : n.optJSONArray("baseBuildInfos");
            JSONObject f = find(Store.list(kids), id);
            if (f != null) return f;
        }
        return null;
    }

    private static JSONObject named(String name) throws JSONException { return new JSONObject().put("name", name); }

    /** The deadline as a date: the record's day plus termDate days ("" when none). */
    private static String deadline(JSONObject rec) {
        int days;
        try { days = Integer.parseInt(rec.optString("termDate")); } catch (NumberFormatException e) { return ""; }
        Calendar c = Calendar.getInstance();
        try { c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(rec.optString("createTime"))); } catch (Exception ignored) { }
        c.add(Calendar.DAY_OF_MONTH, days);
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
