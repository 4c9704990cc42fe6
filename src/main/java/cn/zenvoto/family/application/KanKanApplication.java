/*
 * Holds process-wide state: the current user and the current family member, plus weak references
 * to open activities that exit finishes. The user and family member are each kept as fastjson JSON
 * in the "kankan_app" SharedPreferences, so onCreate can restore them. The static instance gives
 * other classes the application; DatabaseHelper uses it as a context and ImageLoderConstants reads
 * resources through it. onCreate also initialises the global ImageLoader with default settings.
 */
package cn.zenvoto.family.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserFamily;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用类：保存当前用户和当前家人（重启后仍在），管理打开的Activity，初始化图片加载
 */
public class KanKanApplication extends Application {

    private static final String SP_NAME = "kankan_app";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_CURRENT_USER_FAMILY = "current_user_family";

    private static KanKanApplication instance;

    private User currentUser;
    private UserFamily currentUserFamily;
    private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public KanKanApplication() {
        // Also assigned in the constructor, so getInstance is non-null as soon as the object
        // exists, before onCreate runs.
        instance = this;
    }

    public static KanKanApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 读取上次保存的用户和家人
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        String userJson = sp.getString(KEY_CURRENT_USER, null);
        if (!TextUtils.isEmpty(userJson)) {
            currentUser = JSON.parseObject(userJson, User.class);
        }
        String familyJson = sp.getString(KEY_CURRENT_USER_FAMILY, null);
        if (!TextUtils.isEmpty(familyJson)) {
            currentUserFamily = JSON.parseObject(familyJson, UserFamily.class);
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** 当前登录用户，null表示未登录 */
    public User getCurrentUser() {
        return currentUser;
    }

    /** 设置并保存当前用户，null表示退出登录 */
    public void setCurrentUser(User user) {
        currentUser = user;
        save(KEY_CURRENT_USER, user);
    }

    /** 当前家人，null或familyId为0表示家长自己 */
    public UserFamily getCurrentUserFamily() {
        return currentUserFamily;
    }

    /** 设置并保存当前家人，null表示清除 */
    public void setCurrentUserFamily(UserFamily userFamily) {
        currentUserFamily = userFamily;
        save(KEY_CURRENT_USER_FAMILY, userFamily);
    }

    /**
     * A null value removes the key, so a later onCreate reads null and leaves the field unset.
     * apply writes in the background without blocking the caller.
     */
    private void save(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences(SP_NAME, MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, JSON.toJSONString(value));
        }
        editor.apply();
    }

    public void addActivity(WeakReference<Activity> activity) {
        activities.add(activity);
    }

    public void removeActivity(WeakReference<Activity> activity) {
        // List.remove compares WeakReference objects by identity, so the caller must pass the same
        // reference object it gave to addActivity.
        activities.remove(activity);
    }

    /** 关闭所有打开的Activity */
    public void exit() {
        // Iterates over a copy, so removeActivity calls made while activities finish change only
        // the live list. References whose activity was already collected are skipped.
        for (WeakReference<Activity> reference : new ArrayList<WeakReference<Activity>>(activities)) {
            Activity activity = reference.get();
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
