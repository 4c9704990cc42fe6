/*
 * Collects a phone number, password, confirmation and SMS code, fetches the code from the server,
 * then submits either a plain registration or, when the launching intent carried a type, a bind
 * request. onCreate reads the type, openId, nickName and accessToken extras before building the
 * views. onClick sends the three tappable views to getCaptcha, the agreement page or register.
 * getCaptcha stores the server's rand value in captchaRandCode, and register sends it back with
 * the typed code, so a successful code request has to come first for that value to be set. On
 * success the activity returns the User to its caller with RESULT_OK and closes.
 */
package cn.zenvoto.family.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.WebViewActivity;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.IntegralApiHelper;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.utils.DesEncryptUtil;
import cn.zenvoto.family.utils.LogUtils;
import cn.zenvoto.family.utils.RegularUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone, etPassword, etConfirmPassword, etCaptcha;
    private Button btnCaptcha, btnRegister;
    private CheckBox cbAgreement;
    private TextView tvAgreemnt;
    private ActionBar actionBar;
    /**
     * Parameter map shared by both requests; each request clears it before filling, so captcha
     * keys never ride along into registration.
     */
    private HashMap<String, Object> apiParams = new HashMap<>();
    private HttpUtil httpUtil;
    private CountDownTimer countDownTimer;
    /**
     * Random value from the last successful code request; it stays null until one succeeds and is
     * sent as rand, and also as telRand for bind requests.
     */
    private String captchaRandCode;
    /**
     * Launch extras, null when absent; an empty or absent type selects the plain registration
     * endpoints and any other value selects the third-party ones.
     */
    private String type, openId, accessToken,nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent lastIntent = getIntent();
        type = lastIntent.getStringExtra("type");
        openId = lastIntent.getStringExtra("openId");
        nickName = lastIntent.getStringExtra("nickName");
        accessToken = lastIntent.getStringExtra("accessToken");
        setContentView(R.layout.activity_register);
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
        btnRegister = find(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        cbAgreement = find(R.id.cb_register_agreement);
        tvAgreemnt = find(R.id.tv_register_agreement);
        tvAgreemnt.setOnClickListener(this);
        // The agreement row is made visible here whatever the layout's default is.
        find(R.id.layout_register_agreement).setVisibility(View.VISIBLE);
        // Counts down 120 seconds in one-second ticks; with 45000 ms left, the button shows the
        // prefix followed by (45). onFinish restores the retry label and re-enables the button.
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
        // An empty or pattern-failing number shows a toast and focuses the field, and no request
        // is sent.
        if (TextUtils.isEmpty(phone) || !RegularUtils.phoneVerify(phone)) {
            showToast(R.string.phone_verify_fail);
            etPhone.requestFocus();
            return;
        }
        apiParams.clear();
        apiParams.put("userPhone",phone);
        String url="http://app.example/kk-service/user/getAuthCodeInRegister";
        // Any non-empty type switches to the third-party code endpoint; the payload stays the
        // single userPhone key.
        if(!TextUtils.isEmpty(type)){
             url="http://app.example/kk-service/third/getTelAuthCode";
        }
        httpUtil.post(url, apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("获取验证码中");
            }

            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                showToast(getString(R.string.on_network_fail_format, "获取验证码失败"));
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                // The body is parsed into a JsonBean wrapper with a JSONObject payload; code 200
                // means success, and any other code shows the server's msg.
                JsonBean<JSONObject> jsonBean =JSON.parseObject(result,new TypeReference<JsonBean<JSONObject>>() {}.getType());
                if (jsonBean.getCode() == 200) {
                    showToast("验证码发送成功,请注意查收.");
                    // Kept for register; fastjson returns null here if data has no rand key.
                    captchaRandCode = jsonBean.getData().getString("rand");
                    LogUtils.d("短信随机码:" + captchaRandCode);
                    // The button stays disabled until the new timer's onFinish, which blocks
                    // repeated requests during the 120 seconds.
                    btnCaptcha.setEnabled(false);
                    // A fresh timer replaces the field so that onDestroy cancels the one that is
                    // running.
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

    /**
     * Checks the phone pattern, password pattern, confirmation match, non-empty code and agreement
     * box, in that order. The first failure shows a toast, focuses its field where there is one,
     * and returns without a request. The password is not trimmed, so leading or trailing spaces
     * count toward both the pattern and the match.
     */
    private void register() {
        String phone = etPhone.getText().toString().trim();
        String passwordText = etPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        String captcha = etCaptcha.getText().toString().trim();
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
        if (!passwordText.equals(confirmPassword)) {
            showToast(R.string.confirm_password_verify_fail);
            etConfirmPassword.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast("请输入短信验证码");
            etCaptcha.requestFocus();
            return;
        }
        if (!cbAgreement.isChecked()) {
            showToast(R.string.please_read_register_agreement);
            return;
        }
        // Only the value from DesEncryptUtil.encrypt goes into the request and into the returned
        // User; the typed text stays local.
        final String password = DesEncryptUtil.encrypt(passwordText);
        apiParams.clear();
        apiParams.put("userPhone", phone);
        apiParams.put("userPassword", password);
        apiParams.put("telAuthCode", captcha);
        apiParams.put("rand", captchaRandCode);
        String url = "https://app.example/kk-service/user/register";
        // One callback serves all three endpoints, so a bind response must also carry a User under
        // data with code 200.
        OnRequest registerRequest = new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("注册中");
            }

            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                showToast(getString(R.string.on_network_fail_format, "注册失败"));
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<User> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<User>>() {
                }.getType());
                if (jsonBean.getCode() == 200) {
                    User user = jsonBean.getData();
                    // Phone and encoded password are filled in locally from the submitted values
                    // before the User goes back to the caller.
                    user.setUserPhone(phone);
                    user.setUserPassword(password);
                    showToast("注册成功");
                    Intent intent = new Intent();
                    intent.putExtra("user", user);
                    setResult(RESULT_OK, intent);
                    // Called after the result is set and before finish, with the id taken from the
                    // server's User.
                    IntegralApiHelper.addRegisterIntegral(user.getUserId());
                    finish();
                } else {
                    showToast(jsonBean.getMsg());
                }
            }
        };
        // Bind requests keep the four base keys and add their own. The "wechat" type sends openId
        // as unionId; any other type sends type, openId and accessToken. Both add userNickName,
        // plus telRand and authCode, which repeat rand and telAuthCode under other names.
        if (!TextUtils.isEmpty(type)) {
            if("wechat".equals(type)){
                url = "https://app.example/kk-service/third/weChatBind";
                apiParams.put("unionId",openId);
                apiParams.put("userNickName",nickName);
                apiParams.put("telRand",captchaRandCode);
                apiParams.put("authCode",captcha);
                httpUtil.post(url,apiParams,registerRequest);
            }else{
                url = "https://app.example/kk-service/third/bind";
               apiParams.put("type",type);
                apiParams.put("openId",openId);
                apiParams.put("accessToken",accessToken);
                apiParams.put("userNickName",nickName);
                apiParams.put("telRand",captchaRandCode);
                apiParams.put("authCode",captcha);
                httpUtil.post(url,apiParams,registerRequest);
            }
        }else{
            httpUtil.post(url, apiParams, registerRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ask_captcha:
                getCaptcha();
                break;
            case R.id.tv_register_agreement:
                // Opens the agreement page in the in-app web view with a fixed title.
                startActivity(WebViewActivity.getNewIntent(this, "http://app.example/kk-service/static/html/agreement.html", "用户协议"));
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so onTick stops touching the button once the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
