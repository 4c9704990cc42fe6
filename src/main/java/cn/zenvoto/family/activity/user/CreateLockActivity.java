package cn.zenvoto.family.activity.user;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.utils.LockUtil;
import cn.zenvoto.family.widget.CustomLockView;

import java.util.Arrays;

/**
 * 设置或修改手势密码：已有密码时先验证原密码，再绘制两次新密码
 */
public class CreateLockActivity extends BaseActivity implements CustomLockView.OnCompleteListener {
    /** 至少连接的点数 */
    private static final int MIN_POINTS = 4;
    private static final int STEP_VERIFY = 0;
    private static final int STEP_FIRST = 1;
    private static final int STEP_CONFIRM = 2;

    private CustomLockView cl;
    private TextView tvNotice;
    private ColorStateList noticeColors;
    private int step;
    private int[] firstIndexs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_lock);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvNotice = find(R.id.tv_lock_notice);
        noticeColors = tvNotice.getTextColors();
        cl = find(R.id.cl);
        cl.setOnCompleteListener(this);
        int[] oldPwd = LockUtil.getPwd(this);
        if (LockUtil.getPwdStatus(this) && oldPwd.length > 1) {
            getSupportActionBar().setTitle(R.string.change_gesture_password);
            // 先验证原手势密码
            step = STEP_VERIFY;
            cl.setmIndexs(oldPwd);
            cl.setErrorTimes(4);
            cl.setStatus(1);
            cl.setShow(false);
            showNotice("请绘制原手势密码", false);
        } else {
            getSupportActionBar().setTitle(R.string.create_gesture_password);
            toFirstStep("请绘制手势密码，至少连接" + MIN_POINTS + "个点", false);
        }
    }

    /** 进入绘制新密码的第一步 */
    private void toFirstStep(String notice, boolean isWarn) {
        step = STEP_FIRST;
        firstIndexs = null;
        cl.setStatus(0);
        cl.setShow(true);
        showNotice(notice, isWarn);
    }

    /** 显示提示，警告时为红色 */
    private void showNotice(String notice, boolean isWarn) {
        tvNotice.setText(notice);
        if (isWarn) {
            tvNotice.setTextColor(getResources().getColor(R.color.red));
        } else {
            tvNotice.setTextColor(noticeColors);
        }
    }

    @Override
    public void onComplete(int[] indexs) {
        switch (step) {
            case STEP_VERIFY:
                toFirstStep("请绘制新的手势密码，至少连接" + MIN_POINTS + "个点", false);
                break;
            case STEP_FIRST:
                if (indexs.length < MIN_POINTS) {
                    showNotice("至少连接" + MIN_POINTS + "个点，请重新绘制", true);
                } else {
                    firstIndexs = indexs;
                    step = STEP_CONFIRM;
                    showNotice("请再次绘制手势密码", false);
                }
                break;
            case STEP_CONFIRM:
                if (Arrays.equals(firstIndexs, indexs)) {
                    LockUtil.savePwd(this, indexs);
                    showToast("手势密码设置成功");
                    finish();
                } else {
                    toFirstStep("与第一次绘制不一致，请重新绘制", true);
                }
                break;
        }
    }

    @Override
    public void onError() {
        // 只有验证原密码时会出错
        if (cl.getErrorTimes() > 0) {
            showNotice(getString(R.string.lock_error_msg, cl.getErrorTimes()), true);
        } else {
            showToast("密码输错次数过多，请稍候再试");
            finish();
        }
    }
}
