// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 材料/设备验收 (material/*, equipment/*, other/sgCLSBCount). Records live in the collections
 * "material" and "equipment", keyed by projectId, with a string state:
 * material 0 待验收 → (acceptanceMaterial) 1 待送检 when sent for testing, else 4 →
 * (applyReinspect) 3 待复验 → (saveReview) 4; equipment 0 待验收 → (isSure) 4.
 * At state 4 "situation" is "0" 合格 or "1" 不合格. The submitter is "clientId" (shown as inspectionId).
 */
final class MaterialApi {
    static void register(StubServer s, Store st) {
        s.register("other/sgCLSBCount", p -> new JSONObject()
                .put("cl", String.valueOf(Store.open(st.list("material", p.get("projectId"))).size()))
                .put("sb", String.valueOf(Store.open(st.list("equipment", p.get("projectId"))).size())));

        // ---- material ----
        s.register("material/addMaterial", p -> {
            JSONObject r = p.json();
            r.put("projectId", p.get("projectId")).put("state", "0").put("goDate", Store.now())
                    .put("goPhoto", p.get("photo")).put("goDecript", p.get("photoDescription"))
                    .put("offerCompanyId", p.get("supplier")).put("col5", p.get("ysr"))
                    .put("ysr", st.names(p.get("ysr"))).put("redSpot", p.get("ysr")).put("comments", new JSONArray());
            st.add("material", r);
            return "材料验收提交成功";
        });
        s.register("material/materialList", p -> {
            List<JSONObject> l = st.list("material", p.get("projectId"));
            // The supervisor's 送检 tab (state "2") holds every record in the testing stages 1–3.
            l = p.get("state").equals("2") ? Store.where(l, "state", "1", "2", "3") : Store.where(l, "state", p.get("state"));
            return views(st, l, p);
        });
        s.register("material/materialjslist", p -> {
            List<JSONObject> l = st.list("material", p.get("projectId"));
            return views(st, p.get("state").equals("4") ? Store.where(l, "state", "4") : Store.open(l), p);
        });
        s.register("material/JSCount", p -> {
            List<JSONObject> l = st.list("material", p.get("projectId"));
            return new JSONObject().put("noCount", String.valueOf(Store.open(l).size()))
                    .put("yesCount", String.valueOf(Store.where(l, "state", "4").size()));
        });
        s.register("material/jlListCount", p -> {
            List<JSONObject> l = st.list("material", p.get("projectId"));
            return new JSONObject().put("jc", String.valueOf(Store.where(l, "state", "0").size()))
                    .put("sj", String.valueOf(Store.where(l, "state", "1", "2", "3").size()));
        });
        // Tab "0" material, "1" equipment: the records not finished yet.
        s.register("material/sgProblemList", p ->
                views(st, Store.open(st.list(p.get("state").equals("1") ? "equipment" : "material", p.get("projectId"))), p));
        s.register("material/seeDetails", p -> view(st, st.get("material", p.get("materialId"))));
        s.register("material/addComment", p -> comment(st, st.get("material", p.get("problemId")), p));
        s.register("material/acceptanceMaterial", p -> {
            JSONObject r = inState(st.get("material", p.get("acceptMaterialId")), "0", "该材料已验收");
            if (!p.has("sendCheck")) throw new Refusal("请选择是否送检");
            boolean send = p.get("sendCheck").equals("0");
            if (!send && !p.has("situation")) throw new Refusal("请选择检验情况");
            r.put("sendCheck", p.get("sendCheck")).put("situation", send ? "" : p.get("situation"))
                    .put("sketch", p.get("sketch")).put("receive", p.get("clientId")).put("receiveDate", Store.now())
                    .put("receivePhoto", p.get("problemPhoto")).put("receiveDecript", p.get("problemDescription"))
                    .put("col3", p.get("copyPeople")).put("col1", st.names(p.get("copyPeople")))
                    .put("redSpot", p.get("copyPeople")).put("state", send ? "1" : "4");
            return "验收提交成功";
        });
        s.register("material/applyReinspect", p -> {
            inState(st.get("material", p.get("materialId")), "1", "该材料不在待送检状态").put("state", "3");
            return "已申请复验";
        });
        s.register("material/saveReview", p -> {
            JSONObject r = inState(st.get("material", p.get("materialId")), "3", "该材料不在待复验状态");
            if (!p.has("checkStatus")) throw new Refusal("请选择检验情况");
            r.put("situation", p.get("checkStatus")).put("review", p.get("clientId")).put("reviewDate", Store.now())
                    .put("reviewPhoto", p.get("photo")).put("reviewDecript", p.get("photoDescription")).put("state", "4");
            return "复验提交成功";
        });

        // ---- equipment ----
        s.register("equipment/add", p -> {
            JSONObject r = p.json();
            r.put("projectId", p.get("villageId")).put("state", "0").put("col1", p.get("cuserId"))
                    .put("col2", st.names(p.get("cuserId"))).put("redSpot", p.get("cuserId")).put("comments", new JSONArray());
            st.add("equipment", r);
            return "设备验收提交成功";
        });
        s.register("equipment/list", p -> views(st, Store.where(st.list("equipment", p.get("projectId")), "state", p.get("state")), p));
        s.register("equipment/jlListCount", p -> {
            List<JSONObject> l = st.list("equipment", p.get("projectId"));
            return new JSONObject().put("dys", String.valueOf(Store.where(l, "state", "0").size()))
                    .put("ywc", String.valueOf(Store.where(l, "state", "4").size()));
        });
        s.register("equipment/details", p -> view(st, st.get("equipment", p.get("problemId"))));
        s.register("equipment/addComment", p -> comment(st, st.get("equipment", p.get("problemId")), p));
        s.register("equipment/isSure", p -> {
            JSONObject r = inState(st.get("equipment", p.get("problemId")), "0", "该设备已验收");
            if (!p.has("situation")) throw new Refusal("请选择检验情况");
            r.put("situation", p.get("situation")).put("receive", p.get("clientId")).put("receiveDate", Store.now())
                    .put("receivePhoto", p.get("photo")).put("receiveDecript", p.get("photoDes")).put("state", "4");
            return "验收提交成功";
        });
    }


