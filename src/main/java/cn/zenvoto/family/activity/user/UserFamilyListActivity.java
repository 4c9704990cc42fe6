/*
 * Shows the signed-in user's linked family members in a pull-to-refresh list loaded from the
 * server into userFamilys, the single list that backs the adapter. The "isSwitchUserFamily" intent
 * extra picks one of two modes. In switch mode a local parent entry heads the list, and tapping a
 * row makes it the application's current family, behind an access-lock dialog when moving from a
 * child to the parent. Otherwise a tap opens a settings screen and a long press offers deletion.
 * Family switches go out as UserInfoChangeEvent over EventBus, and incoming events keep the list
 * current between onCreate registration and onDestroy unregistration.
 */
package cn.zenvoto.family.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.model.event.UserInfoChangeEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户关联用户列表(用户孩子列表)
 *
 */
public class UserFamilyListActivity extends BaseActivity {

    /**
     * Every load, add and delete changes this same instance and then calls notifyDataSetChanged,
     * because the adapter was built around this exact list object.
     */
    private ArrayList<UserFamily> userFamilys = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;

    private AlertDialog deleteDialog;

    private CommonAdapter<UserFamily> adapter;

    private ListView lvUserFamily;

    private ActionBar actionBar;

    /**
     * Set by showDeleteDialog and read by deleteUserFamily, both when building the request and
     * again inside its asynchronous success callback.
     */
    private UserFamily deleteUserFamily;

    /**
     * Read once from the intent. It decides whether the parent row is added, what a tap does, and
     * whether long-press deletion is installed at all.
     */
    private boolean isSwitchUserFamily;

    /**
     * Created lazily on first use and reused, so every reload puts the same parent instance back
     * at the head of the list.
     */
    private UserFamily parentsFamily;

    /**
     * Held in a field so the listener callbacks can dismiss the dialog that invoked them.
     */
    private AccessLockDialog accessLockDialog;

