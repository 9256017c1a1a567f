/*
 * Gives one shared string store over a private SharedPreferences file. The single instance is
 * rebuilt whenever a different application context asks for it.
 */
package com.fenvirex.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储(一个 SharedPreferences 文件). get 对不存在的键返回 "".
 */
public class DataCache {

    private static DataCache instance;
    private final SharedPreferences preferences;
    private final Context application;

    private DataCache(Context context) {
        application = context.getApplicationContext();
        preferences = application.getSharedPreferences("kenfairreport", Context.MODE_PRIVATE);
    }

    public static synchronized DataCache getInstance(Context context) {
        // A new application (a new test under Robolectric) gets its own store.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new DataCache(context);
        }
        return instance;
    }

    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once, so a following get sees the new value even
        // before the write to disk finishes.
        preferences.edit().putString(key, value).apply();
    }
}
