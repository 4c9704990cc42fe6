/*
 * Static helpers that complete image paths against a fixed base address, read the app's version
 * name, and relaunch the app from its launcher activity.
 */
package cn.zenvoto.family.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用工具：图片地址、版本名、重启应用
 */
public class AppUtils {

    /** 图片服务器地址 */
    public static final String IMAGE_BASE_URL = "http://api.example/kk-service/";

    /** 相对路径补全为完整地址，空值和网络地址原样返回 */
    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // One leading slash is dropped so the join has no double slash: "/a/b.png" and "a/b.png"
        // both give the base plus "a/b.png".
        return IMAGE_BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** 应用版本名 */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 重新启动应用 */
    public static void restartApplication(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK with NEW_TASK drops the current task's activities so the launch activity
        // starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
