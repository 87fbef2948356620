/*
 * Writes debug logs only when BuildConfig.SHOW_LOG is true.
 */
package cn.sh.company.jianrenwang.utils;

import android.util.Log;

import cn.sh.company.jianrenwang.BuildConfig;

public class LoggerUtils {

    public static void d(String tag, String msg) {
        if (BuildConfig.SHOW_LOG) {
            Log.d(tag, msg);
        }
    }
}
