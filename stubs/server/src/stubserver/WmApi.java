// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文明安全施工 (wm/*). Records live in collection "wm" with projectId (the app's villageId), state
 * ("0" 待整改, "2" 待复验, "4" 完成; a 合格 check is done at once), code, redSpot (ids that have not
 * read it), "rounds" (one per check → rectification → review, for wm/checkRecord) and "comments".
 * Workbench lists and their counts split open records (state not "4") from done ones ("4"); the
 * problem-centre lists and counts filter by the exact state.
 */
final class WmApi {
    static void register(StubServer s, Store st) {
        s.register("wm/checkPhase", p -> new JSONArray(st.seed("wmCheckJD")));
        s.register("wm/checkInfoList", p -> new JSONArray(Store.where(
                Store.where(st.seed("wmCheckList"), "parentId", p.get("checkInfoId")), "type", p.get("type"))));

        s.register("wm/saveSafe", p -> {
            String pid = p.get("villageId");
            if (pid.isEmpty() || st.person(p.get("inspectionId")) == null) throw new Refusal("请重新登录");
            if (!p.has("content") || !p.has("checkStatus")) throw new Refusal("请填写完整的检查信息");
            JSONObject r = p.json().put("projectId", pid).put("createDate", Store.now());
            boolean ok = p.get("checkStatus").equals("0");
            r.put("state", ok ? "4" : "0").put("redSpot", join(p.get("rectificationId"), p.get("cuserId")));
            JSONObject round = new JSONObject().put("state", r.optString("state")).put("createDate", r.optString("createDate"))
                    .put("inspectionId", p.get("inspectionId")).put("emergency", p.get("emergency"))
                    .put("problemPhoto", p.get("problemPhoto")).put("problemDescribe", p.get("problemDescription"))
                    .put("rectificationId", p.get("rectificationId"));
            r.put("rounds", new JSONArray().put(round)).put("comments", new JSONArray());
            st.add("wm", r);
            return "提交成功";
        });

        s.register("wm/wmWorkJLList", p -> rows(st, p, true));
        s.register("wm/jsWorkList", p -> rows(st, p, true));
        s.register("wm/sgWorkList", p -> rows(st, p, true));
        s.register("wm/jlProblemList", p -> rows(st, p, false));
        s.register("wm/sgProblemList", p -> rows(st, p, false));
        s.register("wm/findOverCount", p -> counts(st, p, "noCount", "", "yesCount", "4"));
        s.register("wm/sgWorkCount", p -> counts(st, p, "dwc", "", "ywc", "4"));
        s.register("wm/listCount", p -> counts(st, p, "dfy", "2", "ytj", "0"));
        s.register("wm/sgProblemCount", p -> counts(st, p, "dzg", "0", "yzg", "2"));

        s.register("wm/details", p -> {
            JSONObject r = st.get("wm", p.get("id"));
            Store.markRead(r, p.get("userId"));
            JSONObject round = last(r);
            JSONObject[] c = content(st, r.optString("content"));
            String pid = r.optString("projectId");
            List<String> remarks = new ArrayList<>();
            for (JSONObject m : st.people(pid, "1")) remarks.add(m.optString("id"));
            JSONObject check = new JSONObject().put("villageId", named(st.name("projects", pid)))
                    .put("batchId", named(st.name("batches", r.optString("batchId")))).put("stage", r.optString("stage"))
                    .put("content", new JSONObject().put("col2", c[0].optString("name")).put("col1", c[1].optString("name"))
                            .put("name", c[2].optString("name")))
                    .put("inspectionId", st.personOrEmpty(r.optString("inspectionId")))
                    .put("createDate", r.optString("createDate")).put("cuserId", st.names(r.optString("cuserId")))
                    .put("state", r.optString("state")).put("remarks", join(String.join(",", remarks), r.optString("cuserId")));
            JSONArray comments = new JSONArray();
            for (JSONObject x : Store.list(r.optJSONArray("comments")))
                comments.put(new JSONObject(x.toString()).put("user", st.personOrEmpty(x.optString("userId"))));
            return new JSONObject().put("id", r.optString("id")).put("code", r.optString("code")).put("checkId", check)
                    .put("problem", r.optString("problem")).put("termDate", r.optString("termDate"))
                    .put("standard", r.optString("checkStatus")).put("emergency", r.optString("emergency"))
                    .put("col10", r.optString("rectificationId")).put("zgr", st.names(r.optString("rectificationId")))
                    .put("retificationId", round.has("retificationId") ? st.personOrEmpty(round.optString("retificationId")) : null)
                    .put("problemPhoto", r.optString("problemPhoto")).put("problemDescribe", r.optString("problemDescription"))
                    .put("wmCivilizedComments", comments);
        });

        s.register("wm/sgWCZG", p -> {
            JSONObject r = st.get("wm", p.get("id"));
            if (!r.optString("state").equals("0")) throw new Refusal("该记录不在待整改状态");
            String uid = p.get("rectificationId");
            String ids = r.optString("rectificationId");
            if (!ids.isEmpty() && !Store.hasId(ids, uid)) throw new Refusal("您不是该记录的整改人");
            r.put("state", "2").put("redSpot", join(r.optString("redSpot"), r.optString("inspectionId")));
            last(r).put("state", "2").put("retificationId", uid).put("rectificationDate", Store.now());
            return "整改完成";
        });

        s.register("wm/review", p -> {
            JSONObject r = st.get("wm", p.get("id"));
            if (!r.optString("state").equals("2")) throw new Refusal("该记录不在待复验状态");
            if (!p.has("checkStatus")) throw new Refusal("请选择检查情况");
            String now = Store.now();
            last(r).put("state", "4").put("reviewId", p.get("reviewId")).put("checkDate", now)
                    .put("acceptancePhoto", p.get("photo")).put("acceptanceDescribe", p.get("photoDescribe"));
            r.put("checkStatus", p.get("checkStatus")).put("emergency", p.get("emergency"));
            if (p.get("checkStatus").equals("0")) {
                r.put("state", "4");
            } else {
                if (p.has("rectificationId")) r.put("rectificationId", p.get("rectificationId"));
                if (p.has("termDate")) r.put("termDate", p.get("termDate"));
                r.put("state", "0").put("redSpot", join(r.optString("redSpot"), r.optString("rectificationId")));
                r.getJSONArray("rounds").put(new JSONObject().put("state", "0").put("createDate", now)
                        .put("inspectionId", p.get("reviewId")).put("emergency", p.get("emergency"))
                        .put("problemPhoto", p.get("photo")).put("problemDescribe", p.get("photoDescribe"))
                        .put("rectificationId", r.optString("rectificationId")));
            }
            return "复验提交成功";
        });

        s.register("wm/addComment", p -> {
            JSONObject r = st.get("wm", p.get("recordId"));
            if (p.get("comment").trim().isEmpty()) throw new Refusal("请输入批注内容");
            r.getJSONArray("comments").put(new JSONObject().put("userId", p.get("userId"))
                    .put("content", p.get("comment").trim()).put("crecordDate", Store.now()));
            return "批注成功";
        });

        s.register("wm/checkRecord", p -> {
            JSONObject r = st.get("wm", p.get("id"));
            List<JSONObject> out = new ArrayList<>();
            String[] labels = {"待整改", "", "待复验", "", "已完成"};
            for (JSONObject x : Store.list(r.optJSONArray("rounds"))) {
                JSONObject row = new JSONObject(x.toString()).put("code", r.optString("code"))
                        .put("col2", labels[Integer.parseInt(x.optString("state"))])
                        .put("inspectionId", st.personOrEmpty(x.optString("inspectionId")));
                JSONArray zpr = new JSONArray();
                for (String id : x.optString("rectificationId").split(",")) if (st.person(id) != null) zpr.put(st.person(id));
                row.put("zprList", zpr).put("retificationId", x.has("retificationId") ? st.personOrEmpty(x.optString("retificationId")) : null)
                        .put("reviewId", x.has("reviewId") ? st.personOrEmpty(x.optString("reviewId")) : null);
                if (!x.has("acceptancePhoto")) row.put("acceptancePhoto", "null");
                out.add(row);
            }
            Collections.reverse(out);
            return Store.page(out, p.num("pageNo", 0));
        });
    }

