/*
 * Sends debug messages to Log.d under one fixed tag, and only when the build flag LOG_DEBUG is
 * true; otherwise each call does nothing.
 */
package cn.zenvoto.family.utils;

import android.util.Log;

import cn.zenvoto.family.BuildConfig;

/**
 * 日志：只在 BuildConfig.LOG_DEBUG 时输出
 */
public class LogUtils {

    private static final String TAG = "KanKan";

    public static void d(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