    private HttpUtil httpUtil = new HttpUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_family_list);
        // Must be read before initViews, which branches on it.
        isSwitchUserFamily = getIntent().getBooleanExtra("isSwitchUserFamily", false);
        initViews();
        // Posting runs the first query after the refresh layout is attached, so the spinner set in
        // onStart can show.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                queryUserFamily();
            }
        });
        EventBus.getDefault().register(this);
    }


    private void initViews() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        lvUserFamily = find(R.id.lv_user_family);
        // The empty view appears only when the adapter has no rows. In switch mode the parent row
        // keeps the list non-empty.
        lvUserFamily.setEmptyView(find(R.id.layout_empty_view));
        if (isSwitchUserFamily) {
            // Added before the adapter and before any server rows, so the parent always sits at
            // position 0.
            addParentsUserFamily();
        }
        adapter = new CommonAdapter<UserFamily>(this, userFamilys, R.layout.item_user_family_list) {
            // Built once per adapter instance and shared by every row, instead of being rebuilt on
            // each bind.
            DisplayImageOptions displayOptions = ImageLoderConstants.DisplayOptions.getDefaultDisplayOptionsBuilder().build();

            @Override
            public void convert(CommonViewHolder helper, int position, UserFamily item) {
                helper.setText(R.id.tv_user_family_name, item.getFamilyName());

                // A null or empty icon path falls back to the bundled baby drawable.
                if (TextUtils.isEmpty(item.getFamilyIcon())) {
                    // A recycled row may still be loading the icon of the family it showed before.
                    ImageLoader.getInstance().cancelDisplayTask((ImageView) helper.getView(R.id.iv_user_icon));
                    helper.setImageResource(R.id.iv_user_icon, R.drawable.icon_baby);
                } else {
                    final ImageView ivUserIcon = helper.getView(R.id.iv_user_icon);
                    // The icon path is appended to the service base URL. Only onLoadingComplete
                    // acts, setting the bitmap directly; failure and cancellation leave the view
                    // to the loader's display options.
                    ImageLoader.getInstance().displayImage("http://api.example/service/" + item.getFamilyIcon(), ivUserIcon, displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ivUserIcon.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                }
            }
        };
        lvUserFamily.setAdapter(adapter);
        lvUserFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into userFamilys because the list has no header
                // rows, so in switch mode position 0 is the parent entry.
                final UserFamily targetUserFamily = userFamilys.get(position);
                if (isSwitchUserFamily) {
                    //切换用户关联的用户
                    if (targetUserFamily.getFamilyId() == UserFamily.PARENT_FAMILY_ID) {
                        //切换到家长
                        UserFamily currentUserFamily = KanKanApplication.getInstance().getCurrentUserFamily();
                        // No current family, or a current family that is already the parent,
                        // switches directly. For example, if the current family is a child and the
                        // parent row is tapped, the lock dialog opens, while tapping another child
                        // takes the plain branch below.
                        if (currentUserFamily == null || currentUserFamily.getFamilyId() == UserFamily.PARENT_FAMILY_ID) {
                            //家长切换到家长,不需要访问锁
                            changeCurrentUserFamily(targetUserFamily);
                        } else {
                            // Success and "not set" both switch, while failure only dismisses,
                            // leaving the current family unchanged and this screen open.
                            accessLockDialog = new AccessLockDialog(UserFamilyListActivity.this, new AccessLockListener() {
                                @Override
                                public void onAccessSuccess() {
                                    accessLockDialog.dismiss();
                                    changeCurrentUserFamily(targetUserFamily);
                                }

                                @Override
                                public void onAccessFail() {
                                    accessLockDialog.dismiss();
                                }

                                @Override
                                public void onAccessNotSet() {
                                    accessLockDialog.dismiss();
                                    changeCurrentUserFamily(targetUserFamily);
                                }
                            });
                            accessLockDialog.show();
                        }
                    } else {
                        changeCurrentUserFamily(targetUserFamily);
                    }
                } else {
                    Intent intent;
                    // The "isSetingType" extra sends the tap to the animation-type screen instead
                    // of the family settings screen; either one receives the tapped item under
                    // "userFamily".
                    if (getIntent().getBooleanExtra("isSetingType", false)) {
                        intent = new Intent(UserFamilyListActivity.this, AnimTypeSettingActivity.class);
                    } else {
                        intent = new Intent(UserFamilyListActivity.this, UserFamilySettingActivity.class);
                    }
                    intent.putExtra("userFamily", targetUserFamily);
                    startActivity(intent);
                }
            }
        });
        // Deletion is wired only outside switch mode, so the local parent row is never offered for
        // deletion.
        if (!isSwitchUserFamily) {
            lvUserFamily.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    showDeleteDialog(userFamilys.get(position));
                    return true;
                }
            });
        }
        // A pull gesture reruns the same query as the initial load.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryUserFamily();
            }
        });
    }

    /**
     * The new family is stored before the event is posted, so subscribers that read the
     * application state see the new value. Finishing the activity then returns to the caller.
     */
    private void changeCurrentUserFamily(UserFamily userFamily) {
        KanKanApplication.getInstance().setCurrentUserFamily(userFamily);
        UserInfoChangeEvent event = new UserInfoChangeEvent();
        event.setUserFamilySwitch(true);
        EventBus.getDefault().post(event);
        finish();
    }


    /**
     * The parent entry gets a fixed id that click handling compares against and a localized name;
     * it has no icon, so it shows the default drawable.
     */
    private void addParentsUserFamily() {
        if (parentsFamily == null) {
            parentsFamily = new UserFamily();
            parentsFamily.setFamilyId(UserFamily.PARENT_FAMILY_ID);
            parentsFamily.setFamilyName(getString(R.string.parents));
        }
        userFamilys.add(parentsFamily);
    }

    //查询用户关联
    private void queryUserFamily() {
        // The request sends no parameters. The callbacks only toggle the spinner around it, and a
        // failure leaves the current rows in place.
        httpUtil.post("http://api.example/service/userFamily/query", null, new OnRequest() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailure(String error) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                JsonListBean<UserFamily> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<UserFamily>>() {
                }.getType());
                // Any code other than 200 leaves the list as it is and shows no message.
                if (jsonListBean.getCode() == 200) {
                    // The whole list is replaced only when rows arrive. For example, parent plus 2
                    // children followed by a refresh returning 3 gives parent plus 3, because the
                    // parent is added again after the clear.
                    if (jsonListBean.getDataList() != null && !jsonListBean.getDataList().isEmpty()) {
                        userFamilys.clear();
                        if (isSwitchUserFamily) {
                            addParentsUserFamily();
                        }
                        userFamilys.addAll(jsonListBean.getDataList());
                        adapter.notifyDataSetChanged();
                    } else {
                        // A missing or empty list means there are no linked members, so this
                        // screen is replaced by the add screen in either mode.
                        showToast(R.string.no_baby_notice_to_add);
                        startActivity(UserFamilyAddActivity.class);
                        finish();
                    }
                }
            }
        });

    }


    /**
     * The target is stored first because the dialog is created only once, and its confirm button
     * reads the field, so a reused dialog acts on the latest long-pressed row.
     */
    private void showDeleteDialog(UserFamily userFamily) {
        deleteUserFamily = userFamily;
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).setTitle("删除").setMessage("确定删除？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteUserFamily();
                }
            }).create();
        }
        deleteDialog.show();
    }

    private void deleteUserFamily() {
        final HashMap<String, Object> apiParams = new HashMap<>();
        // The id is copied into the parameters when the request is built.
        apiParams.put("familyId", deleteUserFamily.getFamilyId());
        httpUtil.post("http://api.example/service/userFamily/delete", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("删除中，请稍候");
            }

            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                showToast("删除失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> json = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                }.getType());
                if (json.getCode() == 200) {
                    showToast("删除成功");
                    // Removal uses UserFamily equality through ArrayList.remove(Object).
                    userFamilys.remove(deleteUserFamily);
                    adapter.notifyDataSetChanged();
                    // 删除的是当前家人时回到家长
                    UserFamily currentUserFamily = KanKanApplication.getInstance().getCurrentUserFamily();
                    // When the deleted member was the current family, the current family is
                    // cleared to null. The click handler treats null like the parent, and a switch
                    // event is broadcast.
                    if (currentUserFamily != null && currentUserFamily.getFamilyId() == deleteUserFamily.getFamilyId()) {
                        KanKanApplication.getInstance().setCurrentUserFamily(null);
                        UserInfoChangeEvent event = new UserInfoChangeEvent();
                        event.setUserFamilySwitch(true);
                        EventBus.getDefault().post(event);
                    }
                } else {
                    // Shows the server's own message on a non-200 response.
                    showToast(json.getMsg());
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_family_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        // The add screen opens on top without finishing this one; other items such as Up go to the
        // base class.
        if (item.getItemId() == R.id.action_add) {
            //添加
            startActivity(UserFamilyAddActivity.class);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Delivered on the main thread. The contains check, based on equals, skips a family that is
     * already listed, so repeated posts do not duplicate rows.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(UserFamily userFamily) {
        if (!userFamilys.contains(userFamily)) {
            userFamilys.add(userFamily);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Reacts only when isUserFamilyUpdate is true, and then reloads the full list from the server
     * instead of patching rows in place.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(UserInfoChangeEvent event) {
        if (event.isUserFamilyUpdate()) {
            //Family信息发生改变
            queryUserFamily();
        }
    }

}
