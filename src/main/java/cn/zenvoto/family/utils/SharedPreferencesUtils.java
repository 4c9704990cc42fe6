/*
 * Reads and writes single preference values, choosing the typed getter or setter from the runtime
 * class of the default or of the value. The overloads without a file name use FILE_NAME. The
 * default passed to getData must have the same type as the value that was written, because the
 * default alone decides which getter runs.
 */
package cn.zenvoto.family.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写：按值(或默认值)的类型 Integer/Long/Boolean/String/Float 存取
 */
public class SharedPreferencesUtils {

    /** 默认文件名 */
    public static final String FILE_NAME = "share_data";

    public static Object getData(Context context, String key, Object defValue) {
        return getData(context, FILE_NAME, key, defValue);
    }

    public static Object getData(Context context, String spName, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Checked in the order Integer, Long, Boolean, Float; anything else, including null, falls
        // through to the String branch. For example, a default of 0 reads with getInt and a
        // default of 0L reads with getLong.
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A default of any other class, such as a Double, fails at this cast with
        // ClassCastException; a null default returns the stored string, or null when the key is
        // missing.
        return sp.getString(key, (String) defValue);
    }

    public static void putData(Context context, String key, Object value) {
        putData(context, FILE_NAME, key, value);
    }

    public static void putData(Context context, String spName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        // The same type order as getData, so a value written here reads back when getData is given
        // a default of the same class.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value reaches putString with null, which the Android editor treats the same
            // as removing the key.
            editor.putString(key, (String) value);
        }
        // apply makes the change visible to later reads at once and writes it to disk in the
        // background.
        editor.apply();
    }
}
