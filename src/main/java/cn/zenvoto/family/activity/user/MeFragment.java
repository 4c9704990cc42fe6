/*
 * Shows the "me" screen: a header with name, phone, avatar, sex icon and an unread-message dot,
 * plus rows that open other screens. The constructor and each onResume read the current user from
 * the application singleton, and onResume also reads the selected family; setViews then fills the
 * header from one of three sources. With no user it shows a guest placeholder. With a family other
 * than PARENT_FAMILY_ID selected it shows that family's name, icon and sex, and otherwise the
 * user's own profile. Row clicks go through onClick, and the account-related rows pass through
 * jumpToActivity, which routes via AccessLockActivity when a non-parent family is selected.
 */
package cn.zenvoto.family.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.activity.video.youku.YoukuCachedActivity;
import cn.zenvoto.family.activity.video.youku.YoukuCachingActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserFamily;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的主界面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Avatar view; it shows either a local placeholder drawable or an image that ImageLoader
     * fetches from a relative path joined to the service base URL.
     */
    private ImageView ivUserIcon;

    private TextView tvUserName;

    private TextView tvUserPhone;

    private ImageView ivMsgUnread;

    /**
     * Selected family, assigned only in onResume; until the first onResume it is null, so setViews
     * falls back to the user's own profile.
     */
    private UserFamily userFamily;

    private ImageView ivUserSex;

    private User user;

    /**
     * Reads the current user at construction; onResume reads it again, so a login or logout made
     * elsewhere shows up when the fragment resumes.
     */
    public MeFragment() {
        user = KanKanApplication.getInstance().getCurrentUser();
    }

    @Override
    protected void findViews() {
        ivUserIcon = find(R.id.iv_user_icon);
        tvUserName = find(R.id.tv_user_name);
        tvUserPhone = find(R.id.tv_user_phone);
        // Every row registered here is routed to onClick with this fragment as listener; a new row
        // id also needs a case there, or the default branch ignores the click.
        find(R.id.layout_user_info).setOnClickListener(this);
        find(R.id.layout_parents_setting).setOnClickListener(this);
        find(R.id.layout_function_setting).setOnClickListener(this);
        find(R.id.layout_account_security).setOnClickListener(this);
        find(R.id.layout_my_exchange).setOnClickListener(this);
        find(R.id.layout_about_us).setOnClickListener(this);
        find(R.id.layout_youku_cached).setOnClickListener(this);
        find(R.id.layout_youku_caching).setOnClickListener(this);
        find(R.id.layout_my_buy_order).setOnClickListener(this);
        find(R.id.layout_my_message).setOnClickListener(this);
        ivMsgUnread = find(R.id.iv_message_unread);
        ivUserSex = find(R.id.iv_user_sex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void setViews() {
        // Guest branch: no user is logged in, so a placeholder name, a login prompt, the default
        // avatar and the male icon are shown, and the unread dot is hidden.
        if (user == null) {
            tvUserName.setText(R.string.guest);
            tvUserPhone.setText(R.string.click_to_login);
            ivUserIcon.setImageResource(R.drawable.icon_baby);
            ivMsgUnread.setVisibility(View.GONE);
            ivUserSex.setImageResource(R.drawable.ic_male);
        } else {
            tvUserPhone.setText(user.getUserPhone());
            // The unread dot is shown only for a positive count, e.g. 3 shows it and 0 hides it.
            ivMsgUnread.setVisibility(user.getNewMsgCount() > 0 ? View.VISIBLE : View.GONE);
            // 有家庭显示家庭信息
            if (userFamily != null && UserFamily.PARENT_FAMILY_ID != userFamily.getFamilyId()) {
                // 设置名称
                if (!TextUtils.isEmpty(userFamily.getFamilyName())) {
                    // When the family name is empty, tvUserName is not touched, so it keeps
                    // whatever text it had from an earlier call or from the layout.
                    tvUserName.setText(userFamily.getFamilyName());
                }
                // 设置家长头像
                if (TextUtils.isEmpty(userFamily.getFamilyIcon())) {
                    ivUserIcon.setImageResource(R.drawable.icon_baby);
                } else {
                    // 加载家长头像
                    ImageLoader.getInstance().displayImage("http://app.example/app-service/" + userFamily.getFamilyIcon(), ivUserIcon);
                }
                // 设置宝宝性别
                if (TextUtils.isEmpty(userFamily.getFamilySex()) || "0".equals(userFamily.getFamilySex())) {
                    // An empty sex value or "0" maps to the male icon; any other value, such as
                    // "1", shows the female icon. The user branch below applies the same rule.
                    ivUserSex.setImageResource(R.drawable.ic_male);
                } else {
                    ivUserSex.setImageResource(R.drawable.ic_female);
                }
            } else {
                // 设置名称
                if (!TextUtils.isEmpty(user.getUserNickname())) {
                    // This fallback branch also covers a selected family equal to
                    // PARENT_FAMILY_ID, so the parent family shows the user's own nickname, avatar
                    // and sex.
                    tvUserName.setText(user.getUserNickname());
                } else {
                    // An empty nickname falls back to the parents string resource.
                    tvUserName.setText(R.string.parents);
                }
                // 设置头像
                if (TextUtils.isEmpty(user.getUserIcon())) {
                    ivUserIcon.setImageResource(R.drawable.icon_baby);
                } else {
                    // The relative icon path is joined to the service base URL, and displayImage
                    // loads it asynchronously into ivUserIcon.
                    ImageLoader.getInstance().displayImage("http://app.example/app-service/" + user.getUserIcon(), ivUserIcon);
                }
                // 设置性别
                if (TextUtils.isEmpty(user.getUserSex()) || "0".equals(user.getUserSex())) {
                    ivUserSex.setImageResource(R.drawable.ic_male);
                } else {
                    ivUserSex.setImageResource(R.drawable.ic_female);
                }
            }
        }
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
    }

    @Override
    public void onClick(View view) {
        // Account-related rows go through jumpToActivity, which may insert the lock screen; the
        // cache and about rows open directly. The message, exchange and order rows pass the same
        // true flag that jumpToActivity uses.
        switch (view.getId()) {
        case R.id.layout_function_setting:
            jumpToActivity(FunctionSettingActivity.class);
            break;
        case R.id.layout_user_info:
            jumpToActivity(UserInfoActivity.class);
            break;
        case R.id.layout_parents_setting:
            jumpToActivity(UserFamilyListActivity.class);
            break;
        case R.id.layout_account_security:
            jumpToActivity(AccountSecurityActivity.class);
            break;
        case R.id.layout_youku_cached:
            startActivity(YoukuCachedActivity.class);
            break;
        case R.id.layout_youku_caching:
            startActivity(YoukuCachingActivity.class);
            break;
        case R.id.layout_my_message:
            startActivity(MyMessageActivity.class, true);
            break;
        case R.id.layout_my_exchange:
            startActivity(ExchangeOrderListActivity.class, true);
            break;
        case R.id.layout_my_buy_order:
            startActivity(BuyOrderListActivity.class, true);
            break;
        case R.id.layout_about_us:
            startActivity(AboutUsActivity.class);
            break;
        default:
            break;
        }
    }

    /**
     * 跳转家庭相关的界面，先解锁
     * 
     * @param activityClass 目标activity
     */
    private void jumpToActivity(Class<?> activityClass) {
        // Reads the family from the application at click time instead of using the field, so the
        // current selection applies even before onResume refreshes the field.
        UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        // With a non-parent family selected, AccessLockActivity is opened with the real target
        // Intent stored as the "intent" extra, so the target is reached only through the lock
        // screen. With no family or the parent family, the target opens directly.
        if (userFamily != null && userFamily.getFamilyId() != UserFamily.PARENT_FAMILY_ID) {
            Intent intent = new Intent(activity, AccessLockActivity.class);
            Intent targetIntent = new Intent(activity, activityClass);
            intent.putExtra("intent", targetIntent);
            startActivity(intent, true);
        } else {
            Intent intent = new Intent(activity, activityClass);
            startActivity(intent, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the user and family on every resume and redraws the header, so changes made in
        // the screens opened from here appear on return.
        user = KanKanApplication.getInstance().getCurrentUser();
        userFamily = KanKanApplication.getInstance().getCurrentUserFamily();
        setViews();
    }

}
