package oms.mmc.pay.wxpay;

/**
 * 正在等微信支付结果的界面（MMCApplication.setTopActivity 记下它，getPayConfig 取回）。
 */
public interface WxPayListener {
}
