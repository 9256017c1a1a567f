// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shared pickers: batches, people (copy-to, rectifiers, acceptors) and buildings of a project. */
final class PickerApi {
    static void register(StubServer s, Store st) {
        // Batches of the project of one type ("0" entity, "1" material, "2" safety, "3"/"4" schedule): [{id,name,type}].
        s.register("app/batchList", p -> Store.where(st.seed("batches", project(p)), "type", p.get("type")));
        // Copy-to people by role: JL 监理 ("2"), SG 施工 ("0"), JS 建设 ("1"); ids are member ids.
        s.register("app/cuserList", p -> {
            String pid = project(p);
            return new JSONObject().put("JL", new JSONArray(st.people(pid, "2")))
                    .put("SG", new JSONArray(st.people(pid, "0"))).put("JS", new JSONArray(st.people(pid, "1")));
        });
        // Rectifiers (type "0") or acceptors (type "2") of the project: [{id,name,...}].
        s.register("app/XZZGRList", p -> st.people(project(p), p.get("type")));
        // Buildings of one kind: "0" flat areas [{id,name,blueprint}], "1" 楼栋/单元/层/室 and "2" area trees (baseBuildInfos).
        s.register("app/buildInfoList", p -> Store.where(st.seed("buildings", project(p)), "type", p.get("type")));
    }

    /** The asked project: without one every project's items would answer. */
    private static String project(Params p) throws Refusal {
        if (!p.has("projectId")) throw new Refusal("请先选择项目");
        return p.get("projectId");
    }
}
