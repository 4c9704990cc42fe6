/*
 * Static helpers for the current user id, number formatting, a blocking wait dialog and the
 * current time as text.
 */
package cn.zenvoto.family.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具
 */
public class CommTools {

    /** 当前用户id，未登录返回null */
    public static String getUserId(Context context) {
        User user = KanKanApplication.getInstance().getCurrentUser();
        return user == null ? null : String.valueOf(user.getUserId());
    }

    /** 数字保留最多两位小数，去掉末尾的0，如 "12.50" → "12.5"，"100.0" → "100" */
    public static String setDouble(String number) {
        // HALF_UP rounds "2.005" to "2.01". toPlainString is needed because stripTrailingZeros
        // turns 100.00 into 1E+2. A non-numeric string throws NumberFormatException.
        return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** 等待对话框(由调用方show) */
    public static ProgressDialog waitDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("请稍候...");
        // The dialog is not cancelable, so the back key does not close it; the caller must dismiss
        // it.
        dialog.setCancelable(false);
        return dialog;
    }

    /** 当前时间，如 2016-05-20 14:30 */
    public static String getDateInfo() {
        // A new formatter is built on each call, since SimpleDateFormat is not thread-safe; the
        // time zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
