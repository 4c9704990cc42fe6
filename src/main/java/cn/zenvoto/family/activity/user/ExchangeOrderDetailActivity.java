/*
 * Shows one points-exchange order passed in the "order" parcelable extra and keeps it in step with
 * the server. onCreate renders the passed copy right away, and the detail callback then replaces
 * commodityOrder and renders again. The share menu item stays hidden until a detail response
 * parses. isDetailLoaded and menuShare let that work whether the menu or the response comes first.
 * Confirming receipt asks in a dialog, posts the order id and then reloads the detail. Both
 * requests use one shared parameter map.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.IntegralApiHelper;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.CommodityOrderExchange;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.utils.UmengShareHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 积分兑换订单详情
 *
 */
public class ExchangeOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Null until onCreateOptionsMenu runs, so the detail callback checks it before use.
	 */
	protected MenuItem menuShare;
	/**
	 * Set only after a detail response has been parsed and rendered; the menu reads it when it is
	 * created later.
	 */
	private boolean isDetailLoaded;
	protected CommodityOrderExchange commodityOrder;
		
	protected TextView tvOrderNo;
	
	protected TextView tvContacts;
	protected TextView tvPhone;
	protected TextView tvAddress;
	
	protected TextView tvCommodityName;
	protected TextView tvCommodityPrice;
	protected ImageView ivCommodity;
	protected TextView tvCommodityNumber;
	protected TextView tvCommodityToalPrice;
	
	protected TextView tvStatus;
	protected ImageView ivStatus;
	protected TextView tvStatusNotice;
	
	protected View layoutExpress;
	protected TextView tvExpressCompany;
	protected TextView tvExpressNo;
	
	protected TextView tvCreateTime;

	protected View layoutRemark;
	protected TextView tvRemark;
	
	protected View layoutReceiveTime;
	protected TextView tvReceiveTime;
	protected View layoutSendTime;
	protected TextView tvSendTime;
	
	protected HttpUtil httpUtil = new HttpUtil();
	/**
	 * Shared by getDetail and the confirm-receive request; the confirm path clears it first, while
	 * getDetail only overwrites the "orderId" key.
	 */
	protected HashMap<String, Object> apiParams=new HashMap<>();
	/**
	 * Used for every time shown; each time value is passed to new Date as epoch milliseconds.
	 */
	protected SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Built lazily on the first share, and its content is set only then, so later shares reuse
	 * that first content.
	 */
	protected UmengShareHelper umengShareHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commodityOrder = getIntent().getParcelableExtra("order");
		if(commodityOrder ==null){
			finish();
		}else{
			setContentView(R.layout.activity_exchange_detail);
			initViews();
			getDetail();
			// Draws the intent copy at once; the detail response is handled in a callback and
			// calls setViews again with the server copy.
			setViews();
		}
	}
	
	private void initViews(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tvOrderNo = find(R.id.tv_order_no);
		tvContacts = find(R.id.tv_order_contacts);
		tvPhone = find(R.id.tv_order_phone);
		tvAddress = find(R.id.tv_order_address);
		
		tvCommodityName = find(R.id.tv_commodity_name);
		tvCommodityPrice = find(R.id.tv_commodity_price);
		tvStatus = find(R.id.tv_order_status);
		tvCommodityToalPrice = find(R.id.tv_commodity_total_price);
		
		tvExpressCompany = find(R.id.tv_order_express_company);
		tvExpressNo = find(R.id.tv_order_express_id);
		layoutExpress = find(R.id.layout_order_express); 
		
		tvCreateTime = find(R.id.tv_order_time);
		ivCommodity = find(R.id.iv_commodity_img);
		tvCommodityNumber = find(R.id.tv_commodity_number);
		ivStatus = find(R.id.iv_order_status);
		tvStatusNotice = find(R.id.tv_order_status_notice);
		layoutRemark = find(R.id.layout_order_remark);
		tvRemark= find(R.id.tv_order_remark);
		layoutReceiveTime = find(R.id.layout_order_receive_time);
		tvReceiveTime= find(R.id.tv_order_receive_time);
		layoutSendTime = find(R.id.layout_order_send_time);
		tvSendTime= find(R.id.tv_order_send_time);
		
		find(R.id.btn_order_pay).setOnClickListener(this);
		find(R.id.btn_order_cancel).setOnClickListener(this);
		layoutConfirmrReceive = find(R.id.layout_order_confirm_receive);
		find(R.id.btn_order_confirm_receive).setOnClickListener(this);
	}
	
	/**
	 * Renders commodityOrder into the views and may run more than once. Contacts, phone and
	 * address keep their previous text when the new value is empty.
	 */
	protected void setViews(){
		tvOrderNo.setText(commodityOrder.getOrderNo());
		if(!TextUtils.isEmpty(commodityOrder.getContacts())){
			tvContacts.setText(commodityOrder.getContacts());
		}
		if(!TextUtils.isEmpty(commodityOrder.getContacts())){
			tvContacts.setText(commodityOrder.getContacts());
		}
		
		if(!TextUtils.isEmpty(commodityOrder.getPhone())){
			tvPhone.setText(commodityOrder.getPhone());
		}
		if(!TextUtils.isEmpty(commodityOrder.getAddress())){
			tvAddress.setText(commodityOrder.getAddress());
		}
		tvCommodityNumber.setText(String.valueOf(commodityOrder.getNumber()));
		
		tvCreateTime.setText(dateFormat.format(new Date(commodityOrder.getCreateTime())));
		// Without a commodity, the name, image, unit price and total views are left as they were.
		Commodity commodity = commodityOrder.getCommodity();
		if(commodity!=null){
			tvCommodityName.setText(commodity.getCommodityName());
			ImageLoader.getInstance().displayImage(commodity.getCommodityImage(), ivCommodity,ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions());
			tvCommodityPrice.setText(String.valueOf(commodity.getCommodityScorePrice()));
			tvCommodityToalPrice.setText(String.valueOf(commodityOrder.getScoreAmount()));
		}
		
		// The express row depends only on a company name being present; the tracking number is
		// shown as is.
		if(TextUtils.isEmpty(commodityOrder.getMailCompany())){
			layoutExpress.setVisibility(View.GONE);
		}else{
			layoutExpress.setVisibility(View.VISIBLE);
			tvExpressCompany.setText(commodityOrder.getMailCompany());
			tvExpressNo.setText(commodityOrder.getMailCode());
		}
		if(TextUtils.isEmpty(commodityOrder.getRemark())){
			layoutRemark.setVisibility(View.GONE);
		}else{
			layoutRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(commodityOrder.getRemark());
		}
		
		// Hidden first on every render so that only status "2" shows the confirm-receive row.
		layoutConfirmrReceive.setVisibility(View.GONE);
		// Status strings: "0" unpaid, "1" paid and waiting to ship, "2" shipped (shows send time
		// and confirm-receive), "3" received (shows send and receive times). Any other value, null
		// included, falls to the processing text and leaves the status icon unchanged.
		if("0".equals(commodityOrder.getOrderStatus())){
			ivStatus.setImageResource(R.drawable.icon_order_wait_pay);
			tvStatus.setText(R.string.pay_status_unpay);
			tvStatusNotice.setText(R.string.order_status_unpay_notice);
		}else if("1".equals(commodityOrder.getOrderStatus())){
			ivStatus.setImageResource(R.drawable.icon_order_wait_mail);
			tvStatus.setText(R.string.order_status_paid_undelivery);
			tvStatusNotice.setText(R.string.order_status_paid_undelivery_notice);
		}else if("2".equals(commodityOrder.getOrderStatus())){
			tvStatus.setText(R.string.order_status_paid_deliveryed);
			ivStatus.setImageResource(R.drawable.icon_order_mailing);
			tvStatusNotice.setText(R.string.order_status_paid_deliveryed_notice);
			
			layoutConfirmrReceive.setVisibility(View.VISIBLE);
			
			layoutSendTime.setVisibility(View.VISIBLE);
			tvSendTime.setText(dateFormat.format(new Date(commodityOrder.getSendTime())));
		}else if("3".equals(commodityOrder.getOrderStatus())){
			tvStatus.setText(R.string.order_status_paid_received);
			ivStatus.setImageResource(R.drawable.icon_order_receive);
			tvStatusNotice.setText(R.string.order_status_paid_received_notice);
			
			layoutSendTime.setVisibility(View.VISIBLE);
			layoutReceiveTime.setVisibility(View.VISIBLE);
			tvReceiveTime.setText(dateFormat.format(new Date(commodityOrder.getReceiveTime())));
			tvSendTime.setText(dateFormat.format(new Date(commodityOrder.getSendTime())));
		}else{
			tvStatus.setText(R.string.order_status_paid_processing);
			tvStatusNotice.setText(R.string.order_status_paid_processing_notice);
		}
	} 
	 
	/**
	 * Posts the current order id. On a 200 code it rebuilds the order and renders it again; any
	 * other code shows a load-failure toast.
	 */
	protected void getDetail() {
		apiParams.put("orderId", commodityOrder.getOrderId());
		httpUtil.post("http://api.service.example/kk-service/commodityScoreOrder/get", apiParams, new OnRequest() {
			@Override
			public void onStart() {
				showProgressDialog(R.string.load);
			}

			@Override
			public void onSuccess(String result) {
				hideProgressDialog(); 
				JsonBean<JSONObject> json = JSON.parseObject(result, new TypeReference<JsonBean<JSONObject>>(){}.getType());
				if(200==json.getCode()){
					try {
						// Turns the generic JSONObject data back into text and parses it into the
						// model class.
						commodityOrder = JSONObject.parseObject(json.getData().toJSONString(), CommodityOrderExchange.class);
						setViews();
						// Set after setViews returns, so a parse or render exception leaves the
						// flag false and the share item hidden.
						isDetailLoaded = true;
						if (menuShare != null) {
							menuShare.setVisible(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The failure is only logged and reported to analytics; the user sees no
						// message.
						MobclickAgent.reportError(KanKanApplication.getInstance(), e);
					} 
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_commodity_detail, menu);  
		menuShare =menu.findItem(R.id.action_share);
		// 详情可能在菜单创建前已加载
		menuShare.setVisible(isDetailLoaded);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share is handled here and returns true; every other item, such as home-up, goes to the
		// superclass.
		boolean isSelected = true;
		int id = item.getItemId(); 
		if (id == R.id.action_share) {
			shareCommodity();
		} else
			isSelected = super.onOptionsItemSelected(item);
		return isSelected;
	}
	
	/**
	 * Does nothing when the order has no commodity. The share link carries the commodity id.
	 */
	private void shareCommodity(){
		 Commodity commodity = commodityOrder.getCommodity();
		 if(commodity==null){
			return;
		 }
		 if(umengShareHelper==null){
			umengShareHelper = new UmengShareHelper(this);
			umengShareHelper.setShareContent(commodity.getCommodityName(), getString(R.string.share_commodity_order_content), "http://api.service.example/kk-service/share/commodity?id="+commodity.getCommodityId(), new UMImage(this, commodity.getCommodityImage()));
		}
		umengShareHelper.openShare(new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// A completion code of 200 counts as success; the points-for-sharing call is made
				// only then.
				if (eCode == 200) {
					showToast("分享成功");
					IntegralApiHelper.addShareIntegral(); 
				} else {
					showToast("分享失败");
				} 
			}
		});
	}
	
	private void cancleOrder(){
	}
	
	private View layoutConfirmrReceive;
	/**
	 * The negative button just dismisses. The positive button clears the shared map, posts the
	 * order id and, on code 200, calls getDetail so the screen renders the server's new status.
	 */
	protected void orderConfirmReceive(){
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setTitle("确认收货").setMessage("请确认已收到货，否则您可能钱货两空！")
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel(); 
				// Cleared so no keys from an earlier request go along with this one.
				apiParams.clear();
				apiParams.put("orderId", commodityOrder.getOrderId());
				String url = "http://api.service.example/kk-service/commodityScoreOrder/checkReceive";
				httpUtil.post(url, apiParams, new OnRequest() {
					@Override
					public void onStart() {
						showProgressDialog("确认收货中...");
					}
					@Override
					public void onSuccess(String result) {
						hideProgressDialog(); 
						JsonBean<String> jsonBean = JSON.parseObject(result, new TypeReference<JsonBean<String>>(){}.getType());
						if(jsonBean.getCode()==200){
							showToast("确认收货成功");
							getDetail();
						}else{
							showToast("确认收货失败");
						}
					}
					@Override
					public void onFailure(String arg0) {
						hideProgressDialog(); 
						showToast(getString(R.string.on_network_fail_format, "确认收货失败")); 
					}
				});
			}
		});
		builder.create().show();
	}

	
	/**
	 * Hands activity results to the share helper's SSO handler for the request code, so a share
	 * that authorises through another activity can finish; it is skipped when no share has been
	 * opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (umengShareHelper != null) {
			UMSsoHandler ssoHandler = umengShareHelper.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only cancel and confirm-receive are dispatched; any other id is ignored.
		switch (v.getId()) {
		case R.id.btn_order_cancel://取消订单
			cancleOrder();
			break;
		case R.id.btn_order_confirm_receive://确认收货
			orderConfirmReceive();
			break;
		default:
			break;
		}
	}
}
