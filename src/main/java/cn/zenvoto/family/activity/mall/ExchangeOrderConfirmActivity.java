/*
 * Shows a confirmation screen for one commodity taken from the "commodity" extra, either as a cash
 * purchase or as a points exchange depending on the "isBuy" extra. On creation it fills in the
 * commodity, totals a quantity of one and loads the user's receive addresses, showing the default
 * one or else the first. Quantity changes from the plus and minus buttons or from typing are
 * capped at stock, and each one redraws the total. Picking an address goes out to
 * AddressManageActivity and returns through onNewIntent with the list and an optional position.
 * Confirming checks login, address and quantity, then posts to the buy or score endpoint; a buy
 * order then goes through Alipay, and success opens a detail screen, posts the order on EventBus
 * and finishes.
 */
package cn.zenvoto.family.activity.mall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.activity.user.BuyOrderDetailActivity;
import cn.zenvoto.family.activity.user.ExchangeOrderDetailActivity;
import cn.zenvoto.family.activity.user.LoginActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.CommodityOrder;
import cn.zenvoto.family.model.CommodityOrderExchange;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.UserReceiveAddress;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.model.comm.JsonListBean;
import cn.zenvoto.family.utils.CommTools;
import cn.zenvoto.family.utils.alipay.AlipayHelper;
import cn.zenvoto.family.utils.alipay.OnAlipayListener;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 兑换确认Activity界面
 * 
 */
public class ExchangeOrderConfirmActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private TextView tvName, tvPhone, tvAddress,tvPrice,tvPriceUnit,tvSum;
	private Commodity info;
	private EditText etNumber,etRemark;
	/**
	 * Wait dialog used by the address load and the score order; the buy order uses the base class
	 * progress dialog instead.
	 */
	private ProgressDialog dialog;
	/**
	 * Last computed total, equal to quantity times the price shown in tvPrice.
	 */
	private double sum;
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Address list shared by getData, onNewIntent and jumpToSelecteAddress; the selected address
	 * id is kept as the tag of tvAddress, not in this list.
	 */
	private List<UserReceiveAddress> addresses = new ArrayList<UserReceiveAddress>();
	/**
	 * Chooses cash pricing, the commodityOrder endpoint and Alipay when true, and score pricing
	 * with the commodityScoreOrder endpoint when false.
	 */
	private boolean isBuy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_order_confirm);
		initComponent();
	}

	private void initComponent() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.order_confirm);
		info = (Commodity) getIntent().getSerializableExtra("commodity");
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		tvAddress = find(R.id.tv_address);
		tvName = find(R.id.tv_name);
		tvPhone = find(R.id.tv_phone);
		find(R.id.ll_address).setOnClickListener(this);
		
		TextView tvCommodityName = find(R.id.tv_commodity_name);
		tvPrice = find(R.id.tv_price);
		tvPriceUnit = find(R.id.tv_price_unit);
		if(isBuy){
			tvPriceUnit.setText(R.string.price_unit_rmb);
		}else{
			tvPriceUnit.setText(R.string.integral);
		}
		ImageView ivCommodityImg = find(R.id.iv_commodity_img);
		if(info != null){
			ImageLoader.getInstance().displayImage(info.getCommodityImage(),ivCommodityImg);
			tvCommodityName.setText(info.getCommodityName());
			// A nonzero promotion price wins over the list price; for example, promotion 0 and
			// price 25 gives 25.
			double price = 0;
			if(info.getCommodityPromotionPrice() != 0){
				price = info.getCommodityPromotionPrice();
			}else{
				price = info.getCommodityPrice();
			}
			// tvPrice later feeds sumPrice, so it must hold the cash price or the score price
			// before sumPrice(1) runs below.
			tvPrice.setText(CommTools.setDouble(String.valueOf(isBuy ? price : info.getCommodityScorePrice())));
		}
		find(R.id.ll_commodity).setOnClickListener(this);
		 
		etNumber = find(R.id.et_number);
		find(R.id.iv_add).setOnClickListener(this);
		find(R.id.iv_reduce).setOnClickListener(this);
		etNumber.addTextChangedListener(this);
		
		etRemark = find(R.id.et_remark);
		tvSum = find(R.id.tv_sum);
		Button btnConfirm = find(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		// Shows the starting total for quantity one before any text change fires.
		sumPrice(1);
		getData();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	private void getData(){
		String userId = CommTools.getUserId(this);
		String url = "http://api.example/kk-service/user/queryReceiveAddress";
		HashMap<String, Object> map = new HashMap<String, Object>();
		// userId is only sent when one is stored.
		if (userId != null) {
			map.put("userId", userId);
		}
		httpUtil.post(url, map, new OnRequest() {
			
			@Override
			public void onStart() {
				dialog = CommTools.waitDialog(ExchangeOrderConfirmActivity.this);
				dialog.show();
			}

			@Override
			public void onFailure(String arg0) {
				dismissDialog();
			}

			@Override
			public void onSuccess(String result) {
				dismissDialog();
				JsonListBean<UserReceiveAddress> jsonListBean = JSONObject
						.parseObject(result,
								new TypeReference<JsonListBean<UserReceiveAddress>>() {
								}.getType());
				// Only code 200 replaces the address list; any other code leaves the screen
				// unchanged.
				if (jsonListBean.getCode() == 200) {
					addresses.clear();
					addresses.addAll(jsonListBean.getDataList());
					setAddressData();
				}
			}
		});
	}
	private void setAddressData(){
		if (!addresses.isEmpty()) {
			// 判断地址是否为空  是否有默认地址
			for (UserReceiveAddress address : addresses) {
				if (address.getIsDefault() != null && address.getIsDefault().equals("1")) {
					StringBuffer sb = new StringBuffer();
					sb.append(address.getAddressProvince()).append(address.getAddressCity()).
						append(address.getAddressCounty()).append(address.getAddressDetail());
					tvAddress.setText(sb.toString());
					tvAddress.setTag(address.getAddressId());
					tvName.setText(address.getAddressName());
					tvPhone.setText(String.valueOf(address.getAddressPhone()));
					return ;
				}
			}
		} else { // 地址为空
			// With no addresses the user is sent straight to address management, and the name view
			// gets the empty message so the fallback below does not apply.
			showToast("请先设置收货地址");
			tvName.setText(R.string.address_empty_msg);
			jumpToSelecteAddress();
		}
		// The name view still showing the R.string.load text means no default was applied, so the
		// first address is used.
		if (tvName.getText().toString().equals(getResources().getString(R.string.load))) { // 没有默认地址时取第一个
			if (!addresses.isEmpty()) {
				UserReceiveAddress address = addresses.get(0);
				StringBuffer sb = new StringBuffer();
				sb.append(address.getAddressProvince()).append(address.getAddressCity()).
					append(address.getAddressCounty()).append(address.getAddressDetail());
				tvAddress.setText(sb.toString());
				tvAddress.setTag(address.getAddressId());
				tvName.setText(address.getAddressName());
				tvPhone.setText(String.valueOf(address.getAddressPhone()));
			} 
		}
	}
	
	private void addOrder() {
		if(isBuy){
			// Buy path: the server creates the order, then the returned order and the commodity go
			// to AlipayHelper for payment.
			httpUtil.post("http://api.example/kk-service/commodityOrder/add", getOrderData(), new OnRequest() {
				
				@Override
				public void onStart() {
					showProgressDialog("创建订单中..");
				}
				
				@Override
				public void onSuccess(final String result) {
					hideProgressDialog();
					JsonBean<CommodityOrder> jsonBean = JSONObject.parseObject(result,
							new TypeReference<JsonBean<CommodityOrder>>() {}.getType());
					if (jsonBean.getCode() == 200) {
						
						showToast("创建成功");
						final CommodityOrder order = jsonBean.getData();
						
						final AlipayHelper alipayHelper = new AlipayHelper(ExchangeOrderConfirmActivity.this);
						alipayHelper.payOrder(jsonBean.getData(), info, new OnAlipayListener() {
							
							@Override
							public void onPaySuccess() {
								// Only a successful payment broadcasts the order and moves to its
								// detail screen; cancel and fail keep this screen open so the user
								// can try again.
								showToast(R.string.pay_success);
								Intent intent = new Intent(ExchangeOrderConfirmActivity.this, BuyOrderDetailActivity.class);
								intent.putExtra("order", order);
								EventBus.getDefault().post(order);
								startActivity(intent);
								finish();
							}
							
							@Override
							public void onPayFail() {
								alipayHelper.showAlipayNotInstallDialog();
							}
							
							@Override
							public void onPayCancle() {
								showToast(R.string.pay_cancel);
							}
							
							@Override
							public void onPayUnknow() {
								
							}

							@Override
							public void onAlipayNotInstall() {
								alipayHelper.showAlipayNotInstallDialog();
							}
						});
					
					} else {
						showToast("创建订单失败");
					}
				}
				
				@Override
				public void onFailure(String arg0) {
					hideProgressDialog();
					showToast("创建订单失败，请检查网络");
				}
			});
		}else{
			// Score path: a code 200 reply is the finished exchange, with no payment step; any
			// other code shows the server message.
			httpUtil.post("http://api.example/kk-service/commodityScoreOrder/add", getOrderData(), new OnRequest() {
				
				@Override
				public void onStart() {
					dialog = CommTools.waitDialog(ExchangeOrderConfirmActivity.this);
					dialog.show();
				}
				
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					JsonBean<CommodityOrderExchange> jsonBean = JSONObject
							.parseObject(result,
									new TypeReference<JsonBean<CommodityOrderExchange>>() {
									}.getType());
					if (jsonBean.getCode() == 200) {
						CommodityOrderExchange commodityExchange = jsonBean.getData();
						Intent intent = new Intent(ExchangeOrderConfirmActivity.this,
								ExchangeOrderDetailActivity.class);
						intent.putExtra("order", commodityExchange);
						EventBus.getDefault().post(commodityExchange);
						startActivity(intent);
						finish();
					}else{
						showToast(jsonBean.getMsg());
					}
				}
				
				@Override
				public void onFailure(String arg0) {
					dismissDialog();	
					showToast("兑换失败");
				}
			});
		}
	}
	
	/**
	 * Builds the request body from what the screen shows: the address is sent as its displayed
	 * text, not its id, and number is the trimmed text.
	 */
	private HashMap<String, Object> getOrderData(){
		String userId = CommTools.getUserId(this);
		String numberStr = etNumber.getText().toString().trim();
		String name = tvName.getText().toString();
		String phone = tvPhone.getText().toString();
		String remark = etRemark.getText().toString();
		long commodityId = info.getCommodityId();
		String address = tvAddress.getText().toString();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("commodityId", commodityId);
		map.put("number", numberStr);
		map.put("contacts", name);
		map.put("phone", phone);
		map.put("address", address);
		// An empty remark is left out of the request rather than sent blank.
		if(!TextUtils.isEmpty(remark)){
			map.put("remark", remark);
		}
		return map;
	}
	
	/**
	 * 判断购买条件
	 * 
	 * @return true 表示条件不满足
	 */
	private boolean judgeOrder() {
		KanKanApplication application = (KanKanApplication) getApplication();
		User currentUser = application.getCurrentUser();
		// Without a logged-in user the login screen is opened and the order is blocked.
		if (currentUser == null) {
			startActivity(LoginActivity.class);
			return true;
		} else {
			// The tag check matters because the name view can hold the empty-address message,
			// which is not empty text.
			if (tvName.getText().toString().isEmpty()
					|| tvAddress.getTag() == null) {
				Toast.makeText(this, R.string.addresss_empty_msg,
						Toast.LENGTH_SHORT).show();
				return true;
			} else {
					String numberStr = etNumber.getText().toString().trim();
				if(TextUtils.isEmpty(numberStr)){
					showToast("请输入数量");
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			boolean judgeOrder = judgeOrder();
			if(!judgeOrder){
				addOrder();
			}
		} else if (v.getId() == R.id.iv_add) {
			// Plus raises the quantity by one only while it is below stock; empty text is ignored.
			String numberStr = etNumber.getText().toString();
			if (!TextUtils.isEmpty(numberStr)) {
				int nowNumber = Integer.parseInt(numberStr);
				if (nowNumber < info.getCommodityStock()) {
					etNumber.setText(String.valueOf(nowNumber + 1));
				}
			}
		} else if (v.getId() == R.id.iv_reduce) {
			String numberStr = etNumber.getText().toString();
			if (!TextUtils.isEmpty(numberStr)) {
				int nowNumber = Integer.parseInt(numberStr);
				// Minus stops at one, so the button cannot bring the quantity below one.
				if (nowNumber > 1) {
					etNumber.setText(String.valueOf(nowNumber - 1));
				}
			}
		} else if (v.getId() == R.id.ll_commodity) {
			onBackPressed();
		} else if (v.getId() == R.id.ll_address) {
			jumpToSelecteAddress();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a return that carries an "addresses" list changes the address header.
		List<UserReceiveAddress> addressList = (List<UserReceiveAddress>) intent
				.getSerializableExtra("addresses");
		if (addressList != null) {
			addresses.clear();
			addresses.addAll(addressList);
			// 返回键回来时没有 position：保留当前的地址，它已不在列表中时取第一个
			int position = 0;
			// Finds the index of the currently selected id, with the last match winning; with no
			// match, index 0 stays.
			for (int i = 0; i < addresses.size(); i++) {
				if (String.valueOf(addresses.get(i).getAddressId()).equals(String.valueOf(tvAddress.getTag()))) {
					position = i;
				}
			}
			// An explicit "position" extra overrides the index found above; for example, position
			// 2 selects the third address.
			position = intent.getIntExtra("position", position);
			if (addresses.isEmpty()) { // 地址为空
				tvName.setText(R.string.address_empty_msg);
				tvPhone.setText("");
				tvAddress.setText("");
				// Clearing the tag makes judgeOrder block ordering until an address is chosen.
				tvAddress.setTag(null);
			} else {
				UserReceiveAddress userAddress = null;
				try {
					// A position outside the list is caught, userAddress stays null and the shown
					// address is kept.
					userAddress = addresses.get(position);
				} catch (Exception e) {

				}
				if (userAddress != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(userAddress.getAddressProvince()).append(userAddress.getAddressCity())
							.append(userAddress.getAddressCounty()).append(userAddress.getAddressDetail());
					tvAddress.setTag(userAddress.getAddressId());
					tvAddress.setText(sb.toString());
					tvName.setText(userAddress.getAddressName());
					tvPhone.setText(String.valueOf(userAddress.getAddressPhone()));
				}
			}
		}
	}
	private void jumpToSelecteAddress(){
		Intent intent = new Intent(this,AddressManageActivity.class);
		// The current list is passed along with "isSelectedAddress" true, and the choice comes
		// back through onNewIntent.
		intent.putExtra("addresses", (Serializable)addresses);
		intent.putExtra("isSelectedAddress", true);
		startActivity(intent);
	}
	
	private void sumPrice(int number){
		// For example, quantity 3 with price 12.5 gives a sum of 37.5.
		sum = number * Double.parseDouble(tvPrice.getText().toString());
		String sumStr = CommTools.setDouble(String.valueOf(sum));
		if(isBuy){
			tvSum.setText(getResources().getString(R.string.commodity_sum_msg_rmb, number,sumStr));
		}else{
			tvSum.setText(getResources().getString(R.string.commodity_sum_msg, number,sumStr));
		}
		SpannableStringBuilder style = new SpannableStringBuilder(tvSum.getText().toString());
		// 总价在文本中的起始位置
		int site = String.valueOf(number).length() + 7;
		style.setSpan(new ForegroundColorSpan(Color.RED),site,site + sumStr.length(),SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		tvSum.setText(style);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
	private void dismissDialog() {
		// Clearing the field after dismissing means repeated calls do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text, such as while the user is deleting, leaves the total unchanged.
		if (s != null && s.length() > 0) {
			int num = Integer.parseInt(s.toString());
			// Input above stock is replaced with the stock value; that setText fires this method
			// again with the capped number, and the cursor is moved to the end.
			if(num > info.getCommodityStock()){
				num = info.getCommodityStock();
				etNumber.setText(String.valueOf(num));
				etNumber.setSelection(etNumber.length());
			}
			sumPrice(num);
		}
	}
}
