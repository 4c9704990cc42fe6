/*
 * Lets the user enter the courier company and tracking number for a goods return identified by the
 * "returnId" intent extra. On creation it loads the return's details and fills the contact, phone
 * and address views when the response arrives. The submit button checks both fields, posts them
 * with the return id, and on a 200 code finishes with RESULT_OK. A missing extra makes the
 * activity close at once.
 */
package cn.zenvoto.family.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.CommodityReturn;
import cn.zenvoto.family.model.comm.JsonBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * 
 * 退货 输入快递单号
 *
 */
public class CommodityReturnExpressActivity extends BaseActivity {

	/**
	 * Defaults to -1 when the intent carries no "returnId", which onCreate treats as invalid.
	 */
	private long returnId ;
	private HttpUtil httpUtil = new HttpUtil();
	private TextView tvContact;//联系人
	private TextView tvPhone;//联系方式 
	private TextView tvAddress;//退货地址
	private EditText etCompany;//快递公司
	private EditText etCode;//快递单号
	
	private CommodityReturn commodityReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		returnId = getIntent().getLongExtra("returnId", -1);
		// With a negative id the layout is never set and no view field is assigned, so nothing
		// else may run.
		if(returnId<0){
			finish();
		}else{
			setContentView(R.layout.activity_commodity_return_express);
			// Must come before getDetail, because the detail callback calls setViews, which writes
			// into these views.
			initViews();
			getDetail();
		}
	}
	
	private void initViews(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tvContact = find(R.id.tv_contact);
		tvPhone = find(R.id.tv_contact_phone);
		tvAddress = find(R.id.tv_contact_address);
		etCompany = find(R.id.et_express_company);
		etCode = find(R.id.et_express_code);
		btnSubmit = find(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitExpressInfo();
			}
		});
	}
	
	/**
	 * Called only from a successful detail response, so commodityReturn is non-null here.
	 */
	private void setViews(){
		tvContact.setText(commodityReturn.getReturnContacts());
		tvPhone.setText(commodityReturn.getReturnPhone());
		tvAddress.setText(commodityReturn.getReturnAddress());
	}
	
	private Button btnSubmit;
	private void submitExpressInfo(){
		String company = etCompany.getText().toString();
		String code = etCode.getText().toString();
		// The company is checked first, so when both fields are empty only the company prompt
		// shows and focus moves there; text is not trimmed, so spaces alone pass.
		if(TextUtils.isEmpty(company)){
			showToast("请输入快递公司名字");
			etCompany.requestFocus();
		}else if(TextUtils.isEmpty(code)){
			showToast("请输入快递单号");
			etCode.requestFocus();
		}else{
			HashMap<String, Object> apiParams =new HashMap<String, Object>();
			apiParams.put("returnId", returnId);
			apiParams.put("mailCompany", company);
			apiParams.put("mailCode", code);
			httpUtil.post("http://api.service.example/kk-service/commodityReturn/send", apiParams, new OnRequest() {
				@Override
				public void onStart() {
					showProgressDialog("提交中...");
				}
				@Override
				public void onSuccess(String result) {
					hideProgressDialog();
					JsonBean<String> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<String>>(){}.getType());
					// Only code 200 counts as success; RESULT_OK is reported to whichever activity
					// started this one for a result.
					if(200==jsonBean.getCode()){
						showToast("提交成功");
						setResult(RESULT_OK);
						finish();
					}else{
						showToast("提交失败");
					}
				}
				@Override
				public void onFailure(String arg0) {
					hideProgressDialog();
					// A network failure fills the shared failure template with the submit-failed
					// text.
					showToast(getString(R.string.on_network_fail_format, "提交失败")); 
				}
			});
		}
	}
	
	/**
	 * Posts the return id to the detail endpoint; the progress dialog opens in onStart and is
	 * hidden in both the success and failure callbacks.
	 */
	private void getDetail() {
		HashMap<String, Object> apiParams =new HashMap<String, Object>();
		apiParams.put("returnId", returnId);
		httpUtil.post("http://api.service.example/kk-service/commodityReturn/get", apiParams, new OnRequest() {
			@Override
			public void onStart() {
				showProgressDialog(R.string.load);
			}

			@Override
			public void onSuccess(String result) {
				hideProgressDialog(); 
				JsonBean<CommodityReturn> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<CommodityReturn>>(){}.getType());
				if(200==jsonBean.getCode()){
					// Stored before setViews, which reads it.
					commodityReturn = jsonBean.getData();
					setViews();
				}else{
					showToast(R.string.load_fail);
				}
			}

			@Override
			public void onFailure(String arg0) {
				hideProgressDialog();
				showToast(getString(R.string.on_network_fail_format,getString(R.string.load_fail))); 
			}
		});
	}
}
