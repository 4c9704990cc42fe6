/*
 * Shows watch history and lets the user open, clear or delete its records. With no logged-in user,
 * records come from the local WatchRecordDao and clear and delete act on it at once. With a user,
 * records come from the queryWatchRecord endpoint, clear and delete post to the server, and the
 * on-screen list changes only on a 200 reply. Deleting and clearing are offered only when
 * isShowDelete is true: long-press asks to delete one record, and the menu's clear item asks to
 * clear all. Tapping a row opens VideoActivity with the record's animation and the episode last
 * watched.
 */
package cn.zenvoto.family.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.db.WatchRecordDao;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Animation;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.WatchRecord;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView lvPlayRecord;

    private CommonAdapter<WatchRecord> adapter;

    /**
     * The family and user are read once at construction, so changes made while this screen is open
     * are not picked up.
     */
    private UserFamily userFamily = KanKanApplication.getInstance().getCurrentUserFamily();

    /**
     * Stays 0 when no family is selected; initViews copies the selected family's id into it.
     */
    private long familyId = 0;

    private HttpUtil httpUtil = new HttpUtil();

    private HashMap<String, Object> apiParams = new HashMap<String, Object>();

    private ArrayList<WatchRecord> watchRecords = new ArrayList<WatchRecord>();

    private User user = KanKanApplication.getInstance().getCurrentUser();

    private MenuItem menuClear;

    private AlertDialog clearDialog;

    /**
     * True when there is no user or when familyId equals PARENT_FAMILY_ID; it controls the clear
     * menu item and whether the long-press listener is registered.
     */
    private boolean isShowDelete = false;

    /**
     * Record chosen for deletion, held between showDeleteDialog and the confirm click, because the
     * cached dialog's listener cannot receive it as an argument.
     */
    private WatchRecord deleteRecord;

    private AlertDialog deleteDialog;

    /**
     * Created only in the no-user branch of initData; the local clear and delete paths that use it
     * also run only when user is null.
     */
    private WatchRecordDao playRecordDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record);
        initViews();
        initData();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvPlayRecord = find(R.id.lv_play_record);
        adapter = new CommonAdapter<WatchRecord>(this, watchRecords, R.layout.item_play_record) {
            private DisplayImageOptions displayImageOptions = ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions();

            @Override
            public void convert(CommonViewHolder helper, int position, WatchRecord item) {
                // The title prefers the video name and falls back to the animation name when the
                // video name is empty.
                helper.setText(R.id.tv_anim_title, TextUtils.isEmpty(item.getVideoName()) ? item.getAnName() : item.getVideoName());
                // Shows the last watched episode number, e.g. 5 yields "上次观看到5集".
                helper.setText(R.id.tv_anim_history, "上次观看到" + item.getVideoNumber() + "集");
                ImageLoader.getInstance()
                        .displayImage(item.getVideoImage(),
                                (ImageView) helper.getView(R.id.iv_anim), displayImageOptions);
            }
        };
        lvPlayRecord.setAdapter(adapter);
        lvPlayRecord.setOnItemClickListener(this);
        lvPlayRecord.setEmptyView(find(R.id.empty_list_view));
        if (userFamily != null) {
            familyId = userFamily.getFamilyId();
        }
        // Example: a logged-in user with a non-parent family gets isShowDelete false and no
        // long-press, while a logged-out user or the parent family gets long-press delete.
        if (user != null && familyId != UserFamily.PARENT_FAMILY_ID) {
            isShowDelete = false;
        } else {
            isShowDelete = true;
            lvPlayRecord.setOnItemLongClickListener(this);
        }
    }

    private void initData() {
        if (user == null) {
            playRecordDao = new WatchRecordDao();
            // Local records load synchronously during onCreate, so onCreateOptionsMenu, which
            // checks the list, can already show the clear item when records exist.
            watchRecords.addAll(playRecordDao.queryAll());
            adapter.notifyDataSetChanged();
        } else {
            if (familyId != UserFamily.PARENT_FAMILY_ID) {
                // familyId is sent only for a non-parent family; the parent request carries just
                // count.
                apiParams.put("familyId", familyId);
            }
            // The record count is sent as the string "10".
            apiParams.put("count", "10");
            httpUtil.post("http://app.example/app-service/userFamily/queryWatchRecord", apiParams, new OnRequest() {
                @Override
                public void onStart() {
                    showProgressDialog(R.string.load);
                }

                @Override
                public void onFailure(String error) {
                    hideProgressDialog();
                    showToast(R.string.load_fail);
                }

                @Override
                public void onSuccess(String result) {
                    hideProgressDialog();
                    JsonListBean<WatchRecord> jsonListBean = JSON.parseObject(result,
                            new TypeReference<JsonListBean<WatchRecord>>() {
                            }.getType());
                    if (200 == jsonListBean.getCode()) {
                        watchRecords.clear();
                        watchRecords.addAll(jsonListBean.getDataList());
                        adapter.notifyDataSetChanged();
                        // The reply may arrive before or after onCreateOptionsMenu, so menuClear
                        // is null-checked here and onCreateOptionsMenu checks the list itself;
                        // whichever runs last decides whether the clear item is visible.
                        if (isShowDelete && !watchRecords.isEmpty() && menuClear != null) {
                            menuClear.setVisible(true);
                        } else if (menuClear != null) {
                            menuClear.setVisible(false);
                        }
                    } else {
                       showToast(R.string.load_fail);
                    }
                }
            });
        }
    }

    private void showClearDialog() {
        // The dialog is built on first use and reused on later taps.
        if (clearDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("清空").setMessage("确定清空所有播放记录？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearWatchRecord();
                        }
                    }).setNegativeButton(R.string.cancel, cancelOnClickListener);
            clearDialog = builder.create();
        }
        clearDialog.show();
    }

    private void clearWatchRecord() {
        if (user == null) {
            // Local path: the DAO store and the shown list are cleared at once, with no server
            // call.
            playRecordDao.deleteAll();
            watchRecords.clear();
            adapter.notifyDataSetChanged();
        } else {
            HashMap<String, Object> apiParams = new HashMap<String, Object>();
            // The server clear is requested by user id alone, not by familyId.
            apiParams.put("userId", user.getUserId());
            httpUtil.post("http://app.example/app-service/userFamily/clearWatchRecord", apiParams, new OnRequest() {
                @Override
                public void onStart() {
                    showProgressDialog("清空中...");
                }

                @Override
                public void onFailure(String error) {
                    hideProgressDialog();
                    showToast("清空失败");
                }

                @Override
                public void onSuccess(String result) {
                    hideProgressDialog();
                    JsonBean<String> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                    }.getType());
                    // The list is emptied only on code 200; on any other code or a network failure
                    // the records stay on screen.
                    if (jsonBean.getCode() == 200) {
                        showToast("清空成功");
                        watchRecords.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast("清空失败");
                    }
                }
            });
        }
    }

    private void showDeleteDialog(WatchRecord deleteRecord) {
        // Built once; the record is stored in the field before each show, so the reused confirm
        // listener deletes the most recently long-pressed record.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).setTitle("删除").setMessage("确定要删除该播放记录？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteRecord();
                        }
                    }).setNegativeButton(R.string.cancel, cancelOnClickListener).create();
        }
        this.deleteRecord = deleteRecord;
        deleteDialog.show();
    }

    private void deleteRecord() {
        // Nothing happens if no record has been stored, e.g. after a local delete has already
        // cleared the field.
        if (deleteRecord != null) {
            if (user == null) {
                playRecordDao.delete(deleteRecord);
                // deleteRecord is the instance taken from watchRecords, so remove finds that same
                // entry.
                watchRecords.remove(deleteRecord);
                adapter.notifyDataSetChanged();
                deleteRecord = null;
            } else {
                HashMap<String, Object> apiParams = new HashMap<String, Object>();
                // The server delete identifies the record by its id.
                apiParams.put("recordId", deleteRecord.getId());
                httpUtil.post("http://app.example/app-service/userFamily/deleteWatchRecord", apiParams, new OnRequest() {
                    @Override
                    public void onStart() {
                        showProgressDialog("删除中...");
                    }

                    @Override
                    public void onFailure(String error) {
                        hideProgressDialog();
                        showToast("删除失败");
                    }

                    @Override
                    public void onSuccess(String result) {
                        hideProgressDialog();
                        JsonBean<String> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<String>>() {
                        }.getType());
                        if (jsonBean.getCode() == 200) {
                            showToast("删除成功");
                            // The record is removed from the list only after a 200 reply, reading
                            // the field as it stands when the reply arrives.
                            watchRecords.remove(deleteRecord);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("删除失败");
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_play_record, menu);
        menuClear = menu.findItem(R.id.action_clear);
        // At this point the list may still be empty while the server request is pending; the
        // request's reply then sets the item's visibility through menuClear.
        if (isShowDelete && !watchRecords.isEmpty()) {
            menuClear.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            showClearDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds an Animation carrying only the record's id and name and sends the episode number
        // as the "videoNum" extra.
        WatchRecord record = adapter.getItem(position);
        Animation animation = new Animation();
        animation.setAnId(record.getAnId());
        animation.setAnName(record.getAnName());
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("anim", animation);
        intent.putExtra("videoNum", record.getVideoNumber());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // This listener is registered only when isShowDelete is true; returning true consumes the
        // long-press, so no item click follows.
        showDeleteDialog(watchRecords.get(position));
        return true;
    }

    /**
     * Shared negative-button listener for both dialogs; it only dismisses. As a field initializer
     * it is set at construction, before any dialog is built.
     */
    private DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
