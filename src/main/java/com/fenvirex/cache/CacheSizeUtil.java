/*
 * Adds up the byte sizes of all files under the internal and external cache directories and
 * formats the total as whole kilobytes or tenths of a megabyte.
 */
package com.fenvirex.cache;

import android.content.Context;

import java.io.File;

/**
 * 计算应用缓存目录(内部与外部 cache)的大小, 如 "0K"、"1.5M".
 */
public class CacheSizeUtil {

    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Under 1 MiB, integer division drops the remainder: 1500 bytes gives "1K" and 500 bytes
        // gives "0K". 1,572,864 bytes gives "1.5M".
        if (size < 1024 * 1024) {
            return (size / 1024) + "K";
        }
        return String.format("%.1fM", size / 1024.0 / 1024.0);
    }

    /**
     * A missing or null path counts as 0. A directory's listFiles can return null, and then it
     * also adds nothing.
     */
    static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
