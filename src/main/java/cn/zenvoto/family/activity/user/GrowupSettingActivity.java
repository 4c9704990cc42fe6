/*
 * Lets the user choose which growth directions apply to a family, shown as a grid of toggleable
 * items. onCreate reads the family from the intent and, if present, fires two independent
 * requests: one for every direction and one for the family's current choices. Both fill the shared
 * lists and refresh the grid and the select-all label, so they may finish in either order. Tapping
 * items or the select-all button edits the selection in memory. Done joins the chosen ids, posts
 * them, and closes the screen on success.
 */
package cn.zenvoto.family.activity.user;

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
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Growup;
import cn.zenvoto.family.model.UserFamily;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的--家庭设置--设置培养方向
 */
public class GrowupSettingActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar actionBar;
    private Button btnDone;                             //完成
    private Button btnSelectedAll;                      //全选
    private GridView gvGrowup;                          //培养方向列表
    private Button btnSkip;                             //跳过
    private CommonAdapter<Growup> adapter;              //培养方向列表适配器
    private ArrayList<Growup> growups = new ArrayList<Growup>();                //培养方向列表
    /**
     * Membership checks on this list use Growup.equals, so items from the two separate responses
     * match only as far as that method compares them.
     */
    private ArrayList<Growup> familyGrowups = new ArrayList<Growup>();          //被选中的培养方向

    private HttpUtil httpUtil = new HttpUtil();
    /**
     * Shared by the family query and the save request: familyId is put once in onCreate, and
     * growupIds is added before saving and stays in the map afterwards.
     */
    private HashMap<String, Object> apiParams = new HashMap<String, Object>();

    private String lastActivityName;                    //上一个Activity名称
    private UserFamily userFamily;                      //用户家庭信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userFamily = getIntent().getParcelableExtra("userFamily");
        lastActivityName = getIntent().getStringExtra(LAST_ACTIVITY_SIMPLE_NAME);
        // finish() does not end onCreate, so the else branch is what keeps the layout and requests
        // from running without a family.
        if (userFamily == null) {
            finish();
        } else {
            setContentView(R.layout.activity_growup_setting);
            apiParams.put("familyId", userFamily.getFamilyId());
            initViews();
            getGrowup();
            getFamilyGrowup();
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
        // The skip button appears only when the caller passed AnimTypeSettingActivity's simple
        // name; any other or missing caller hides it.
        if (!TextUtils.isEmpty(lastActivityName)
                && lastActivityName.equals(AnimTypeSettingActivity.class.getSimpleName())) {
            //如果上一个Activity为AnimTypeSettingActivity，显示跳过按钮
            btnSkip.setVisibility(View.VISIBLE);
        } else {
            btnSkip.setVisibility(View.GONE);
        }

        gvGrowup = find(R.id.gv_growup);

        adapter = new CommonAdapter<Growup>(this, growups, R.layout.item_favo_anim_type_gridview) {
            @Override
            public void convert(CommonViewHolder helper, int position, Growup item) {
                // A selected item is marked by disabling its text view, so the layout's disabled
                // state is what shows selection.
                if (familyGrowups.contains(item)) {
                    helper.setEnabled(R.id.tv_growup_name, false);
                } else {
                    helper.setEnabled(R.id.tv_growup_name, true);
                }
                helper.setText(R.id.tv_growup_name, item.getGrowupName());
            }
        };
        gvGrowup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Toggles the tapped item in or out of the selection, then rebinds the grid so
                // convert redraws its state.
                Growup growup = adapter.getItem(position);
                if (familyGrowups.contains(growup)) {
                    familyGrowups.remove(growup);
                } else {
                    familyGrowups.add(growup);
                }
                adapter.notifyDataSetChanged();
            }
        });
        gvGrowup.setAdapter(adapter);
    }

    /**
     * 获取所有培养方向
     */
    private void getGrowup() {
        httpUtil.post("http://service.example/api/growup/list", null, new OnRequest() {
            @Override
            public void onStart() {

            }

            // A failed load of the full list is silent and leaves the grid empty.
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String result) {
                JsonListBean<Growup> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Growup>>() {
                }.getType());
                // Any code other than 200 leaves both the list and the grid as they were.
                if (jsonListBean.getCode() == 200) {
                    growups.clear();
                    growups.addAll(jsonListBean.getDataList());
                    // Rechecked here because the family's selection may already cover the full
                    // list.
                    checkSelecteButton();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取该用户家庭所设置的培养方向
     */
    private void getFamilyGrowup() {
        httpUtil.post("http://service.example/api/userFamily/queryFamilyGrowup", apiParams, new OnRequest() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String message) {
                showToast(getString(R.string.on_network_fail_format, getString(R.string.load_fail)));
            }

            @Override
            public void onSuccess(String result) {
                JsonListBean<Growup> jsonListBean = JSON.parseObject(result, new TypeReference<JsonListBean<Growup>>() {
                }.getType());
                if (jsonListBean.getCode() == 200) {
                    familyGrowups.clear();
                    // Replaces the local selection with the server's, discarding any taps made
                    // before this response arrived.
                    familyGrowups.addAll(jsonListBean.getDataList());
                    checkSelecteButton();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 更改“全选”按钮的显示状态
     */
    private void checkSelecteButton() {
        // containsAll on an empty list is true, so if the family's choices arrive before the full
        // list the label briefly reads check_none, and it is corrected when getGrowup finishes and
        // calls this again.
        if (familyGrowups.containsAll(growups)) {
            btnSelectedAll.setText(R.string.check_none);
        } else {
            btnSelectedAll.setText(R.string.check_all);
        }
    }

    /**
     * 设置培养方向
     */
    private void submitFamilyGrowupsSetting() {
        // This guard also protects the trim below: with no items the buffer length is 0 and
        // subSequence(0, -1) would throw.
        if (familyGrowups.isEmpty()) {
            showToast(R.string.please_choose_growup);
        } else {
            //将已选择的培养方向ID拼接为逗号分隔的字符串
            StringBuffer idsSB = new StringBuffer();
            for (Growup growup : familyGrowups) {
                idsSB.append(growup.getGrowupId()).append(",");
            }
            // Drops the trailing comma, e.g. ids 3 and 7 build "3,7," which becomes "3,7".
            String ids = idsSB.subSequence(0, idsSB.length() - 1).toString();
            apiParams.put("growupIds", ids);
            httpUtil.post("http://service.example/api/userFamily/setFamilyGrowup", apiParams, new OnRequest() {
                @Override
                public void onStart() {
                    // The dialog stays up until onFailure or onSuccess hides it.
                    showProgressDialog("设置培养方向中，请稍候");
                }

                @Override
                public void onFailure(String message) {
                    hideProgressDialog();
                    showToast("设置失败");
                }

                @Override
                public void onSuccess(String result) {
                    hideProgressDialog();
                    JsonBean<JSONObject> json = JSON.parseObject(result, new TypeReference<JsonBean<JSONObject>>() {
                    }.getType());
                    // Only a 200 code closes the screen; otherwise the server's message is shown
                    // and the user can try again.
                    if (json.getCode() == 200) {
                        showToast("设置成功");
                        finish();
                    } else {
                        showToast(json.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_selected_all:  //全选
                // The selection is cleared in both branches, so the button either selects every
                // loaded item or deselects all of them.
                familyGrowups.clear();
                // The button's current text decides the action: while it reads check_all, every
                // loaded direction is added and the label flips; any other text leaves the
                // selection empty and restores check_all.
                if (btnSelectedAll.getText().equals(getString(R.string.check_all))) {
                    familyGrowups.addAll(growups);
                    btnSelectedAll.setText(R.string.check_none);
                } else {
                    btnSelectedAll.setText(R.string.check_all);
                }
                adapter.notifyDataSetChanged();
                break;

            case R.id.btn_done:  //保存设置
                submitFamilyGrowupsSetting();
                break;

            case R.id.btn_skip:  //跳过
                // Skipping closes the screen without sending the selection.
                finish();
                break;
        }
    }
}
