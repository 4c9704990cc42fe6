/*
 * Shows the signed-in user's points total, refreshes it from the server on open and on swipe-down,
 * and links each way of earning points to the screen where it happens. The user is read from the
 * application when the activity object is constructed, and the layout, views and first request are
 * set up only when that user exists. Each request's start callback turns the swipe layout's
 * spinner on, and its failure or success callback turns it off. The menu and tap handlers open an
 * instruction dialog, the exchange record list, the main screen with a position extra, or the
 * activity center.
 */
package cn.zenvoto.family.activity.find;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.MainActivity;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.comm.JsonBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class UserIntegralActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Captured once when the activity object is created and never reassigned here, so this screen
     * keeps the user it started with.
     */
    private User user = KanKanApplication.getInstance().getCurrentUser();
    private HttpUtil httpUtil = new HttpUtil();
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvUserIntrgral;
    /**
     * Built on first use by showIntegralInstruction and reused for every later menu tap.
     */
    private AlertDialog instructionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no current user the content view stays unset and no request is made, which keeps
        // initViews from reading the score of a null user.
        if (user != null) {
            setContentView(R.layout.activity_user_integral);

            initViews();
            getUserIntegral();
        }
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserIntegral();
            }
        });

        find(R.id.layout_watch_anim).setOnClickListener(this);
        find(R.id.layout_share_anim).setOnClickListener(this);
        find(R.id.layout_share_commodity).setOnClickListener(this);
        find(R.id.layout_share_activity).setOnClickListener(this);
        find(R.id.tv_exchange_record).setOnClickListener(this);

        tvUserIntrgral = find(R.id.tv_user_intrgral);
        // Shows the locally held score at once, so a number is visible before the server reply
        // replaces it.
        tvUserIntrgral.setText(String.valueOf(user.getUserScore()));
    }

    /**
     * 请求用户积分信息
     */
    private void getUserIntegral() {
        // Sent with no parameters. Both end callbacks clear the spinner set in onStart, and only a
        // reply whose code is 200 updates the text; any other code shows the same load-fail toast
        // as a network failure.
        httpUtil.post("http://api.example/kk-service/user/get", null, new OnRequest() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailure(String error) {
                swipeRefreshLayout.setRefreshing(false);
                showToast(R.string.load_fail);
            }

            @Override
            public void onSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                // The anonymous TypeReference subclass keeps the generic argument User at run
                // time, so fastjson can build the data field as a User.
                JsonBean<User> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<User>>
                        () {
                }.getType());
                if (200 == jsonBean.getCode()) {
                    tvUserIntrgral.setText(String.valueOf(jsonBean.getData().getUserScore()));
                } else {
                    showToast(R.string.load_fail);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_integral, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    /**
     * 显示积分使用说明
     */
    private void showIntegralInstruction() {
        // The dialog is created once, with this activity as its context, and the same instance is
        // shown again on each tap.
        if (instructionDialog == null) {
            instructionDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.integral_instruction)
                    .setMessage(R.string.integral_instruction_content)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener
                            () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        instructionDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle;

        // Only the instruction item is handled here; every other item, including the up arrow
        // enabled in initViews, is passed to the base class.
        if (item.getItemId() == R.id.action_integral_instruction) {
            showIntegralInstruction();
            handle = true;
        } else {
            handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange_record:{
                startActivity(UserIntegralContactActivity.class, true);
            } break;
            case R.id.layout_share_commodity:{
                Intent cIntent = new Intent(UserIntegralActivity.this, MainActivity.class);
                // Passes position 3 to MainActivity; both animation entries below pass 0, so they
                // open it with the same extra.
                cIntent.putExtra("position", 3);
                startActivity(cIntent);
            }break;
            case R.id.layout_watch_anim:{
                Intent intent = new Intent(UserIntegralActivity.this, MainActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
            }break;
            case R.id.layout_share_anim:{
                Intent animIntent = new Intent(UserIntegralActivity.this, MainActivity.class);
                animIntent.putExtra("position", 0);
                startActivity(animIntent);

            }break;
            case R.id.layout_share_activity:{
                // Unlike the entries above, this uses the base class's one-argument helper and
                // opens AcCenterActivity.
                startActivity(AcCenterActivity.class);
            }break;
            default:break;
        }
    }
}
