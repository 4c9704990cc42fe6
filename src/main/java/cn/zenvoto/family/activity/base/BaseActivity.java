/*
 * Base class for the app's activities. In onCreate it applies the theme and registers a weak
 * reference to itself with KanKanApplication; onDestroy dismisses any progress dialog and removes
 * that reference. onResume and onPause report to MobclickAgent. Every startActivity call made
 * through this class tags the intent with the caller's simple class name. The login-gated
 * overloads open LoginActivity when there is no current user. Toast and progress-dialog helpers
 * keep one instance each, held in fields.
 */
package cn.zenvoto.family.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.utils.ThemeHelper;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 基类Activity
 */
public class BaseActivity extends AppCompatActivity {


    /**
     * Intent extra key for the launching class's simple name, written by startActivity(Intent)
     * here and in BaseFragment.
     */
    protected static final String LAST_ACTIVITY_SIMPLE_NAME = "lastActivitySimpleName";


    /**
     * Last toast shown, kept so that the next showToast can cancel it.
     */
    private Toast toast;

    /**
     * Created lazily by the first showProgressDialog call and reused afterwards; dismissed in
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    /**
     * The same reference object is handed to both addActivity and removeActivity; being weak, it
     * does not keep this activity reachable by itself.
     */
    private WeakReference<Activity> wActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set during super.onCreate of subclasses, before the shown subclasses call
        // setContentView, so their layouts inflate with it.
        setTheme();
        wActivity = new WeakReference<Activity>(this);
        KanKanApplication.getInstance().addActivity(wActivity);
    }

    protected void setTheme() {
        ThemeHelper.getHelper().onActivityCreateSetTheme(this);
    }

    /**
     * The cast is unchecked, so the type the caller assigns the result to decides T; a wrong view
     * type fails with ClassCastException at the call site.
     */
    protected <T extends View> T find(int resId){
        return (T) super.findViewById(resId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down, so it is not left showing on a
        // destroyed window.
        hideProgressDialog();
        super.onDestroy();
        KanKanApplication.getInstance().removeActivity(wActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The Up button simply finishes this activity instead of navigating to a declared
            // parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 做activity跳转并把当前类名传过去
     * @param intent 原来普通的Intent
     */
    @Override
    public void startActivity(Intent intent) {
        // The Class and login-gated overloads all end up here, so every launch carries the
        // caller's name, e.g. "AcCenterActivity".
        intent.putExtra(LAST_ACTIVITY_SIMPLE_NAME, this.getClass().getSimpleName());
        super.startActivity(intent);
    }

    public void startActivity(Class cls) {
        startActivity(new Intent(this, cls));
    }

    /** 跳转到有用户登录权限的Activity */
    protected void startActivity(Class cls, boolean isNeedLogin) {
        // When login is required and getCurrentUser returns null, only the login screen opens and
        // cls is not started.
        if (isNeedLogin) {
            User user = KanKanApplication.getInstance().getCurrentUser();
            if (user == null) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                return;
            }
        }
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 跳转到有用户登录权限的Activity
     */
    protected void startActivity(Intent intent, boolean isNeedLogin) {
        // Same gate as the Class overload, but a logged-in user gets the caller's intent with its
        // own extras.
        if (isNeedLogin) {
            User user = KanKanApplication.getInstance().getCurrentUser();
            if (user == null) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                return;
            }
        }
        startActivity(intent);
    }


    protected void showToast(String toastStr) {
        // Cancelling the previous toast makes quick successive calls replace the message instead
        // of stacking.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, toastStr, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showToast(@StringRes int stringId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示正在加载的加载框
     * @param content 内容
     */
    protected void showProgressDialog(String content, boolean cancancelable) {
        // One dialog is reused, so each call only updates its message and cancelable flag before
        // showing it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(content);
        progressDialog.setCancelable(cancancelable);
        progressDialog.show();
    }

    /**
     * 显示正在加载的加载框
     * @param content 内容
     */
    protected void showProgressDialog(String content) {
        showProgressDialog(content, true);
    }

    /**
     * 显示正在加载的加载框
     * @param resId 内容id
     */
    protected void showProgressDialog(@StringRes int resId) {
        showProgressDialog(getString(resId), true);
    }

    /**
     * 隐藏加载框
     */
    protected void hideProgressDialog() {

        // This is a no-op when the dialog was never created or is already hidden, which lets
        // onDestroy call it unconditionally.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
