/*
 * Hides the soft keyboard for the window that holds the given view, using that view's window token
 * with no extra flags.
 */
package cn.zenvoto.family.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class InputMethodUtils {

    /** 隐藏view所在窗口的软键盘 */
    public static void hideInputIme(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