    private static JSONObject inState(JSONObject r, String state, String message) throws Refusal {
        if (!r.optString("state").equals(state)) throw new Refusal(message);
        return r;
    }

    private static String comment(Store st, JSONObject r, Params p) throws Exception {
        if (p.get("comment").trim().isEmpty()) throw new Refusal("请添加批注信息");
        r.getJSONArray("comments").put(new JSONObject().put("content", p.get("comment"))
                .put("crecordDate", Store.now()).put("user", st.personOrEmpty(p.get("clientId"))));
        return "批注提交成功";
    }

    private static JSONArray views(Store st, List<JSONObject> l, Params p) throws JSONException {
        JSONArray page = Store.page(l, p.num("pageNo", 0));
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) out.put(view(st, page.getJSONObject(i)));
        return out;
    }

    /** A copy of the record as the app reads it: the ids of people, project and batch as objects. */
    private static JSONObject view(Store st, JSONObject r) throws JSONException {
        JSONObject v = new JSONObject(r.toString());
        String pid = r.optString("projectId");
        JSONObject project = new JSONObject().put("id", pid).put("name", st.name("projects", pid));
        JSONObject batch = new JSONObject().put("id", r.optString("batch")).put("name", st.name("batches", r.optString("batch")));
        v.put("villageId", project).put("batch", batch).put("createDate", r.optString("createTime"))
                .put("inspectionId", st.personOrEmpty(r.optString("clientId")));
        if (r.has("receive")) v.put("receiveId", st.personOrEmpty(r.optString("receive")));
        if (r.has("review")) v.put("reviewId", st.personOrEmpty(r.optString("review")));
        return v;
    }
}
