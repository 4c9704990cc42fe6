/*
 * Base class for v4 fragments. It caches the host activity on attach and inflates getLayoutId once
 * into rootView, reusing that view when the fragment's view is recreated. It then calls the
 * abstract findViews from onCreateView and setViews from onViewCreated, in that order. onFirstShow
 * fires once, either from onCreateView when the fragment is already visible or from
 * setUserVisibleHint once the view exists. The class mirrors BaseActivity's launch tagging, login
 * gate, toast and progress-dialog helpers, and reports page start and end by class name.
 */
package cn.zenvoto.family.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.User;

import com.umeng.analytics.MobclickAgent;

/** 基本的Fragment，继承自V4的Fragment */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in both onAttach overloads; startActivity, Intent building and the progress dialog read
     * it.
     */
    protected Activity activity;
    /**
     * Assigned only in onAttach(Activity), to the host's base context; both showToast overloads
     * read it.
     */
    protected Context context;
    protected View rootView;

    /** 是否首次显示 */
    private boolean isFirstShow;

    /**
     * Lazily created against the host activity and reused by later showProgressDialog calls.
     */
    private ProgressDialog progressDialog;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getBaseContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because rootView is kept in a field, a recreated view (for example when the fragment
        // comes back from the back stack) reuses the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        if (rootView != null) {
            // A reused rootView can still be attached to its old container; it is detached so the
            // framework can add it again without a "child already has a parent" error.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // findViews runs on every onCreateView, including reuse, so its lookups repeat against the
        // same rootView.
        findViews();
        // 创建视图时若已对用户可见，在此触发首次显示
        if (!isFirstShow && getUserVisibleHint()) {
            isFirstShow = true;
            onFirstShow();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated follows onCreateView, so setViews always runs after findViews.
        setViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView() check keeps onFirstShow from running before views exist. If a pager sets
        // the hint to true before the view is created, onCreateView fires it instead.
        if (isVisibleToUser && !isFirstShow && getView() != null) {
            isFirstShow = true;
            onFirstShow();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The extra holds the fragment's own class name rather than the host activity's.
        intent.putExtra(BaseActivity.LAST_ACTIVITY_SIMPLE_NAME, this.getClass().getSimpleName());
        super.startActivity(intent);
    }

    public void startActivity(Class cls) {
        // Built from the cached activity, which is only set once the fragment is attached.
        startActivity(new Intent(activity, cls));
    }

    /** 跳转到有用户登录权限的Activity */
    protected void startActivity(Class cls, boolean isNeedLogin) {
        // If getCurrentUser returns null, the login screen opens and cls is not started.
        if (isNeedLogin) {
            User user = KanKanApplication.getInstance().getCurrentUser();
            if (user == null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
                return;
            }
        }
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
    }

    /**
     * 跳转到有用户登录权限的Activity
     */
    protected void startActivity(Intent intent, boolean isNeedLogin) {
        // Same gate, but a logged-in user gets the caller's prepared intent.
        if (isNeedLogin) {
            User user = KanKanApplication.getInstance().getCurrentUser();
            if (user == null) {
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                startActivity(loginIntent);
                return;
            }
        }
        startActivity(intent);
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void setViews();

    /**
     * The search runs in rootView, which onCreateView sets.
     */
    protected <T extends View> T find(int id) {
        return (T) rootView.findViewById(id);
    }

    /** 在首次显示Fragment时执行的方法 */
    protected void onFirstShow() {
    }

    /** Opens the animation's video screen. Items marked "1" are only reported with a toast and are never opened. */
    protected void openAnimation(Animation animation) {
        if (Animation.ANIM_STATUS_REMOVED.equals(animation.getAnStatus())) {// 动画已下架
            showToast("该动画已下架");
        } else {
            Intent intent = new Intent(activity, VideoActivity.class);
            // Passed under the extra key "anim"; putExtra accepts it as a Parcelable or
            // Serializable value.
            intent.putExtra("anim", animation);
            startActivity(intent);
        }
    }

    protected void showToast(String toast) {
        // Unlike BaseActivity, the previous toast is not cancelled first.
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(@StringRes int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is named by the concrete subclass and paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * 显示正在加载的加载框
     * @param content 内容
     */
    protected void showProgressDialog(String content, boolean cancancelable) {
        if (progressDialog == null) {
            // The dialog is built on the activity rather than the cached base context because a
            // dialog needs an activity window.
            progressDialog = new ProgressDialog(activity);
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

        // This is a no-op when no dialog was created or it is already hidden.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
