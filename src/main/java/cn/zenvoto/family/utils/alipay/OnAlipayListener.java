/*
 * Callback set for an Alipay payment, with one method for each outcome and one for the Alipay app
 * not being installed.
 */
package cn.zenvoto.family.utils.alipay;

public interface OnAlipayListener {

    /**
     * 支付成功
     */
    public void onPaySuccess();

    /**
     * 支付取消
     */
    public void onPayCancle();

    /**
     * 支付失败
     */
    public void onPayFail();

    /**
     * 支付结果待确认
     */
    public void onPayUnknow();

    /**
     * 支付宝没有安装
     */
    public void onAlipayNotInstall();
}
