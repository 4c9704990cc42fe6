package cn.zenvoto.family.activity.mall;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.UserReceiveAddress;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.utils.CommTools;
import cn.zenvoto.family.utils.RegularUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 新增或编辑收货地址（有 "address" 附加数据时为编辑）
 */
public class AddressDetailActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName, etPhone, etProvince, etCity, etCounty, etDetail;
    private CheckBox cbDefault;
    private UserReceiveAddress address;
    private HttpUtil httpUtil = new HttpUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = (UserReceiveAddress) getIntent().getSerializableExtra("address");
        setContentView(R.layout.activity_address_detail);
        initComponent();
    }

    private void initComponent() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(address == null ? R.string.address_detail_add_title : R.string.address_detail_edit_title);
        etName = find(R.id.et_address_name);
        etPhone = find(R.id.et_address_phone);
        etProvince = find(R.id.et_address_province);
        etCity = find(R.id.et_address_city);
        etCounty = find(R.id.et_address_county);
        etDetail = find(R.id.et_address_detail);
        cbDefault = find(R.id.cb_address_default);
        find(R.id.btn_save).setOnClickListener(this);
        if (address != null) {
            etName.setText(address.getAddressName());
            etPhone.setText(String.valueOf(address.getAddressPhone()));
            etProvince.setText(address.getAddressProvince());
            etCity.setText(address.getAddressCity());
            etCounty.setText(address.getAddressCounty());
            etDetail.setText(address.getAddressDetail());
            cbDefault.setChecked("1".equals(address.getIsDefault()));
        }
    }

    @Override
    public void onClick(View v) {
        saveAddress();
    }

    private void saveAddress() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String province = etProvince.getText().toString().trim();
        String city = etCity.getText().toString().trim();
        String county = etCounty.getText().toString().trim();
        String detail = etDetail.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入收货人");
            etName.requestFocus();
            return;
        }
        if (!RegularUtils.phoneVerify(phone)) {
            showToast(R.string.phone_verify_fail);
            etPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
            showToast("请输入所在地区");
            return;
        }
        if (TextUtils.isEmpty(detail)) {
            showToast("请输入详细地址");
            etDetail.requestFocus();
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        String userId = CommTools.getUserId(this);
        if (userId != null) {
            map.put("userId", userId);
        }
        map.put("addressName", name);
        map.put("addressPhone", phone);
        map.put("addressProvince", province);
        map.put("addressCity", city);
        map.put("addressCounty", county);
        map.put("addressDetail", detail);
        map.put("isDefault", cbDefault.isChecked() ? "1" : "0");
        String url;
        if (address == null) {
            url = "http://mall-service.example/service/user/addReceiveAddress";
        } else {
            url = "http://mall-service.example/service/user/updateReceiveAddress";
            map.put("addressId", address.getAddressId());
        }
        httpUtil.post(url, map, new OnRequest() {
            @Override
            public void onStart() {
                showProgressDialog("保存中");
            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast(getString(R.string.on_network_fail_format, "保存失败"));
            }

            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<UserReceiveAddress> jsonBean = JSONObject.parseObject(result,
                        new TypeReference<JsonBean<UserReceiveAddress>>() {
                        }.getType());
                if (jsonBean.getCode() == 200) {
                    showToast("保存成功");
                    // 地址管理界面收到这个事件后重新加载地址列表
                    EventBus.getDefault().post(jsonBean.getData());
                    finish();
                } else {
                    showToast(TextUtils.isEmpty(jsonBean.getMsg()) ? "保存失败" : jsonBean.getMsg());
                }
            }
        });
    }
}
