package cn.zenvoto.family.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.IntegralApiHelper;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.event.UserInfoChangeEvent;
import cn.zenvoto.family.utils.DesEncryptUtil;
import cn.zenvoto.family.utils.LockUtil;
import cn.zenvoto.family.utils.RegularUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号密码登录、注册、找回密码、第三方（微信、QQ、微博）登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_FIND_PASSWORD = 2;

    private EditText etPhone, etPassword;
    private HttpUtil httpUtil = new HttpUtil();
    private HashMap<String, Object> apiParams = new HashMap<>();
    private UMSocialService umSocialService;
    /** 忘记手势密码时进入：隐藏第三方登录，登录后清除手势密码 */
    private boolean isHideThirdSSO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHideThirdSSO = getIntent().getBooleanExtra("isHideThirdSSO", false);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.login_title);
        etPhone = find(R.id.et_phone);
        etPassword = find(R.id.et_password);
        find(R.id.btn_login).setOnClickListener(this);
        find(R.id.tv_register).setOnClickListener(this);
        find(R.id.tv_find_password).setOnClickListener(this);
        if (isHideThirdSSO) {
            find(R.id.layout_third_sso).setVisibility(View.GONE);
        } else {
            find(R.id.btn_login_wechat).setOnClickListener(this);
            find(R.id.btn_login_qq).setOnClickListener(this);
            find(R.id.btn_login_sina).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.tv_find_password:
                startActivityForResult(new Intent(this, FindPasswordActivity.class), REQUEST_FIND_PASSWORD);
                break;
            case R.id.btn_login_wechat:
                thirdLogin(SHARE_MEDIA.WEIXIN, "wechat");
                break;
            case R.id.btn_login_qq:
                thirdLogin(SHARE_MEDIA.QQ, "qq");
                break;
            case R.id.btn_login_sina:
                thirdLogin(SHARE_MEDIA.SINA, "sina");
                break;
        }
    }

    private void login() {
        final String phone = etPhone.getText().toString().trim();
        String passwordText = etPassword.getText().toString();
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
        final String password = DesEncryptUtil.encrypt(passwordText);
        apiParams.clear();
        apiParams.put("userPhone", phone);
        apiParams.put("userPassword", password);
        httpUtil.post("https://app.example/kk-service/user/login", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("登录中");
            }

            @Override
            public void onFailure(String msg) {
                hideProgressDialog();
                showToast(getString(R.string.on_network_fail_format, "登录失败"));
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<User> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<User>>() {
                }.getType());
                if (jsonBean.getCode() == 200) {
                    User user = jsonBean.getData();
                    user.setUserPhone(phone);
                    user.setUserPassword(password);
                    loginSuccess(user);
                } else {
                    showToast(jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * 第三方授权，取得openId、accessToken和昵称后登录
     * @param type 传给服务端的平台类型
     */
    private void thirdLogin(SHARE_MEDIA media, final String type) {
        if (umSocialService == null) {
            umSocialService = UMServiceFactory.getUMSocialService("com.umeng.login");
        }
        umSocialService.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                final String openId = value == null ? null : value.getString("uid");
                if (TextUtils.isEmpty(openId)) {
                    showToast("授权失败");
                    return;
                }
                final String accessToken = value.getString("access_token");
                umSocialService.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        String nickName = "";
                        if (status == 200 && info != null && info.get("screen_name") != null) {
                            nickName = info.get("screen_name").toString();
                        }
                        thirdLoginRequest(type, openId, nickName, accessToken);
                    }
                });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                showToast("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                showToast("授权取消");
            }
        });
    }

    /**
     * 第三方账号登录，未绑定手机号时跳转注册绑定
     */
    private void thirdLoginRequest(final String type, final String openId, final String nickName, final String accessToken) {
        apiParams.clear();
        apiParams.put("type", type);
        apiParams.put("openId", openId);
        httpUtil.post("http://app.example/kk-service/third/login", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("登录中");
            }

            @Override
            public void onFailure(String msg) {
                hideProgressDialog();
                showToast(getString(R.string.on_network_fail_format, "登录失败"));
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<User> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<User>>() {
                }.getType());
                if (jsonBean.getCode() == 200) {
                    loginSuccess(jsonBean.getData());
                } else {
                    // 未绑定，注册并绑定该第三方账号
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("openId", openId);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("accessToken", accessToken);
                    startActivityForResult(intent, REQUEST_REGISTER);
                }
            }
        });
    }

    private void loginSuccess(User user) {
        KanKanApplication.getInstance().setCurrentUser(user);
        IntegralApiHelper.addLoginIntegral();
        if (isHideThirdSSO) {
            // 忘记手势密码，重新登录后清除
            LockUtil.clearPwd(this);
        }
        EventBus.getDefault().post(new UserInfoChangeEvent());
        showToast("登录成功");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            User user = (User) data.getSerializableExtra("user");
            if (user != null) {
                loginSuccess(user);
            }
        } else if (requestCode == REQUEST_FIND_PASSWORD && resultCode == RESULT_OK && data != null) {
            etPhone.setText(data.getStringExtra("userPhone"));
            etPassword.setText(data.getStringExtra("userPassword"));
        } else if (umSocialService != null) {
            UMSsoHandler ssoHandler = umSocialService.getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
}
