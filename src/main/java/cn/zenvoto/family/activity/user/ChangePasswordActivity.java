/*
 * Changes the signed-in user's password in two server steps. The captcha button asks the server to
 * send an auth code, keeps the returned "rand" value, and starts a 120-second countdown that holds
 * the button disabled. The submit button validates the form, encrypts both passwords with
 * DesEncryptUtil, and posts them with the typed code and the stored rand value. Both requests
 * share apiParams, which is cleared before each one. The activity finishes after a successful
 * change, and onDestroy cancels whichever timer the field holds.
 */
package cn.zenvoto.family.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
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

/**
 * 修改密码页面
 *
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private HttpUtil httpUtil = new HttpUtil();
	private HashMap<String, Object> apiParams = new HashMap<>();
	/**
	 * The user is read once, when the activity is constructed, and both requests send its userId.
	 */
	private User user = KanKanApplication.getInstance().getCurrentUser();

	private EditText etOldPassword;
	private EditText etPassword;
	private EditText etConfirmPassword;
	private EditText etCaptcha;
	private Button btnCaptcha;
	private Button btnSubmit;
	/**
	 * Holds the timer built in initViews until a captcha request succeeds, and then the one
	 * started there.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * 获取验证码时服务器返回的随机码
	 */
	private String captchaRandCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initViews();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		etOldPassword = find(R.id.et_old_password);
		etPassword = find(R.id.et_password);
		etConfirmPassword = find(R.id.et_confirm_password);
		etCaptcha = find(R.id.et_captcha);

		btnCaptcha = find(R.id.btn_ask_captcha);
		btnCaptcha.setOnClickListener(this);
		btnSubmit = find(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		countDownTimer = new CountDownTimer(120 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division shows whole seconds left, so 119500 ms remaining displays 119.
				btnCaptcha.setText("获取验证码(" + (millisUntilFinished / 1000) + ")");
			}

			@Override
			public void onFinish() {
				btnCaptcha.setEnabled(true);
			}
		};

	}

	/**
	 * 获取验证码
	 */
	private void getCaptcha() {
		// Cleared so that keys from an earlier change-password attempt are not sent with this
		// request.
		apiParams.clear();
		apiParams.put("userId", user.getUserId());
		httpUtil.post("http://api.shop.example/service/user/getAuthCode", apiParams, new OnRequest() {
			@Override
			public void onStart() {
				showProgressDialog("获取验证码中");
			}

			@Override
			public void onFailure(String error) {
				hideProgressDialog();
				showToast("获取失败");
			}

			@Override
			public void onSuccess(String result) {
				hideProgressDialog();
				LogUtils.d("获取验证码:" + result);
				JsonBean<JSONObject> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<JSONObject>>() {
				}.getType());
				if (jsonBean.getCode() == 200) {
					showToast("验证码发送成功,请注意查收.");
					// The rand value is kept for changePassword, which sends it as "rand"
					// alongside the code the user types.
					captchaRandCode = jsonBean.getData().getString("rand");

					// The button stays disabled while the countdown ticks once a second for 120
					// seconds; onFinish shows the retry label and enables it again.
					btnCaptcha.setEnabled(false);
					countDownTimer = new CountDownTimer(120 * 1000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							btnCaptcha.setText("获取验证码(" + (millisUntilFinished / 1000) + ")");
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

	private void changePassword() {
		String oldPassword = etOldPassword.getText().toString();
		String password = etPassword.getText().toString();
		String confirmPassword = etConfirmPassword.getText().toString();
		String captcha = etCaptcha.getText().toString().trim();

		// Checks run in order and stop at the first failure, which shows a toast and focuses that
		// field. Only the captcha is trimmed, so spaces in the passwords count.
		if (TextUtils.isEmpty(oldPassword) || !RegularUtils.passwordVerify(oldPassword)) {
			showToast(R.string.password_verify_fail);
			etOldPassword.requestFocus();
		} else if (TextUtils.isEmpty(password) || !RegularUtils.passwordVerify(password)) {
			showToast(R.string.password_verify_fail);
			etPassword.requestFocus();
		} else if (oldPassword.equals(password)) {
			showToast(R.string.new_pwd_cant_same_as_old_pwd);
			etPassword.requestFocus();
		} else if (!password.equals(confirmPassword)) {
			showToast(R.string.confirm_password_verify_fail);
			etConfirmPassword.requestFocus();
		} else if (TextUtils.isEmpty(captcha)) {
			showToast(R.string.please_input_captcha);
			etCaptcha.requestFocus();
		} else {
			// Both passwords are encrypted only after every check passes, and the confirm field is
			// never sent.
			password = DesEncryptUtil.encrypt(password);
			oldPassword = DesEncryptUtil.encrypt(oldPassword);
			// The map still holds the userId from the captcha request, so it is cleared and
			// refilled with exactly this request's keys.
			apiParams.clear();
			apiParams.put("userId", user.getUserId());
			apiParams.put("oldPwd", oldPassword);
			apiParams.put("newPwd", password);
			apiParams.put("telAuthCode", captcha);
			apiParams.put("rand", captchaRandCode);
			httpUtil.post("https://api.shop.example/service/user/changePassword", apiParams, new OnRequest() {
				@Override
				public void onStart() {
					showProgressDialog("修改密码中，请稍候");
				}

				@Override
				public void onFailure(String error) {
					hideProgressDialog();
					showToast("修改失败");
				}

				@Override
				public void onSuccess(String result) {
					hideProgressDialog();
					JsonBean<String> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
					}.getType());
					if (jsonBean.getCode() == 200) {
						showToast("修改成功");
						// A non-200 code instead shows the server's message and leaves the form as
						// typed, so the user can try again.
						finish();
					} else {
						showToast(jsonBean.getMsg());
					}
				}
			});

		}

	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.btn_ask_captcha:
			getCaptcha();
			break;
		case R.id.btn_submit:
			changePassword();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating the button after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
