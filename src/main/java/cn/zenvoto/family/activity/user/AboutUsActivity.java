/*
 * Shows the app version and turns each row into an action: share text, rate in the app market,
 * feedback, update check, and the help and about web pages. While the screen starts, it quietly
 * asks the update and feedback services whether to show two badge dots. UmengUpdateAgent keeps a
 * single listener. initViews installs one that only toggles the new-version dot, and checkUpdate
 * swaps in one that shows a progress dialog and reports the result. onDestroy clears that
 * listener.
 */
package cn.zenvoto.family.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.WebViewActivity;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.utils.AppUtils;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvAppName, tvVersionName;
	private ImageView ivFeedbackUnread, ivVersionNew;
	private AlertDialog aboutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initViews();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tvAppName = find(R.id.tv_app_name);
		String versionName = AppUtils.getVersionName(this);
		tvVersionName = find(R.id.tv_version_name);
		tvVersionName.setText("v" + versionName);
		find(R.id.layout_recommended_friends).setOnClickListener(this);
		find(R.id.layout_positive_comment).setOnClickListener(this);
		find(R.id.layout_feedback).setOnClickListener(this);
		find(R.id.layout_check_for_update).setOnClickListener(this);
		find(R.id.layout_use_help).setOnClickListener(this);
		find(R.id.layout_about_kankan).setOnClickListener(this);
		ivFeedbackUnread = find(R.id.iv_feedback_unread);
		ivVersionNew = find(R.id.iv_version_has_new);
		// 检查是否有新版本
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDeltaUpdate(false);
		// The check runs on any network, not just on wifi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 shows the new-version dot and status 1 hides it; any other status
				// leaves it as it was.
				switch (updateStatus) {
				case 0: // has update
					ivVersionNew.setVisibility(View.VISIBLE);
					break;
				case 1: // has no update
					ivVersionNew.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
		// 意见反馈后，检查是否有信息
		FeedbackAgent feedbackAgent = new FeedbackAgent(this);
		// Syncs the default feedback conversation; a non-empty list of developer replies shows the
		// unread dot, while a null or empty list hides it.
		feedbackAgent.getDefaultConversation().sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> list) {

			}

			@Override
			public void onReceiveDevReply(List<Reply> list) {
				if (null != list && !list.isEmpty()) {
					ivFeedbackUnread.setVisibility(View.VISIBLE);
				} else {
					ivFeedbackUnread.setVisibility(View.GONE);
				}
			}
		});
	}

	// 打开应用市场进行评价
	private void praise() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK launches the market app in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			showToast("抱歉，您还未安装相应的应用市场");
		}
	}

	private void aboutKankan() {
		// The dialog is built on the first call and reused on every later call.
		if (null == aboutDialog) {
			aboutDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.about_kankan)
					.setMessage(R.string.about_kankan_msg)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		aboutDialog.show();
	}

	private void checkUpdate() {
		showProgressDialog("检查更新中...");
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// The progress dialog is hidden first, for every status, including those with no
				// case below.
				hideProgressDialog();
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(AboutUsActivity.this, "当前没有最新版本！",
							Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(AboutUsActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(AboutUsActivity.this, "检查失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_recommended_friends://推荐给朋友
			Intent intent = new Intent(Intent.ACTION_SEND);
			// 设置分享类型为文本
			intent.setType("text/plain");
			// 添加分享内容
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_to_friends));
			startActivity(intent);
			break;
		case R.id.layout_positive_comment:
			praise();
			break;
		case R.id.layout_feedback:
			// Opening feedback counts as reading the replies, so the dot is cleared first.
			ivFeedbackUnread.setVisibility(View.GONE);
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.layout_check_for_update:
			// The dot is cleared at once; whether it returns depends on the new listener set in
			// checkUpdate.
			ivVersionNew.setVisibility(View.GONE);
			checkUpdate();
			break;
		case R.id.layout_use_help:
			startActivity(WebViewActivity.getNewIntent(AboutUsActivity.this,
					"http://api.example/service/static/html/help.html", getString(R.string.use_help)));
			break;
		case R.id.layout_about_kankan:
			startActivity(WebViewActivity.getNewIntent(AboutUsActivity.this,
					"http://api.example/service/static/html/about.html", getString(R.string.about_kankan)));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The agent holds its listener statically, so the screen lets it go when it closes.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

}
