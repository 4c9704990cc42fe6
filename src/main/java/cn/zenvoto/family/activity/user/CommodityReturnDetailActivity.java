/*
 * Shows one return or exchange request, fetched by id. The caller passes "returnId" as a long
 * extra; without it the id stays -1 and the activity finishes before setting any layout. Otherwise
 * it binds the views and requests the record. A 200 reply is stored and its fields are copied into
 * the text views and the image view. Other replies and network failures only show a toast, and the
 * views are not filled.
 */
package cn.zenvoto.family.activity.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.CommodityReturn;
import cn.zenvoto.family.model.comm.JsonBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 退换货详情页面
 *
 */
public class CommodityReturnDetailActivity extends BaseActivity {

	private HttpUtil httpUtil = new HttpUtil();

	/**
	 * -1 marks a missing id, and onCreate ends the screen for any negative value.
	 */
	private long returnId = -1;
	private CommodityReturn commodityReturn;

	private TextView tvReturnNo;
	private TextView tvReturnStatus;

	private ImageView ivCommodity;
	private TextView tvCommodityName;
	private TextView tvCommodityPrice;
	private TextView tvCommodityNum;
	private TextView tvCommodityTotalPrice;

	private TextView tvContact;
	private TextView tvPhone;
	private TextView tvAddress;

	private TextView tvExpressCompany;
	private TextView tvExpressCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		returnId = getIntent().getLongExtra("returnId", -1);
		// finish() comes before setContentView, so initViews and getDetail never run and no view
		// field is assigned.
		if (returnId < 0) {
			finish();
		} else {
			setContentView(R.layout.activity_commodity_return_detail);
			initViews();
			getDetail();
		}

	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tvReturnNo = find(R.id.tv_return_no);
		tvReturnStatus = find(R.id.tv_return_status);

		ivCommodity = find(R.id.iv_commodity_img);
		tvCommodityName = find(R.id.tv_commodity_name);
		tvCommodityPrice = find(R.id.tv_commodity_price);
		tvCommodityNum = find(R.id.tv_commodity_number);
		tvCommodityTotalPrice = find(R.id.tv_commodity_total_price);

		tvContact = find(R.id.tv_contact);
		tvPhone = find(R.id.tv_contact_phone);
		tvAddress = find(R.id.tv_contact_address);

		tvExpressCompany = find(R.id.tv_express_company);
		tvExpressCode = find(R.id.tv_express_code);

	}

	/**
	 * Called only after a successful response has set commodityReturn; every value shown comes
	 * from that record.
	 */
	private void setViews() {
		tvReturnNo.setText(commodityReturn.getReturnNo());

		String returnStatus = commodityReturn.getReturnStatus();
		// The switch matches strings with equals. RETURNING and RETURN_FINISH each get their own
		// text, and any other status shows the processing text.
		switch (returnStatus) {
		case Commodity.RETURN_STATUS_RETURNING:
			tvReturnStatus.setText(R.string.commodity_return_express);
			break;
		case Commodity.RETURN_STATUS_RETURN_FINISH:
			tvReturnStatus.setText(R.string.commodity_return_finish);
			break;
		default:
			tvReturnStatus.setText(R.string.processing);
		}

		tvCommodityName.setText(commodityReturn.getCommodityName());
		tvCommodityPrice.setText(commodityReturn.getCommodityPrice());
		// The number and amount are turned into strings first, because passing an int to
		// TextView.setText would pick the resource-id overload.
		tvCommodityNum.setText(String.valueOf(commodityReturn.getReturnNumber()));
		tvCommodityTotalPrice.setText(String.valueOf(commodityReturn.getReturnAmount()));

		tvContact.setText(commodityReturn.getReturnContacts());
		tvPhone.setText(commodityReturn.getReturnPhone());
		tvAddress.setText(commodityReturn.getReturnAddress());

		tvExpressCompany.setText(commodityReturn.getMailCompany());
		tvExpressCode.setText(commodityReturn.getMailCode());

		ImageLoader.getInstance().displayImage(commodityReturn.getCommodityImage(), ivCommodity,
				ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions());
	}

	private void getDetail() {
		// A fresh map is built for each request and holds only the id.
		HashMap<String, Object> apiParams = new HashMap<>();
		apiParams.put("returnId", returnId);
		httpUtil.post("http://api.shop.example/service/commodityReturn/get", apiParams, new OnRequest() {
			@Override
			public void onStart() {
				showProgressDialog(R.string.load);
			}

			@Override
			public void onFailure(String error) {
				hideProgressDialog();
				// The load_fail string is inserted into the on_network_fail_format string to build
				// the message.
				showToast(getString(R.string.on_network_fail_format, getString(R.string.load_fail)));
			}

			@Override
			public void onSuccess(String result) {
				hideProgressDialog();
				JsonBean<CommodityReturn> jsonBean = JSON.parseObject(result,
						new TypeReference<JsonBean<CommodityReturn>>() {
						}.getType());
				// Any other code leaves commodityReturn null and setViews uncalled.
				if (200 == jsonBean.getCode()) {
					commodityReturn = jsonBean.getData();
					setViews();
				} else {
					showToast(R.string.load_fail);
				}

			}
		});
	}

}
