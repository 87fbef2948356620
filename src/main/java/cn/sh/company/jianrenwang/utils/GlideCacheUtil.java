/*
 * Shared helper that clears Glide's disk cache and reports its size as a readable string. Clearing
 * blocks the caller until it finishes, so a size read afterwards reflects the cleared cache.
 */
package cn.sh.company.jianrenwang.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

public class GlideCacheUtil {
    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    // Glide clears its disk cache only off the main thread; joining makes the clear finish
    // before the caller re-reads the size.
    public void clearImageDiskCache(Context context) {
        // The caller's thread waits here until Glide has cleared the cache.
        Thread thread = new Thread(Glide.get(context)::clearDiskCache);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public String getCacheSize(Context context) {
        double size = folderSize(Glide.getPhotoCacheDir(context));
        String[] units = {"Byte", "KB", "MB", "GB"};
        int i = 0;
        // 1,572,864 bytes becomes 1536 KB and then 1.5 MB, giving "1.5MB". Sizes stay in GB
        // however large.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }

    private long folderSize(File file) {
        // A missing directory counts as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be read, which also counts as zero.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += folderSize(f);
            }
        }
        return size;
    }
}
