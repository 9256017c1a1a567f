/*
 * Empties the internal and external cache directories recursively but keeps the directories
 * themselves. A null directory, or a path that isn't a directory, does nothing.
 */
package com.fenvirex.cache;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存目录(内部与外部 cache)中的文件; 登录信息等存储不受影响.
 */
public class CacheCleanUtil {

    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Contents go first because a directory can only be deleted once it is empty. For a
            // plain file, listFiles returns null and the recursion stops at once.
            deleteChildren(child);
            child.delete();
        }
    }
}
