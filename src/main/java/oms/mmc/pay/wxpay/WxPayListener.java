package oms.mmc.pay.wxpay;

/**
 * Marks the object the WeChat Pay result is handed back to: MMCPayActivity registers one with
 * MMCApplication.setTopActivity while a payment is under way, and the result screen looks it up
 * with MMCApplication.getPayConfig.
 */
public interface WxPayListener {
}
