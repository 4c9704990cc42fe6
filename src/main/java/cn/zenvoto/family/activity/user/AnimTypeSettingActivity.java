/*
 * A screen that lets one family choose its favourite animation categories. onCreate needs a
 * UserFamily extra and finishes without one. Otherwise it sends two POSTs keyed on familyId, one
 * for all categories and one for the family's current favourites. The grid marks a favourite by
 * disabling its label. Taps and the select-all button edit favoriteTypes locally; Done submits
 * them, caches them, and either finishes or continues the add-family flow to
 * GrowupSettingActivity.
 */
package cn.zenvoto.family.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Type;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.model.event.UserInfoChangeEvent;
import cn.zenvoto.family.utils.ACache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动画分类设置
 */
public class AnimTypeSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The full category list and the adapter's backing list. It is refilled in place with
     * clear/addAll so the adapter keeps the same reference.
     */
    private ArrayList<Type> types = new ArrayList<Type>();
    /**
     * The current selection. contains and remove rely on Type.equals to match items from the two
     * server lists.
     */
    private ArrayList<Type> favoriteTypes = new ArrayList<Type>();
    private CommonAdapter<Type> adapter;

    private Button btnSelectedAll; // 全选
    private Button btnDone; // 完成
    private Button btnSkip; // 跳过

    private ActionBar actionBar;
    private GridView gvType;
    private HttpUtil httpUtil = new HttpUtil();
    /**
     * Shared by all three requests. familyId is set in onCreate; typeIds is added only on submit.
     */
    private HashMap<String, Object> apiParams = new HashMap<String, Object>();
    /**宝宝*/
    private UserFamily userFamily;
    /**上一个进入该页面的Activity的名称*/
    private String lastActivityName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growup_setting);
        userFamily = getIntent().getParcelableExtra("userFamily");
        lastActivityName = getIntent().getStringExtra(LAST_ACTIVITY_SIMPLE_NAME);
        if (userFamily == null) {
            finish();
        } else {
            apiParams.put("familyId", userFamily.getFamilyId());
            initViews();
            // The two requests run independently and may answer in either order. Each reply
            // re-runs checkSelecteButton and refreshes the grid, so the state is consistent after
            // the last one.
            getType();
            queryFamilyFavoriteType();
        }

    }

    private void initViews() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        btnDone = find(R.id.btn_done);
        btnDone.setOnClickListener(this);

        btnSelectedAll = find(R.id.btn_selected_all);
        btnSelectedAll.setOnClickListener(this);

        btnSkip = find(R.id.btn_skip);
        btnSkip.setOnClickListener(this);
        // Skip appears only when the caller passed UserFamilyAddActivity's simple name, that is,
        // inside the add-family flow.
        if (!TextUtils.isEmpty(lastActivityName) && lastActivityName.equals(UserFamilyAddActivity.class.getSimpleName())) {
            btnSkip.setVisibility(View.VISIBLE);
        } else {
            btnSkip.setVisibility(View.GONE);
        }

        gvType = find(R.id.gv_growup);

        adapter = new CommonAdapter<Type>(this, types, R.layout.item_favo_anim_type_gridview) {
            @Override
            public void convert(CommonViewHolder helper, int position, Type item) {
                // A disabled label is how a selected category is shown.
                if (favoriteTypes.contains(item)) {
                    helper.setEnabled(R.id.tv_growup_name, false);
                } else {
                    helper.setEnabled(R.id.tv_growup_name, true);
                }
                helper.setText(R.id.tv_growup_name, item.getTypeName());
            }
        };
        gvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Type type = adapter.getItem(position);
                // Toggles the tapped category in or out of the selection, then redraws the grid.
                if (favoriteTypes.contains(type)) {
                    favoriteTypes.remove(type);
                } else {
                    favoriteTypes.add(type);
                }
                adapter.notifyDataSetChanged();
            }
        });
        gvType.setAdapter(adapter);
    }

    private void getType() {
        httpUtil.post("http://api.family.example/service/type/list", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog(R.string.load);
            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast(R.string.load_fail);
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonListBean<Type> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Type>>() {
                }.getType());
                // A non-200 code leaves the lists unchanged and shows nothing.
                if (jsonListBean.getCode() == 200) {
                    types.clear();
                    types.addAll(jsonListBean.getDataList());
                    checkSelecteButton();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 查询家庭收藏的动画分类
     */
    private void queryFamilyFavoriteType() {
        httpUtil.post("http://api.family.example/service/userFamily/queryFamilyType", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog(R.string.load);
            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast(R.string.load_fail);
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonListBean<Type> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Type>>() {
                }.getType());
                if (jsonListBean.getCode() == 200) {
                    favoriteTypes.clear();
                    favoriteTypes.addAll(jsonListBean.getDataList());
                    checkSelecteButton();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void checkSelecteButton() {
        // containsAll is true for an empty types list. If the favourites reply arrives before the
        // category list, the button reads check_none even though nothing is listed yet.
        if (favoriteTypes.containsAll(types)) {
            btnSelectedAll.setText(R.string.check_none);
        } else {
            btnSelectedAll.setText(R.string.check_all);
        }
    }

    private void submitTypeSetting() {
        // An empty selection is refused before any request. This also guarantees the id string
        // below has a trailing comma to cut.
        if (favoriteTypes.isEmpty()) {
            showToast(R.string.please_choose_animation_type);
            return;
        }

        apiParams.put("familyId", userFamily.getFamilyId());
        StringBuffer idsSB = new StringBuffer();
        for (Type type : favoriteTypes) {
            idsSB.append(type.getTypeId()).append(",");
        }
        // Drops the trailing comma: ids 3 and 7 build "3,7," and become "3,7".
        String ids = idsSB.subSequence(0, idsSB.length() - 1).toString();
        apiParams.put("typeIds", ids);

        httpUtil.post("http://api.family.example/service/userFamily/setFamilyType", apiParams, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("设置动画分类中，请稍候");
            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast("设置失败");
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<JSONObject> json = JSON.parseObject(
                        result, new TypeReference<JsonBean<JSONObject>>() {
                        }.getType());
                if (json.getCode() == 200) {
                    showToast("设置成功");
                    // 缓存家庭收藏的动画分类
                    final ACache aCache = ACache.get(AnimTypeSettingActivity.this, "type");
                    final String cacheKey = "type_" + userFamily.getFamilyId();
                    // The cache is named "type" and the key is per family, so family 12 gives
                    // "type_12". The entry is kept for 86400 seconds, one day.
                    aCache.put(cacheKey, JSON.toJSONString(favoriteTypes), 60 * 60 * 24);

                    UserFamily currentUserFamily = KanKanApplication.getInstance().getCurrentUserFamily();
                    if (currentUserFamily != null) {
                        // The change event is posted only when the edited family is the app's
                        // current family.
                        if (userFamily.getFamilyId() == currentUserFamily.getFamilyId()) {
                            // 更新当前宝贝分类
                            UserInfoChangeEvent userInfoChangeEvent = new UserInfoChangeEvent();
                            userInfoChangeEvent.setCurrentUserFamilyFavoTypeUpdate(true);
                            EventBus.getDefault().post(userInfoChangeEvent);
                        }
                    }
                    // Inside the add-family flow, saving moves on to the growth settings for the
                    // same family; otherwise the screen just closes.
                    if (!TextUtils.isEmpty(lastActivityName) && lastActivityName.equals(UserFamilyAddActivity.class.getSimpleName())) {
                        Intent intent = new Intent(AnimTypeSettingActivity.this, GrowupSettingActivity.class);
                        intent.putExtra("userFamily", userFamily);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }

                } else {
                    // On a non-200 code the server's message is shown and the screen stays open,
                    // so the user can try again.
                    showToast(json.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_selected_all:
                // The selection is always cleared first, and the label text decides the rest. If
                // it reads check_all, every type is added and the label flips to check_none.
                // Otherwise the selection stays empty and the label returns to check_all.
                favoriteTypes.clear();
                if (btnSelectedAll.getText().equals(getString(R.string.check_all))) {
                    favoriteTypes.addAll(types);
                    btnSelectedAll.setText(R.string.check_none);
                } else {
                    btnSelectedAll.setText(R.string.check_all);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_done:
                submitTypeSetting();
                break;
            case R.id.btn_skip:
                // Skipping sends no request, so the family's saved favourites stay as they were.
                Intent intent = new Intent(this, GrowupSettingActivity.class);
                intent.putExtra("userFamily", userFamily);
                startActivity(intent);
                finish();
                break;
        }
    }
}
