/*
 * Lets a user reset a forgotten password by phone. getCaptcha checks the phone number, asks the
 * server to send a verification code and stores the rand value it returns. findPassword then
 * validates the form, encrypts the new password and posts it together with the typed code and that
 * rand value. After a code is sent, the captcha button is disabled behind a 120-second countdown
 * that relabels it every second. On success the phone number and the plain-text new password are
 * handed back to the calling activity through setResult before the screen finishes.
 */
package cn.zenvoto.family.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.utils.DesEncryptUtil;
import cn.zenvoto.family.utils.RegularUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar actionBar;
    private EditText etPhone, etPassword, etConfirmPassword, etCaptcha;
    private Button btnCaptcha, btnSubmit;
    private HttpUtil httpUtil;
    private HashMap<String, Object> apiParams = new HashMap<>();
    private CountDownTimer countDownTimer;
    /**
     * Read from the getAuthCode response and sent back unchanged as the rand parameter in
     * findPassword; stays null until a code request succeeds on this screen.
     */
    private String captchaRandCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initViews();
    }


    private void initViews() {
        httpUtil = new HttpUtil();
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        etPhone = find(R.id.et_phone);
        etPassword = find(R.id.et_password);
        etConfirmPassword = find(R.id.et_confirm_password);
        etCaptcha = find(R.id.et_captcha);
        btnCaptcha = find(R.id.btn_ask_captcha);
        btnCaptcha.setOnClickListener(this);
        btnSubmit = find(R.id.btn_register);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setText("确定");
        // 120000 ms in 1000 ms ticks; integer division shows whole seconds left, e.g. 45300 ms
        // remaining reads as (45).
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnCaptcha.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btnCaptcha.setText(R.string.get_captcha_again);
                btnCaptcha.setEnabled(true);
            }
        };
    }

    private void getCaptcha() {
        String phone = etPhone.getText().toString().trim();
        // Both empty and malformed numbers are rejected before any request is made, and focus
        // returns to the phone field.
        if (TextUtils.isEmpty(phone) || !RegularUtils.phoneVerify(phone)) {
            showToast(R.string.phone_verify_fail);
            etPhone.requestFocus();
            return;
        }
        apiParams.clear();
        apiParams.put("userPhone", phone);
        httpUtil.post("http://api.example/kk-service/user/getAuthCode", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("获取验证码中");
            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast("获取失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<JSONObject> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<JSONObject>>() {
                }.getType());
                if (jsonBean.getCode() == 200) {
                    showToast("验证码发送成功,请注意查收.");
                    // rand is only read from the data object when the code is 200.
                    captchaRandCode = jsonBean.getData().getString("rand");
                    // The button stays disabled until the countdown's onFinish re-enables it, so a
                    // new code can be requested at most once per 120 seconds.
                    btnCaptcha.setEnabled(false);
                    // A fresh timer is built for each successful request and kept in the field, so
                    // onDestroy cancels the one that is actually running.
                    countDownTimer = new CountDownTimer(120000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCaptcha.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
                        }

                        @Override
                        public void onFinish() {
                            btnCaptcha.setText(R.string.get_captcha_again);
                            btnCaptcha.setEnabled(true);
                        }
                    };
                    countDownTimer.start();
                } else {
                    showToast(jsonBean.getMsg());
                }
            }
        });
    }


    public void findPassword() {
        final String phone = etPhone.getText().toString().trim();
        final String passwordText = etPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        String captcha = etCaptcha.getText().toString().trim();
        // Checks run in field order and stop at the first failure, focusing the failing field, so
        // only one message is shown per attempt.
        if (TextUtils.isEmpty(phone) || !RegularUtils.phoneVerify(phone)) {
            showToast(R.string.phone_verify_fail);
            etPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(passwordText) || !RegularUtils.passwordVerify(passwordText)) {
            showToast(R.string.password_verify_fail);
            etPassword.requestFocus();
            return;
        }
        // The two passwords are compared as typed, without trimming, so spaces must match in both
        // fields.
        if (!passwordText.equals(confirmPassword)) {
            showToast(R.string.confirm_password_verify_fail);
            etConfirmPassword.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast(R.string.please_input_captcha);
            etCaptcha.requestFocus();
            return;
        }
        // 加密密码
        String password = DesEncryptUtil.encrypt(passwordText);
        apiParams.clear();
        apiParams.put("userPhone", phone);
        apiParams.put("newPwd", password);
        apiParams.put("telAuthCode", captcha);
        // When no code was requested on this screen, null is put here.
        apiParams.put("rand", captchaRandCode);
        httpUtil.post("https://api.example/kk-service/user/findPassword", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("找回密码中，请稍候");
            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast("密码找回失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                }.getType());
                if (jsonBean.getCode() == 200) {
                    showToast("密码找回成功");
                    // The result carries the password as typed in the form, not the encrypted
                    // value that was sent to the server.
                    Intent intent = new Intent();
                    intent.putExtra("userPhone", phone);
                    intent.putExtra("userPassword", passwordText);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(jsonBean.getMsg());
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        // The submit button reuses the btn_register id; initViews replaces its label with the
        // confirm text.
        switch (view.getId()) {
            case R.id.btn_ask_captcha:
                getCaptcha();
                break;
            case R.id.btn_register:
                findPassword();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
