/*
 * Guards a forwarded Intent, passed in the extra "intent", behind the stored gesture pattern. When
 * no password is enabled, or the stored pattern has one index or fewer, the intent starts
 * immediately. Otherwise the lock view must match the stored indexes before it is forwarded. Too
 * many wrong attempts close the screen without forwarding, and "forget password" leads to the
 * login screen instead.
 */
package cn.zenvoto.family.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.utils.LockUtil;
import cn.zenvoto.family.widget.CustomLockView;

public class AccessLockActivity extends BaseActivity {
	Context context;
	private int[] mIndexs;

	private TextView tvWarn;
	/**
	 * 是否有设置密码
	 */
	private boolean isOpenPwd;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent().getParcelableExtra("intent");
		isOpenPwd = LockUtil.getPwdStatus(AccessLockActivity.this);
		if (!isOpenPwd) {
			if (null != intent) {
				startActivity(intent);
				finish();
			}
		} else {
			context = this;
			setContentView(R.layout.activity_lock_access);
			initView();
			mIndexs = LockUtil.getPwd(this);
			// A stored pattern with at most one index counts as no lock, so the intent is
			// forwarded without asking.
			if (mIndexs.length > 1) {
				final CustomLockView cl = (CustomLockView) findViewById(R.id.cl);
				cl.setmIndexs(mIndexs);
				// The view starts with an allowance of 4 wrong attempts.
				cl.setErrorTimes(4);
				cl.setStatus(1);
				cl.setShow(false);
				cl.setOnCompleteListener(new CustomLockView.OnCompleteListener() {
					@Override
					public void onComplete(int[] indexs) {
						if (null != intent) {
							startActivity(intent);
						}
						// Finishing removes the lock screen, so pressing back from the target does
						// not return to it.
						finish();
					}

					@Override
					public void onError() {
						// While attempts remain, the warning shows the remaining count in red. At
						// zero the user gets a toast and the screen closes without starting the
						// target.
						if (cl.getErrorTimes() > 0) {
							tvWarn.setText(String.format(getResources().getString(R.string.lock_error_msg, cl.getErrorTimes())));
							tvWarn.setTextColor(getResources().getColor(R.color.red));
						} else {
							showToast("密码输错次数过多，请稍候再试");
							finish();
						}
					}
				});
			} else {
				if (null != intent) {
					startActivity(intent);
				}
				finish();
			}

		}
	}

	private void initView() {
		tvWarn = (TextView) findViewById(R.id.tvWarn);
		//忘记密码
		find(R.id.btn_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(AccessLockActivity.this)
						.setTitle(R.string.forget_password)
						.setMessage("是否重新登录重置手势密码？")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent intent = new Intent(AccessLockActivity.this, LoginActivity.class);
								intent.putExtra("isHideThirdSSO", true);
								startActivity(intent);
								// Closes the lock screen, so login replaces it rather than
								// stacking above it.
								finish();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.create();
				alertDialog.show();
			}
		});

	}
}
