// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's state, in memory: the seed (data/seed.json, where "{base}" stands for the server's
 * base URL) and the records the app sends, kept per collection ("stjc", "wm", "schedule",
 * "material", "equipment", "notice", ... any name). Records are live JSONObjects: change them in
 * place; add new ones with {@link #add}. Every record carries "projectId" (area code stores the
 * app's villageId under that name too) and a "state" where the area has one.
 *
 * People: a user (seed "users": id, no, password, name, tel, photo, dutiesId{id,name}) takes part in
 * projects through members (seed "members": id, userId, projectId, type "0" 施工 / "1" 建设 / "2" 监理).
 * app/login returns the user id, app/loginByProject the member id; the app then sends either one
 * as clientId/userId, so {@link #user}, {@link #member} and {@link #person} accept both.
 */
public final class Store {
    public static final int PAGE_SIZE = 10;
    public final String baseUrl;
    private final JSONObject seed;
    private final Map<String, List<JSONObject>> records = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long seq = 10000;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try {
            seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8).replace("{base}", baseUrl));
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    /** A data file: the class path resource "/name" (stubs/server/data is a test resource root), else the file. */
    static byte[] resource(String name) {
        try {
            InputStream in = Store.class.getResourceAsStream("/" + name);
            if (in == null) {
                File f = new File(System.getProperty("stubserver.data", "stubs/server/data"), name);
                if (!f.isFile()) return null;
                in = new FileInputStream(f);
            }
            try (InputStream i = in) { return StubServer.readAll(i); }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- seed ----

    /** The items of a seed array (live objects), or an empty list. */
    public synchronized List<JSONObject> seed(String key) { return list(seed.optJSONArray(key)); }

    /** The items of a seed array whose projectId is the given one (all when projectId is ""). */
    public synchronized List<JSONObject> seed(String key, String projectId) { return where(seed(key), "projectId", projectId); }

    /** A seed object (such as "version", "about"), or an empty one. */
    public synchronized JSONObject seedObject(String key) {
        JSONObject o = seed.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    /** A seed value of any kind (JSONArray, JSONObject, String), or null. */
    public synchronized Object seedValue(String key) { return seed.opt(key); }

    // ---- records ----

    /** A copy of the list of a collection's records (oldest first); the records themselves are live. */
    public synchronized List<JSONObject> records(String collection) {
        List<JSONObject> l = records.get(collection);
        return l == null ? new ArrayList<JSONObject>() : new ArrayList<>(l);
    }

    /**
     * Stores a record: gives it a new string "id", "createTime" (yyyy-MM-dd HH:mm:ss) and, when it has
     * none, a 17-char "code" (yyyyMMddHHmmss + 3 digits; other/jumpDetails looks records up by it).
     */
    public synchronized JSONObject add(String collection, JSONObject rec) {
        try {
            long n = ++seq;
            rec.put("id", String.valueOf(n));
            rec.put("createTime", now());
            if (rec.optString("code").isEmpty())
                rec.put("code", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", n % 1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        List<JSONObject> l = records.get(collection);
        if (l == null) records.put(collection, l = new ArrayList<>());
        l.add(rec);
        return rec;
    }

    /** The record with this id in the collection, or null. */
    public synchronized JSONObject find(String collection, String id) {
        for (JSONObject r : records(collection)) if (r.optString("id").equals(id)) return r;
        return null;
    }

    /** The record with this id in the collection; refuses "记录不存在" when there is none. */
    public synchronized JSONObject get(String collection, String id) throws Refusal {
        JSONObject r = find(collection, id);
        if (r == null) throw new Refusal("记录不存在");
        return r;
    }

    /** The reader has seen the record: drops id from its comma list "redSpot". */
    public static void markRead(JSONObject rec, String id) {
        List<String> left = new ArrayList<>();
        for (String x : rec.optString("redSpot").split(",")) if (!x.isEmpty() && !x.equals(id)) left.add(x);
        try { rec.put("redSpot", String.join(",", left)); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** The project's records of a collection (all when projectId is ""), newest first. */
    public synchronized List<JSONObject> list(String collection, String projectId) {
        List<JSONObject> l = where(records(collection), "projectId", projectId);
        Collections.reverse(l);
        return l;
    }

    // ---- people ----

    /** The seed user for a user id or a member id, or null. */
    public synchronized JSONObject user(String anyId) {
        JSONObject m = byId("members", anyId);
        return byId("users", m != null ? m.optString("userId") : anyId);
    }

    /** The membership for a member id, or the user's membership in projectId for a user id, or null. */
    public synchronized JSONObject member(String anyId, String projectId) {
        JSONObject m = byId("members", anyId);
        if (m != null) return m;
        JSONObject u = user(anyId);
        if (u == null) return null;
        for (JSONObject x : seed("members", projectId))
            if (x.optString("userId").equals(u.optString("id"))) return x;
        return null;
    }

    /** All memberships of the user behind anyId (one when anyId is a member id). */
    public synchronized List<JSONObject> memberships(String anyId) {
        JSONObject m = byId("members", anyId);
        if (m != null) return new ArrayList<>(Collections.singletonList(m));
        return where(seed("members"), "userId", anyId);
    }

    /** {id, name, no, tel, photo, type, dutiesId}: id is anyId as given; type is the member's role ("" for a bare user id). */
    public synchronized JSONObject person(String anyId) {
        JSONObject u = user(anyId);
        if (u == null) return null;
        JSONObject m = byId("members", anyId);
        try {
            return new JSONObject().put("id", anyId).put("name", u.optString("name")).put("no", u.optString("no"))
                    .put("tel", u.optString("tel")).put("photo", u.optString("photo"))
                    .put("type", m == null ? "" : m.optString("type")).put("dutiesId", u.optJSONObject("dutiesId"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** person() of each member of the project whose type is one of types (all types when none given). */
    public synchronized List<JSONObject> people(String projectId, String... types) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : where(seed("members", projectId), "type", types)) out.add(person(m.optString("id")));
        return out;
    }

    /** person(), or an empty object for an unknown id. */
    public synchronized JSONObject personOrEmpty(String anyId) {
        JSONObject p = person(anyId);
        return p == null ? new JSONObject() : p;
    }

    /** The names of the known people among the comma-separated ids, comma-joined. */
    public synchronized String names(String ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) if (person(id) != null) out.add(person(id).optString("name"));
        return String.join(",", out);
    }

    /** The item of a seed array with this id, or null. */
    public synchronized JSONObject byId(String seedKey, String id) {
        if (id == null || id.isEmpty()) return null;
        for (JSONObject o : seed(seedKey)) if (o.optString("id").equals(id)) return o;
        return null;
    }

    /** The name of the item of a seed array with this id, or "". */
    public synchronized String name(String seedKey, String id) {
        JSONObject o = byId(seedKey, id);
        return o == null ? "" : o.optString("name");
    }

    // ---- files ----

    /** Keeps an uploaded file and gives its absolute URL (GET serves it back). */
    public synchronized String saveFile(byte[] data, String ext) {
        String name = "up" + (++seq) + "." + ext;
        files.put(name, data);
        return baseUrl + "img/" + name;
    }

    /** The bytes served for a GET path: "img/name" (uploads, then data/img/), "download/name.apk", or null. */
    public synchronized byte[] file(String path) {
        if (path.startsWith("img/")) {
            byte[] b = files.get(path.substring(4));
            return b != null ? b : resource(path);
        }
        if (path.startsWith("download/")) return MainApi.apkFile(this, path.substring(9));
        return null;
    }

    // ---- helpers for lists ----

    /** Those of in whose field equals one of values; no filter when values are all "" (a blank filter). */
    public static List<JSONObject> where(List<JSONObject> in, String field, String... values) {
        List<String> vs = new ArrayList<>(Arrays.asList(values));
        vs.removeAll(Collections.singleton(""));
        vs.removeAll(Collections.singleton(null));
        if (vs.isEmpty()) return new ArrayList<>(in);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : in) if (vs.contains(o.optString(field))) out.add(o);
        return out;
    }

    /** The records not finished yet (state not "4"). */
    public static List<JSONObject> open(List<JSONObject> in) { return whereNot(in, "state", "4"); }

    /** Those of in whose field does not equal value. */
    public static List<JSONObject> whereNot(List<JSONObject> in, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : in) if (!o.optString(field).equals(value)) out.add(o);
        return out;
    }

    /** Page number index (0-based) of PAGE_SIZE items. For a 1-based caller pass pageNo - 1. */
    public static JSONArray page(List<JSONObject> in, int index) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(index, 0) * PAGE_SIZE; i < in.size() && out.length() < PAGE_SIZE; i++) out.put(in.get(i));
        return out;
    }

    /** Whether the comma-separated list holds id. */
    public static boolean hasId(String commaList, String id) {
        return !id.isEmpty() && Arrays.asList(commaList.split(",")).contains(id);
    }

    public static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    /** The current time as yyyy-MM-dd HH:mm:ss. */
    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
