/*
 * Keeps the chosen theme as an index into a fixed style array, stored under one key in the shared
 * preferences file. Activities apply the style through the singleton before inflating views.
 * changeToTheme stores a new index and posts a ThemeChangeEvent on the default EventBus so that
 * subscribers can react.
 */
package cn.zenvoto.family.utils;

import android.app.Activity;

import cn.zenvoto.family.R;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.event.ThemeChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * 主题切换：当前主题是 R.array.theme_type 的下标，保存在 SharedPreferences
 */
public class ThemeHelper {

    private static final String KEY_THEME = "current_theme";

    /** 与 R.array.theme_type 一一对应 */
    private static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Blue, R.style.AppTheme_Pink};

    private static ThemeHelper helper;

    /**
     * The single instance is created on the first call and reused after that.
     */
    public static ThemeHelper getHelper() {
        if (helper == null) {
            helper = new ThemeHelper();
        }
        return helper;
    }

    /** 在 setContentView 之前调用 */
    public void onActivityCreateSetTheme(Activity activity) {
        // The stored index picks the style by position: 0, 1 and 2 map in order to the array
        // entries, and any other stored number makes this lookup throw
        // ArrayIndexOutOfBoundsException.
        activity.setTheme(THEMES[getCurrentTheme()]);
    }

    /**
     * 首页和播放页用。首页会在ActionBar上放自定义标题，所以这里仍然用带ActionBar的主题
     */
    public void setNoActionBarTheme(Activity activity) {
        // Uses exactly the same lookup as onActivityCreateSetTheme, so both methods apply the same
        // style.
        activity.setTheme(THEMES[getCurrentTheme()]);
    }

    public int getCurrentTheme() {
        // The Integer default selects getInt and makes index 0 the fallback when nothing is saved;
        // it reads through the application instance, so no activity is needed.
        return (Integer) SharedPreferencesUtils.getData(KanKanApplication.getInstance(), KEY_THEME, 0);
    }

    /** 保存新主题并通知(首页收到后关闭)，重启应用后生效；下标不变时不做任何事 */
    public void changeToTheme(Activity activity, int theme) {
        // Leaving early skips both the write and the event, so subscribers hear only about real
        // changes.
        if (theme == getCurrentTheme()) {
            return;
        }
        SharedPreferencesUtils.putData(activity, KEY_THEME, theme);
        EventBus.getDefault().post(new ThemeChangeEvent());
    }
}
