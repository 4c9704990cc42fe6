/*
 * A security settings screen with two entries, one for changing the account password and one for
 * the gesture password. The gesture entry's label is re-read from LockUtil's saved status in
 * onResume, so it is up to date after returning from another screen. Clicks are routed by view id
 * to the matching activity through BaseActivity's startActivity helper.
 */
package cn.zenvoto.family.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.utils.LockUtil;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvGesturePassword;
    /**
     * Written only in onResume and used only to pick the label.
     */
    private boolean isGesturePasswordEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        initViews();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the gesture label is kept in a field, because onResume changes it. The two rows
        // need only their click listeners.
        tvGesturePassword=find(R.id.tv_gesture_password);
        find(R.id.layout_change_password).setOnClickListener(this);
        find(R.id.layout_gesture_password).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label follows the saved gesture status each time, so it changes once a lock is made.
        // Both states open CreateLockActivity.
        isGesturePasswordEnable = LockUtil.getPwdStatus(this);
        if(isGesturePasswordEnable){
            tvGesturePassword.setText(R.string.change_gesture_password);
        }else{
            tvGesturePassword.setText(R.string.create_gesture_password);
        }
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()){
            case R.id.layout_change_password:
                startActivity(ChangePasswordActivity.class,false);
                break;
            case R.id.layout_gesture_password:
                startActivity(CreateLockActivity.class,false);
                break;
        }
    }
}