    /** A list page: the project's records by state (workbench: "4" done, anything else open), filtered and sorted. */
    private static JSONArray rows(Store st, Params p, boolean openOrDone) throws JSONException {
        List<JSONObject> l = st.list("wm", p.get("projectId"));
        String state = p.get("state");
        l = openOrDone && !state.equals("4") ? Store.open(l) : Store.where(l, "state", state);
        l = Store.where(Store.where(l, "batchId", p.get("batchId")), "stage", p.get("stage"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : l) {
            String names = content(st, r.optString("content"))[2].optString("name");
            if (!names.contains(p.get("content")) || !r.optString("code").contains(p.get("code"))
                    || !r.optString("problem").contains(p.get("problem"))) continue;
            JSONObject insp = st.personOrEmpty(r.optString("inspectionId"));
            out.add(new JSONObject().put("id", r.optString("id")).put("code", r.optString("code"))
                    .put("checkContent", names).put("content", named(names)).put("clientname", insp.optString("name"))
                    .put("inspectionId", insp).put("date", r.optString("createDate")).put("createDate", r.optString("createDate"))
                    .put("redSpot", r.optString("redSpot")).put("emergency", r.optString("emergency")));
        }
        // emergency is the order: "0" most urgent first, "1" least urgent first (urgency 2 > 1 > 0 > 3).
        final String order = p.get("emergency");
        if (!order.isEmpty())
            Collections.sort(out, (a, b) -> (rank(b) - rank(a)) * (order.equals("1") ? -1 : 1));
        return Store.page(out, p.num("pageNo", 0));
    }

    private static int rank(JSONObject row) { return "3012".indexOf(row.optString("emergency")); }

    private static JSONObject counts(Store st, Params p, String k1, String s1, String k2, String s2) throws JSONException {
        List<JSONObject> l = st.list("wm", p.get("projectId"));
        int a = s1.isEmpty() ? Store.open(l).size() : Store.where(l, "state", s1).size();
        return new JSONObject().put(k1, String.valueOf(a)).put(k2, String.valueOf(Store.where(l, "state", s2).size()));
    }

    private static JSONObject last(JSONObject r) {
        JSONArray a = r.optJSONArray("rounds");
        return a.optJSONObject(a.length() - 1);
    }

    /** [category, item, content] for comma content ids: the content names joined, the first one's parents. */
    private static JSONObject[] content(Store st, String ids) throws JSONException {
        List<String> names = new ArrayList<>();
        JSONObject first = null;
        for (String id : ids.split(","))
            for (JSONObject c : st.seed("wmCheckList"))
                if (c.optString("id").equals(id)) {
                    names.add(c.optString("name"));
                    if (first == null) first = c;
                }
        JSONObject item = first == null ? new JSONObject() : byId(st, first.optString("parentId"));
        return new JSONObject[] {byId(st, item.optString("parentId")), item, named(String.join(",", names))};
    }

    private static JSONObject byId(Store st, String id) {
        JSONObject c = st.byId("wmCheckList", id);
        return c == null ? new JSONObject() : c;
    }

    private static JSONObject named(String name) throws JSONException { return new JSONObject().put("name", name); }

    /** Comma lists joined without blanks or repeats. */
    private static String join(String... lists) {
        Set<String> out = new LinkedHashSet<>();
        for (String l : lists) for (String id : l.split(",")) if (!id.isEmpty()) out.add(id);
        return String.join(",", out);
    }
}
