/*
 * Stores the gesture pattern as a comma-joined string of point indices under one key in a private
 * preferences file. savePwd writes it, getPwd parses it back into the same int array, getPwdStatus
 * counts any non-empty stored string as a pattern, and clearPwd removes the key so both readers
 * fall back to their empty results.
 */
package cn.zenvoto.family.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 手势密码的保存和读取(SharedPreferences "lock"，key "lock_pwd"，值如 "0,4,8")
 */
public class LockUtil {

    private static final String SP_NAME = "lock";
    private static final String KEY_PWD = "lock_pwd";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** 是否设置了手势密码 */
    public static boolean getPwdStatus(Context context) {
        // The null default means a missing key reads as not set, the same as an empty string.
        return !TextUtils.isEmpty(getSp(context).getString(KEY_PWD, null));
    }

    /** 手势密码的点序号，未设置时为空数组 */
    public static int[] getPwd(Context context) {
        String pwd = getSp(context).getString(KEY_PWD, null);
        if (TextUtils.isEmpty(pwd)) {
            return new int[0];
        }
        // "0,4,8" splits into three items and becomes {0, 4, 8}; an item that is not a number
        // makes parseInt throw NumberFormatException.
        String[] items = pwd.split(",");
        int[] indexs = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            indexs[i] = Integer.parseInt(items[i]);
        }
        return indexs;
    }

    /** 保存手势密码，同时打开手势密码 */
    public static void savePwd(Context context, int[] pwd) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < pwd.length; i++) {
            // The comma goes only between items, so {0, 4, 8} is stored as "0,4,8"; an empty array
            // stores "", which getPwdStatus reports as not set.
            if (i > 0) {
                value.append(',');
            }
            value.append(pwd[i]);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        getSp(context).edit().putString(KEY_PWD, value.toString()).apply();
    }

    /** 清除手势密码(关闭手势密码) */
    public static void clearPwd(Context context) {
        getSp(context).edit().remove(KEY_PWD).apply();
    }
}
