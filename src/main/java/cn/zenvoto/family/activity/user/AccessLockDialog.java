/*
 * A full-screen dialog that asks for the stored gesture pattern before the caller may go on, and
 * reports the outcome through AccessLockListener. show() decides the path: with no logged-in user
 * it starts LoginActivity; with no gesture password, or a stored pattern shorter than two indices,
 * it calls onAccessNotSet without showing; otherwise it loads the pattern into the lock view and
 * shows itself. The lock view then calls back onComplete or onError, which end in onAccessSuccess
 * or, once no attempts remain, in onAccessFail. The forget button offers to log in again instead.
 */
package cn.zenvoto.family.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvoto.family.R;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.utils.LockUtil;
import cn.zenvoto.family.widget.CustomLockView;

public class AccessLockDialog extends Dialog implements CustomLockView.OnCompleteListener {
    private CustomLockView cl;
    private TextView tvWarn;
    private final Context context;
    private Resources resources;
    private Intent intent;
    private AccessLockListener accessLockListener;
    private boolean isOpenPwd;
    private int[] mIndexs;

    public AccessLockDialog(final Context context, AccessLockListener accessLockListener) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
        this.accessLockListener=accessLockListener;
        setContentView(R.layout.activity_lock_access);

        resources = context.getResources();
        tvWarn = (TextView) findViewById(R.id.tvWarn);
        cl = (CustomLockView) findViewById(R.id.cl);
        // Starting count of allowed errors. onError reads this count back from the view to decide
        // between a warning and failing access.
        cl.setErrorTimes(4);

        findViewById(R.id.btn_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.forget_password).setMessage("是否重新登录重置手势密码？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // Lets the start work even when the dialog's context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("isHideThirdSSO",true);
                        context.startActivity(intent);
                        // Closes the lock dialog as well, so it is not left over the login screen.
                        // No listener method is called on this path.
                        cancel();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onComplete(int[] mIndexs) {
        // The entered indices are ignored here. Success is reported before the dialog goes away.
        accessLockListener.onAccessSuccess();
        dismiss();
    }

    @Override
    public void show() {
    	// With no current user the dialog is never shown and no listener method fires. The login
    	// screen is started instead.
    	if(KanKanApplication.getInstance().getCurrentUser()==null){
    		Intent intent= new Intent(context,LoginActivity.class);
			context.startActivity(intent);
    	}else{
    		isOpenPwd = LockUtil.getPwdStatus(context);
    		if (isOpenPwd) {
    			mIndexs = LockUtil.getPwd(context);
    			// Only a stored pattern of two or more indices shows the dialog. A shorter one
    			// counts as no gesture password, so onAccessNotSet is called.
    			if (mIndexs.length > 1) {
    				cl.setmIndexs(mIndexs);
    				cl.setStatus(1);
    				cl.setShow(false);
    				// The listener is attached only on the path where the dialog is actually
    				// shown.
    				cl.setOnCompleteListener(this);
    				super.show();
    			} else {
    				// Resets the flag so the state agrees with the "not set" result sent to the
    				// listener.
    				isOpenPwd = false;
    				accessLockListener.onAccessNotSet();
    			}
    		} else {
                accessLockListener.onAccessNotSet();
    		}
    	}
    }

    @Override
    public void onError() {
        if (cl.getErrorTimes() > 0) {
            // Shows the remaining attempt count in red while attempts are left.
            tvWarn.setText(String.format(resources.getString(R.string.lock_error_msg, cl.getErrorTimes())));
            tvWarn.setTextColor(resources.getColor(R.color.red));
        } else {
            // No attempts remain, so access is refused and the dialog closes.
            Toast.makeText(context, "密码输错次数过多，请稍候再试", Toast.LENGTH_SHORT).show();
            accessLockListener.onAccessFail();
            dismiss();
        }
    }
}
