/*
 * Runs an Alipay payment. payOrder builds the order string from the order and the commodity, calls
 * PayTask.pay on a new background thread, then posts the returned resultStatus to the main looper,
 * where it is mapped to exactly one of four OnAlipayListener callbacks.
 */
package cn.zenvoto.family.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.model.CommodityOrder;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;

/**
 * 支付宝支付：生成订单信息，在后台线程调起支付，在主线程通过OnAlipayListener返回结果
 */
public class AlipayHelper {
    private Activity activity;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though pay runs on
     * a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AlipayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 支付订单（订单号、支付金额，商品名称作为标题和描述）
     */
    public void payOrder(CommodityOrder order, Commodity commodity, final OnAlipayListener listener) {
        // Each field is key="value" joined by &, and the commodity name fills both subject and
        // body. The amount uses Locale.US with two decimals, so 12.5 becomes "12.50" with a dot on
        // any device locale.
        final String orderInfo = "out_trade_no=\"" + order.getOrderNo() + "\"&subject=\"" + commodity.getCommodityName()
                + "\"&body=\"" + commodity.getCommodityName() + "\"&total_fee=\""
                + String.format(Locale.US, "%.2f", order.getPayAmount()) + "\"";
        // 支付是耗时操作，不能在主线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // pay blocks this worker thread until the payment screen returns; if the result
                // map has no resultStatus entry, the value is null and ends in onPayFail.
                final String resultStatus = new PayTask(activity).pay(orderInfo, true).get("resultStatus");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(resultStatus)) {// 支付成功
                            listener.onPaySuccess();
                        } else if ("8000".equals(resultStatus)) {// 支付结果确认中
                            listener.onPayUnknow();
                        } else if ("6001".equals(resultStatus)) {// 用户取消
                            listener.onPayCancle();
                        } else {
                            // Any code not matched above, null included, is reported as a failure.
                            listener.onPayFail();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 提示未安装支付宝
     */
    public void showAlipayNotInstallDialog() {
        // A positive button with a null listener only closes the dialog.
        new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage("支付失败，请确认已安装支付宝客户端后再试。")
                .setPositiveButton("确定", null).show();
    }
}
