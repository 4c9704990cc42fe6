/*
 * Shows one purchase order. The order passed in the intent is drawn at once and then replaced by a
 * fresh copy fetched from the server, and later actions either re-fetch it or patch the screen in
 * place. setViews fills a ListView: its header and footer hold the address, status, express and
 * time fields, and the adapter draws one row per ordered item with a return button whose label and
 * target depend on the item's return status and the order status. The pay, cancel and
 * confirm-receive buttons go through onClick; cancel and confirm share orderAction, and payment is
 * handed to the Alipay helper. Sharing is offered only after a server load succeeds.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.IntegralApiHelper;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.CommodityOrder;
import cn.zenvoto.family.model.comm.JsonBean;
import cn.zenvoto.family.utils.LogUtils;
import cn.zenvoto.family.utils.UmengShareHelper;
import cn.zenvoto.family.utils.alipay.AlipayHelper;
import cn.zenvoto.family.utils.alipay.OnAlipayListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BuyOrderDetailActivity extends BaseActivity implements OnClickListener {

  /**
   * Request code for the return-express screen. onActivityResult reloads the order only when this
   * code comes back with RESULT_OK; any other result is offered to the share SSO handler.
   */
  private static final int REQUEST_CODE_UPLOAD_EXPRESS = 1;

  /**
   * Stays null until onCreateOptionsMenu runs. Together with isDetailLoaded it lets whichever
   * comes second, the menu or the first successful load, make the share item visible.
   */
  private MenuItem menuShare;
  private boolean isDetailLoaded;
  /**
   * Created on the first share and then kept, so its share content is set only once for the life
   * of the activity.
   */
  private UmengShareHelper umengShareHelper;

  private ListView lvCommodity;
  private View headerView;
  private View footerView;
  private CommonAdapter<Commodity> commodityAdapter;
  /**
   * Backing list held by the adapter. setViews clears and refills this same instance instead of
   * replacing it, because the adapter keeps this reference.
   */
  private ArrayList<Commodity> commodities = new ArrayList<Commodity>();
  /**
   * Starts as the intent's parcel and is replaced by the server copy on each successful getDetail.
   * Click handlers read whatever value it holds when they run.
   */
  private CommodityOrder commodityOrder;
  private HttpUtil httpUtil = new HttpUtil();

  private TextView tvContacts, tvPhone, tvAddress, tvCreateTime;
  private TextView tvOrderNo, tvStatus, tvCommodityToalPrice;
  private TextView tvExpressCompany, tvExpressNo;
  private View layoutExpress;

  private TextView tvStatusNotice;
  private ImageView ivStatus;

  private View layoutPay;
  private View layoutRemark;
  private TextView tvRemark;
  protected View layoutReceiveTime;

  protected TextView tvReceiveTime;

  protected TextView tvSendTime;

  private TextView tvPayTime;

  private View layoutConfirmrReceive;

  /**
   * Request map shared by getDetail and orderAction. orderAction clears it before use, while
   * getDetail only puts orderId into it.
   */
  private HashMap<String, Object> apiParams = new HashMap<String, Object>();
  /**
   * Order times are millisecond values wrapped in Date, so they print in the device's default time
   * zone.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An order parcel under the key "order" is required. Without it the activity finishes before
    // any layout is set, so no other method runs against a null order.
    commodityOrder = getIntent().getParcelableExtra("order");
    if (commodityOrder == null) {
      finish();
    } else {
      setContentView(R.layout.activity_buy_order_detail);
      // Views must be looked up before setViews writes into them. The intent copy is then shown
      // straight away while getDetail fetches the current one.
      initViews();
      setViews();
      getDetail();
    }
  }

  private void initViews() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    lvCommodity = find(R.id.lv_commodity);

    // Header and footer are inflated without a parent and attached to the list below. Most order
    // fields live in them, so those fields are looked up through these views.
    headerView = View.inflate(this, R.layout.layout_buy_order_detail_header, null);
    footerView = View.inflate(this, R.layout.layout_buy_order_detail_footer, null);

    commodityAdapter =
        new CommonAdapter<Commodity>(this, commodities, R.layout.item_buy_order_detail) {

          // One options object per adapter, built once rather than for each row.
          DisplayImageOptions displayImageOptions =
              ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions();

          @Override
          public void convert(CommonViewHolder helper, int position, final Commodity item) {
            LogUtils.d(item.toString());
            helper.displayImage(R.id.iv_commodity_img, item.getCommodityImage(),
                displayImageOptions);
            helper.setText(R.id.tv_commodity_name, item.getCommodityName());
            // A non-zero promotion price always wins. For example, a price of 99.0 with a
            // promotion of 79.0 shows 79.0, while a promotion of 0 shows 99.0.
            double price;
            if (item.getCommodityPromotionPrice() != 0) {
              price = item.getCommodityPromotionPrice();
            } else {
              price = item.getCommodityPrice();
            }
            helper.setText(R.id.tv_commodity_price, String.valueOf(price));
            helper.setText(R.id.tv_commodity_number, String.valueOf(item.getCommodityNumber()));
            final Button btnReturn = helper.getView(R.id.btn_commodity_return);
            // Rows are recycled, so any listener from a previously bound item is dropped first.
            // Branches that set no listener, such as pending review, leave the button showing a
            // label that does nothing.
            btnReturn.setOnClickListener(null);
            // An empty return status means no return has been started for this item. A return can
            // then be applied for only while the order status is "2".
            if (TextUtils.isEmpty(item.getReturnStatus())) {
              // 已发货则可以申请退货
              if ("2".equals(commodityOrder.getOrderStatus())) {
                btnReturn.setVisibility(View.VISIBLE);
                btnReturn.setText(R.string.commodity_return_apply);
                btnReturn.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    showCommodityReturnDialog(btnReturn, item);
                  }
                });
              } else {// 未发货隐藏按钮
                btnReturn.setVisibility(View.GONE);
              }
            } else {// 查看退货
              String returnStatus = item.getReturnStatus();
              btnReturn.setVisibility(View.VISIBLE);
              if (Commodity.RETURN_STATUS_RETURN_FINISH.equals(returnStatus)) {// 已完成
                btnReturn.setText(R.string.commodity_return_finish);
                btnReturn.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Intent intent =
                        new Intent(BuyOrderDetailActivity.this,
                            CommodityReturnDetailActivity.class);
                    intent.putExtra("returnId", item.getReturnId());
                    startActivity(intent);
                  }
                });
              } else if (Commodity.RETURN_STATUS_PENDING_AUDIT.equals(returnStatus)) {// 待审核
                btnReturn.setText(R.string.commodity_return_pending);
              } else if (Commodity.RETURN_STATUS_THROUGH_AUDIT.equals(returnStatus)) {// 已通过
                btnReturn.setText(R.string.commodity_return_through);
                btnReturn.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Intent intent =
                        new Intent(BuyOrderDetailActivity.this,
                            CommodityReturnExpressActivity.class);
                    intent.putExtra("returnId", item.getReturnId());
                    // Started for a result so that a successful express upload reloads the order
                    // through onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_UPLOAD_EXPRESS);
                  }
                });
              } else if (Commodity.RETURN_STATUS_RETURNING.equals(returnStatus)) {// 已发货，显示退货详细
                btnReturn.setText(R.string.commodity_return_express);
                btnReturn.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Intent intent =
                        new Intent(BuyOrderDetailActivity.this,
                            CommodityReturnDetailActivity.class);
                    intent.putExtra("returnId", item.getReturnId());
                    startActivity(intent);
                  }
                });
              } else {// 其他
                btnReturn.setVisibility(View.GONE);
              }
            }
          };
        };

    // Header and footer become rows of the list, so the whole screen scrolls as one list with the
    // items between them.
    lvCommodity.setAdapter(commodityAdapter);
    lvCommodity.addHeaderView(headerView);
    lvCommodity.addFooterView(footerView);

    // Fields are split between views: the header holds contact, address, status and express, and
    // the footer holds order number, total and times. Looking a field up in the wrong view would
    // return null.
    tvOrderNo = (TextView) footerView.findViewById(R.id.tv_order_no);
    tvContacts = (TextView) headerView.findViewById(R.id.tv_order_contacts);
    tvPhone = (TextView) headerView.findViewById(R.id.tv_order_phone);
    tvAddress = (TextView) headerView.findViewById(R.id.tv_order_address);
    tvStatus = (TextView) headerView.findViewById(R.id.tv_order_status);
    tvCommodityToalPrice = (TextView) footerView.findViewById(R.id.tv_commodity_total_price);
    tvExpressCompany = (TextView) headerView.findViewById(R.id.tv_order_express_company);
    tvExpressNo = (TextView) headerView.findViewById(R.id.tv_order_express_id);
    layoutExpress = headerView.findViewById(R.id.layout_order_express);
    tvCreateTime = (TextView) footerView.findViewById(R.id.tv_order_time);// 下单时间
    tvPayTime = (TextView) footerView.findViewById(R.id.tv_order_pay_time);// 支付时间

    ivStatus = (ImageView) headerView.findViewById(R.id.iv_order_status);
    tvStatusNotice = (TextView) headerView.findViewById(R.id.tv_order_status_notice);
    // The pay, remark and confirm-receive parts are looked up with find instead of in the header
    // or footer.
    layoutPay = find(R.id.layout_order_pay);
    layoutRemark = find(R.id.layout_order_remark);
    tvRemark = find(R.id.tv_order_remark);
    layoutReceiveTime = footerView.findViewById(R.id.layout_order_receive_time);
    tvReceiveTime = (TextView) footerView.findViewById(R.id.tv_order_receive_time);
    tvSendTime = (TextView) footerView.findViewById(R.id.tv_order_send_time);// 发货时间


    // All three order buttons share this activity's onClick, which dispatches on the view id.
    find(R.id.btn_order_pay).setOnClickListener(this);
    find(R.id.btn_order_cancel).setOnClickListener(this);

    layoutConfirmrReceive = find(R.id.layout_order_confirm_receive);
    find(R.id.btn_order_confirm_receive).setOnClickListener(this);

  }

  /**
   * Runs for the intent copy and again after each successful reload. Empty contact, phone and
   * address values are skipped, so the text already in those views stays.
   */
  private void setViews() {
    tvOrderNo.setText(commodityOrder.getOrderNo());
    if (!TextUtils.isEmpty(commodityOrder.getContacts())) {
      tvContacts.setText(commodityOrder.getContacts());
    }
    if (!TextUtils.isEmpty(commodityOrder.getContacts())) {
      tvContacts.setText(commodityOrder.getContacts());
    }
    if (!TextUtils.isEmpty(commodityOrder.getPhone())) {
      tvPhone.setText(commodityOrder.getPhone());
    }
    if (!TextUtils.isEmpty(commodityOrder.getAddress())) {
      tvAddress.setText(commodityOrder.getAddress());
    }
    // The creation time and pay amount are written without checks; a time of 0 prints as the
    // epoch.
    tvCreateTime.setText(dateFormat.format(new Date(commodityOrder.getCreateTime())));
    tvCommodityToalPrice.setText(String.valueOf(commodityOrder.getPayAmount()));
    // The express block appears only when a mail company is present, and the mail code is shown
    // with it.
    if (TextUtils.isEmpty(commodityOrder.getMailCompany())) {
      layoutExpress.setVisibility(View.GONE);
    } else {
      layoutExpress.setVisibility(View.VISIBLE);
      tvExpressCompany.setText(commodityOrder.getMailCompany());
      tvExpressNo.setText(commodityOrder.getMailCode());
    }
    if (TextUtils.isEmpty(commodityOrder.getRemark())) {
      layoutRemark.setVisibility(View.GONE);
    } else {
      layoutRemark.setVisibility(View.VISIBLE);
      tvRemark.setText(commodityOrder.getRemark());
    }

    // Hidden first, so only the status "2" branch below shows it again.
    layoutConfirmrReceive.setVisibility(View.GONE);

    // 订单状态
    if ("0".equals(commodityOrder.getOrderStatus())) {
      ivStatus.setImageResource(R.drawable.icon_order_wait_pay);
      tvStatus.setText(R.string.pay_status_unpay);
      tvStatusNotice.setText(R.string.order_status_unpay_notice);
      layoutPay.setVisibility(View.VISIBLE);
      tvPayTime.setText(R.string.pay_status_unpay);
    } else if ("1".equals(commodityOrder.getOrderStatus())) {
      ivStatus.setImageResource(R.drawable.icon_order_wait_mail);
      tvStatus.setText(R.string.order_status_paid_undelivery);
      tvStatusNotice.setText(R.string.order_status_paid_undelivery_notice);
      layoutPay.setVisibility(View.GONE);
      tvPayTime.setText(dateFormat.format(new Date(commodityOrder.getPayTime())));
    } else if ("2".equals(commodityOrder.getOrderStatus())) {
      tvStatus.setText(R.string.order_status_paid_deliveryed);
      ivStatus.setImageResource(R.drawable.icon_order_mailing);
      tvStatusNotice.setText(R.string.order_status_paid_deliveryed_notice);
      layoutConfirmrReceive.setVisibility(View.VISIBLE);
      tvSendTime.setText(dateFormat.format(new Date(commodityOrder.getSendTime())));
      layoutPay.setVisibility(View.GONE);
      tvPayTime.setText(dateFormat.format(new Date(commodityOrder.getPayTime())));
    } else if ("3".equals(commodityOrder.getOrderStatus())) {
      tvStatus.setText(R.string.order_status_paid_received);
      ivStatus.setImageResource(R.drawable.icon_order_receive);
      tvStatusNotice.setText(R.string.order_status_paid_received_notice);
      layoutReceiveTime.setVisibility(View.VISIBLE);
      tvReceiveTime.setText(dateFormat.format(new Date(commodityOrder.getReceiveTime())));
      tvSendTime.setText(dateFormat.format(new Date(commodityOrder.getSendTime())));
      layoutPay.setVisibility(View.GONE);
      tvPayTime.setText(dateFormat.format(new Date(commodityOrder.getPayTime())));
    } else {
      tvStatus.setText(R.string.order_status_paid_processing);
      tvStatusNotice.setText(R.string.order_status_paid_processing_notice);
      layoutPay.setVisibility(View.GONE);
    }

    // Items are refreshed last and the adapter is notified, so rows re-bind against the new order
    // status that decides their return buttons.
    commodities.clear();
    commodities.addAll(commodityOrder.getDetailList());
    commodityAdapter.notifyDataSetChanged();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_commodity_detail, menu);
    // Kept so that getDetail can reveal the item later.
    menuShare = menu.findItem(R.id.action_share);
    // The details may have loaded before the menu was made.
    menuShare.setVisible(isDetailLoaded);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the share item is handled here. Any other item, such as the up button, goes to the base
    // class.
    boolean result = true;
    if (item.getItemId() == R.id.action_share) {
      shareCommodity();
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * 分享商品
   */
  private void shareCommodity() {
    // Does nothing for an order with no items. The first item supplies the share title, link id
    // and image.
    if (!commodityOrder.getDetailList().isEmpty()) {
      Commodity commodity = commodityOrder.getDetailList().get(0);
      if (umengShareHelper == null) {
        umengShareHelper = new UmengShareHelper(this);
        // The content is set only when the helper is created, so later shares keep using the first
        // item captured here, even after a reload.
        umengShareHelper.setShareContent(commodity.getCommodityName(),
            getString(R.string.share_commodity_order_content),
            "https://shop.example/kk-service/share/commodity?id=" + commodity.getCommodityId(),
            new UMImage(this, commodity.getCommodityImage()));
      }
      umengShareHelper.openShare(new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {}

        @Override
        public void onComplete(SHARE_MEDIA shareMedia, int eCode, SocializeEntity socializeEntity) {
          // A code of 200 counts as success, and only then are share points requested.
          if (eCode == 200) {
            showToast("分享成功");
            IntegralApiHelper.addShareIntegral();
          } else {
            showToast("分享失败");
          }
        }
      });
    }
  }

  /**
   * 支付
   */
  private void payOrder() {
    // The payment request is built from the order together with its first item.
    Commodity commodity = commodityOrder.getDetailList().get(0);
    if (commodity != null) {
      final AlipayHelper alipayHelper = new AlipayHelper(this);
      alipayHelper.payOrder(commodityOrder, commodity, new OnAlipayListener() {

        @Override
        public void onPaySuccess() {
          showToast(R.string.pay_success);
          // After success the order is re-fetched, so the status shown comes from the server.
          getDetail();
        }

        @Override
        public void onPayCancle() {
          showToast(R.string.pay_cancel);
        }

        @Override
        public void onPayFail() {
          alipayHelper.showAlipayNotInstallDialog();
        }

        @Override
        public void onPayUnknow() {
          // With an unknown outcome the order is reloaded, letting the server's status settle what
          // is shown.
          getDetail();
        }

        @Override
        public void onAlipayNotInstall() {
          alipayHelper.showAlipayNotInstallDialog();
        }
      });
    }
  }

  /**
   * 显示退货对话框
   */
  private void showCommodityReturnDialog(final Button btnCommodityReturn,
      final Commodity commodity) {
    // The row's button is passed in so that a successful application can update it without a
    // reload.
    AlertDialog dialog =
        new AlertDialog.Builder(this)
            .setTitle("退货申请")
            .setMessage("您确认要退货该商品？")
            .setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // A local map is used instead of the shared field, so this request carries
                    // only order number, item id and the item's whole quantity as the return
                    // number.
                    HashMap<String, Object> apiParams = new HashMap<String, Object>();
                    apiParams.put("orderNo", commodityOrder.getOrderNo());
                    apiParams.put("commodityId", commodity.getCommodityId());
                    apiParams.put("returnNumber", commodity.getCommodityNumber());
                    // The request is sent only from the confirm button; the negative button just
                    // closes the dialog.
                    httpUtil.post("https://shop.example/kk-service/commodityReturn/add", apiParams,
                        new OnRequest() {
                          @Override
                          public void onStart() {
                            showProgressDialog("申请中...");
                          }

                          @Override
                          public void onFailure(String error) {
                            hideProgressDialog();
                            showToast(getString(R.string.on_network_fail_format, "申请失败"));
                          }

                          @Override
                          public void onSuccess(String result) {
                            hideProgressDialog();
                            JsonBean<String> jsonBean =
                                JSON.parseObject(result, new TypeReference<JsonBean<String>>() {}
                                    .getType());
                            // Only code 200 counts as success; any other code toasts a failure and
                            // leaves the row unchanged.
                            if (200 == jsonBean.getCode()) {
                              showToast("申请成功");
                              // After a successful application the row is switched to pending
                              // review without a reload. Removing the listener stops a second
                              // application from the same button, and the item's status keeps a
                              // re-bound row pending too.
                              commodity.setReturnStatus(Commodity.RETURN_STATUS_PENDING_AUDIT);
                              btnCommodityReturn.setText(R.string.commodity_return_pending);// 待审核
                              btnCommodityReturn.setOnClickListener(null);
                            } else {
                              showToast("申请失败");
                            }
                          }
                        });
                  }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
              }
            }).create();
    dialog.show();
  }

  /**
   * 确认收货
   */
  private void orderConfirmReceive() {
    // On success the order is re-fetched so the status, time fields and confirm layout are redrawn
    // from the server.
    orderAction("确认收货", "请确认已收到货，否则您可能钱货两空！", "checkReceive", new Runnable() {
      @Override
      public void run() {
        getDetail();// 重新获取状态
      }
    });
  }

  /**
   * 取消订单
   */
  private void orderCancel() {
    orderAction("取消订单", "您确认要取消该订单？", "cancel", new Runnable() {
      @Override
      public void run() {
        // The order is gone from the server, so it is no longer offered for payment.
        layoutPay.setVisibility(View.GONE);
      }
    });
  }

  /**
   * After a confirm dialog titled action, posts the orderId to commodityOrder/path, toasts the
   * outcome and runs onDone when it succeeded.
   */
  private void orderAction(final String action, String message, final String path,
      final Runnable onDone) {
    // Shared by cancel and confirm receipt. The title doubles as the action word in the progress
    // and toast texts; for example, 取消订单 becomes 取消订单中... while the request is pending.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(action).setMessage(message)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // The shared map is cleared so that only orderId is sent.
            apiParams.clear();
            apiParams.put("orderId", commodityOrder.getOrderId());
            // path is appended as given, "cancel" or "checkReceive" from the two callers.
            String url = "https://shop.example/kk-service/commodityOrder/" + path;
            httpUtil.post(url, apiParams, new OnRequest() {
              @Override
              public void onStart() {
                showProgressDialog(action + "中...");
              }

              @Override
              public void onFailure(String error) {
                // On network failure the dialog is closed, onDone does not run, and the screen
                // keeps its current state.
                hideProgressDialog();
                showToast(getString(R.string.on_network_fail_format, action + "失败"));
              }

              @Override
              public void onSuccess(String result) {
                hideProgressDialog();
                JsonBean<String> jsonBean =
                    JSON.parseObject(result, new TypeReference<JsonBean<String>>() {}.getType());
                if (jsonBean.getCode() == 200) {
                  showToast(action + "成功");
                  // Runs only when the server answers with code 200; any other code toasts a
                  // failure.
                  onDone.run();
                } else {
                  showToast(action + "失败");
                }
              }
            });
          }
        });
    builder.create().show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other results reach the share SSO handler only when a share helper exists and returns a
    // handler for that request code.
    if (requestCode == REQUEST_CODE_UPLOAD_EXPRESS && resultCode == RESULT_OK) {
      getDetail();
    } else if (umengShareHelper != null) {
      UMSsoHandler ssoHandler = umengShareHelper.getSsoHandler(requestCode);
      if (ssoHandler != null) {
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks from any other id fall through and are ignored.
    switch (v.getId()) {
      case R.id.btn_order_cancel:
        orderCancel();
        break;
      case R.id.btn_order_pay:
        payOrder();
        break;
      case R.id.btn_order_confirm_receive:
        orderConfirmReceive();
        break;
    }
  }

  /**
   * 获取订单详细信息
   */
  private void getDetail() {
    // orderId comes from the current order at call time and overwrites that key in the shared map.
    apiParams.put("orderId", commodityOrder.getOrderId());
    httpUtil.post("https://shop.example/kk-service/commodityOrder/get", apiParams, new OnRequest() {

      @Override
      public void onStart() {
        showProgressDialog(R.string.load);
      }

      @Override
      public void onFailure(String error) {
        hideProgressDialog();
        showToast(getString(R.string.on_network_fail_format, getString(R.string.load_fail)));
      }

      @Override
      public void onSuccess(String result) {
        hideProgressDialog();
        // The data is parsed as a generic JSONObject first, then serialised again and parsed into
        // CommodityOrder.
        JsonBean<JSONObject> json =
            JSON.parseObject(result, new TypeReference<JsonBean<JSONObject>>() {}.getType());
        if (200 == json.getCode()) {
          // The server copy replaces the order passed in the intent, and the screen is redrawn.
          // Any exception here leaves the previously shown order in place and says so.
          try {
            commodityOrder =
                JSONObject.parseObject(json.getData().toJSONString(), CommodityOrder.class);
            setViews();
            // Set only after setViews has drawn the server copy, so sharing is offered only for a
            // loaded order.
            isDetailLoaded = true;
            if (menuShare != null) {
              menuShare.setVisible(true);
            }
          } catch (Exception e) {
            showToast("加载失败");
          }
        } else {
          showToast("加载失败");
        }
      }
    });
  }
}
