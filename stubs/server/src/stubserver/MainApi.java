// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Login, projects, "mine" screens, notices, offline package, counts, push jumps, version, image upload. */
final class MainApi {
    /** Collection name → the type other/jumpDetails reports (MyReceiver opens a screen per type). */
    static final Map<String, String> JUMP_TYPES = new LinkedHashMap<>();
    static {
        JUMP_TYPES.put("stjc", "STJC");
        JUMP_TYPES.put("wm", "WMAQ");
        JUMP_TYPES.put("material", "CLJC");
        JUMP_TYPES.put("equipment", "SBYS");
        JUMP_TYPES.put("schedule", "GCJD");
    }

    static void register(StubServer s, Store st) {
        s.register("app/login", p -> {
            JSONObject u = checkLogin(st, p);
            List<JSONObject> ms = st.memberships(u.optString("id"));
            String type = ms.isEmpty() ? "0" : ms.get(0).optString("type");
            JSONObject r = st.person(u.optString("id")).put("type", type);
            // col1/col2 become JPush tags: the role tag and the duty name.
            return r.put("col1", new String[] {"SG", "JS", "JL"}[Integer.parseInt(type)])
                    .put("col2", u.optJSONObject("dutiesId").optString("name"));
        });
        s.register("app/projectList", p -> {
            // Every project of the user, also when the app sends the member id of the current project.
            JSONObject u = st.user(p.get("clientId"));
            if (u == null) throw new Refusal("用户不存在");
            List<JSONObject> out = new ArrayList<>();
            for (String id : projectIds(st, u.optString("id"))) {
                JSONObject pr = st.byId("projects", id);
                out.add(new JSONObject().put("id", id).put("name", pr.optString("name")).put("address", pr.optString("address")));
            }
            return Store.page(out, p.num("page", 0));
        });
        s.register("app/loginByProject", p -> {
            JSONObject u = checkLogin(st, p);
            JSONObject m = st.member(u.optString("id"), p.get("projectId"));
            if (m == null || !m.optString("projectId").equals(p.get("projectId"))) throw new Refusal("您不是该项目的成员");
            return st.person(m.optString("id")).put("projectId", m.optString("projectId"));
        });
        s.register("app/updatePassword", p -> {
            JSONObject u = st.user(p.get("clientId"));
            if (u == null) throw new Refusal("用户不存在");
            if (!u.optString("password").equals(p.get("oldPassword"))) throw new Refusal("原密码错误");
            String np = p.get("newPassword").trim();
            if (np.isEmpty()) throw new Refusal("新密码不能为空");
            if (!np.equals(p.get("confirmPassword").trim())) throw new Refusal("两次输入的新密码不一致");
            u.put("password", np);
            return "密码修改成功";
        });
        s.register("app/aboutMe", p -> st.baseUrl + "about.html");
        s.register("app/messList", p -> {
            // Notices: seed "notices" plus records of collection "notice"; those with no projectId go to everyone.
            Set<String> mine = projectIds(st, p.get("clientId"));
            List<JSONObject> all = st.seed("notices");
            all.addAll(st.records("notice"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : all) if (n.optString("projectId").isEmpty() || mine.contains(n.optString("projectId"))) out.add(n);
            Collections.sort(out, (a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
            return Store.page(out, p.num("pageNo", 0));
        });
        s.register("other/downLoad", p -> downLoad(st, p.get("clientId")));
        s.register("app/version", p -> {
            JSONObject v = new JSONObject(st.seedObject("version").toString());
            return v.put("version_path", st.baseUrl + "download/" + v.optString("version_name") + ".apk");
        });
        s.register("app/uploadAndroid", p -> {
            if (!p.has("photo")) throw new Refusal("没有图片数据");
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(p.get("photo"));
            } catch (IllegalArgumentException e) {
                throw new Refusal("图片数据错误");
            }
            if (img.length < 3 || (img[0] & 0xff) != 0xFF || (img[1] & 0xff) != 0xD8) throw new Refusal("图片不是JPEG格式");
            return st.saveFile(img, "jpg");
        });
        s.register("other/jumpDetails", p -> {
            String code = p.get("code").trim(); // the app sends the last 17 chars of the push text
            if (code.length() > 17) code = code.substring(code.length() - 17);
            for (Map.Entry<String, String> e : JUMP_TYPES.entrySet())
                for (JSONObject r : st.records(e.getKey()))
                    if (!code.isEmpty() && r.optString("code").equals(code)) {
                        JSONObject item = new JSONObject().put("id", r.optString("id")).put("dtype", r.optString("dtype"));
                        return new JSONObject().put("type", e.getValue()).put("result", new JSONArray().put(item));
                    }
            throw new Refusal("未找到编号为" + code + "的记录");
        });

        // Counting rule (simple on purpose; area code may refine it): only records whose projectId is
        // the asked project count. A record waits for 施工 when its state is "0" (待整改) and for
        // 监理 when it is "2" (待复验); 建设 sees every open record (state not "4", i.e. not finished).
        // sbcl = open material + equipment records; gcjd = every schedule record of the project.
        // unreadCountX = records whose comma list "redSpot" holds the asking userId (the same field
        // that lights the red dot on the list rows).
        s.register("other/sgWorkCount", p -> counts(st, p, "0", "wmaq"));
        s.register("other/jsWorkCount", p -> counts(st, p, "", "wmaq"));
        s.register("other/jlWorkCount", p -> {
            JSONObject r = counts(st, p, "2", "aqwm");
            String uid = p.get("userId");
            String[][] dots = {{"unreadCountSTJC", "stjc"}, {"unreadCountAQWM", "wm"}, {"unreadCountGCJD", "schedule"}};
            for (String[] d : dots) {
                int n = 0;
                for (JSONObject x : st.list(d[1], p.get("projectId"))) if (Store.hasId(x.optString("redSpot"), uid)) n++;
                r.put(d[0], String.valueOf(n));
            }
            return r;
        });
        s.register("other/sgProblemCount", p -> counts(st, p, "0", "wmaq"));
        s.register("other/jlProblemCount", p -> counts(st, p, "2", "wmaq"));
    }

    /** {stjc, <wmKey>, gcjd, sbcl}; state "" means every open record (state not "4"). */
    private static JSONObject counts(Store st, Params p, String state, String wmKey) throws JSONException {
        String pid = p.get("projectId");
        int sbcl = Store.open(st.list("material", pid)).size() + Store.open(st.list("equipment", pid)).size();
        return new JSONObject().put("stjc", String.valueOf(todo(st.list("stjc", pid), state)))
                .put(wmKey, String.valueOf(todo(st.list("wm", pid), state)))
                .put("gcjd", String.valueOf(st.list("schedule", pid).size())).put("sbcl", String.valueOf(sbcl));
    }

    private static int todo(List<JSONObject> l, String state) {
        return state.isEmpty() ? Store.open(l).size() : Store.where(l, "state", state).size();
    }

    private static JSONObject checkLogin(Store st, Params p) throws Refusal {
        for (JSONObject u : st.seed("users"))
            if (!p.get("no").isEmpty() && u.optString("no").equals(p.get("no"))) {
                if (u.optString("password").equals(p.get("password"))) return u;
                break;
            }
        throw new Refusal("工号或密码错误");
    }

    /** Ids of the projects the user behind anyId (user id: all of theirs; member id: that one) takes part in. */
    private static Set<String> projectIds(Store st, String anyId) throws Refusal {
        if (st.user(anyId) == null) throw new Refusal("用户不存在");
        Set<String> ids = new java.util.LinkedHashSet<>();
        for (JSONObject m : st.memberships(anyId)) ids.add(m.optString("projectId"));
        return ids;
    }

    private static List<JSONObject> inProjects(List<JSONObject> l, Set<String> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : l) if (o.optString("projectId").isEmpty() || ids.contains(o.optString("projectId"))) out.add(o);
        return out;
    }

    /**
     * The offline package for the projects of clientId: baseCheckInfo (area tree), wmCheckList, batchList,
     * clientList, project, bbiList ([{baseBuildInfoGG, baseBuildInfoTN, baseBuildInfoTNGG}]), wmCheckJD.
     */
    private static JSONObject downLoad(Store st, String clientId) throws Refusal, JSONException {
        Set<String> pids = projectIds(st, clientId);
        JSONArray projects = new JSONArray(), batches = new JSONArray(), clients = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (String pid : pids) {
            projects.put(new JSONObject().put("id", pid).put("name", st.name("projects", pid)));
            for (JSONObject b : st.seed("batches", pid))
                batches.put(new JSONObject().put("id", b.optString("id")).put("name", b.optString("name")).put("type", b.optString("type")));
            for (JSONObject c : st.people(pid)) if (seen.add(c.optString("id"))) clients.put(c);
        }
        JSONObject bbi = new JSONObject();
        String[][] kinds = {{"baseBuildInfoGG", "0"}, {"baseBuildInfoTN", "1"}, {"baseBuildInfoTNGG", "2"}};
        for (String[] k : kinds) bbi.put(k[0], new JSONArray(inProjects(Store.where(st.seed("buildings"), "type", k[1]), pids)));
        Object wmCheckJD = st.seedValue("wmCheckJD");
        return new JSONObject().put("baseCheckInfo", new JSONArray(inProjects(st.seed("checkAreas"), pids)))
                .put("wmCheckList", new JSONArray(st.seed("wmCheckList"))).put("batchList", batches)
                .put("clientList", clients).put("project", projects).put("bbiList", new JSONArray().put(bbi))
                .put("wmCheckJD", wmCheckJD == null ? new JSONArray() : wmCheckJD);
    }

    /** The page app/aboutMe points at, from the seed's "about" entry. */
    static String aboutPage(Store st) {
        JSONObject a = st.seedObject("about");
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(a.optString("title"))).append("</title></head><body><h1>").append(esc(a.optString("title"))).append("</h1>");
        JSONArray ps = a.optJSONArray("paragraphs");
        for (int i = 0; ps != null && i < ps.length(); i++) b.append("<p>").append(esc(ps.optString(i))).append("</p>");
        return b.append("<p>").append(esc(st.seedObject("version").optString("version_name"))).append("</p></body></html>").toString();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** The update file at version_path: a zip holding the version entry (no real package can be had here). */
    static byte[] apkFile(Store st, String name) {
        JSONObject v = st.seedObject("version");
        if (!name.equals(v.optString("version_name") + ".apk")) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry("version.json");
                entry.setTime(0); // the same bytes on every request
                z.putNextEntry(entry);
                z.write(v.toString().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
