// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/** The form params of one request. The app drops null values, so an absent param reads as "". */
public final class Params {
    private final Map<String, String> map;

    public Params(Map<String, String> map) { this.map = new LinkedHashMap<>(map); }

    public String get(String name) {
        String v = map.get(name);
        return v == null ? "" : v;
    }

    /** The param as an int, or def when it is absent or not a number. */
    public int num(String name, int def) {
        try { return Integer.parseInt(get(name).trim()); } catch (NumberFormatException e) { return def; }
    }

    public boolean has(String name) { return !get(name).isEmpty(); }

    /** All params, copied into a new JSONObject (a starting point for a stored record). */
    public JSONObject json() { return new JSONObject(map); }
}
