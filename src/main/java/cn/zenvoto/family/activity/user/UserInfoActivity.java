package cn.zenvoto.family.activity.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.event.UserInfoChangeEvent;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 用户信息：头像、昵称、性别、手机号，退出登录
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private User user = KanKanApplication.getInstance().getCurrentUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_info);
        initViews();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView ivUserIcon = find(R.id.iv_user_icon);
        TextView tvNickname = find(R.id.tv_user_nickname);
        TextView tvSex = find(R.id.tv_user_sex);
        TextView tvPhone = find(R.id.tv_user_phone);
        if (!TextUtils.isEmpty(user.getUserIcon())) {
            ImageLoader.getInstance().displayImage("http://app.example/app-service/" + user.getUserIcon(), ivUserIcon);
        }
        tvNickname.setText(user.getUserNickname());
        // "0"或空为男
        if (TextUtils.isEmpty(user.getUserSex()) || "0".equals(user.getUserSex())) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }
        tvPhone.setText(user.getUserPhone());
        find(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(this)
                .setMessage("确定要退出登录吗？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void logout() {
        KanKanApplication.getInstance().setCurrentUser(null);
        KanKanApplication.getInstance().setCurrentUserFamily(null);
        UserInfoChangeEvent event = new UserInfoChangeEvent();
        event.setUserLogout(true);
        EventBus.getDefault().post(event);
        showToast("已退出登录");
        finish();
    }
}
