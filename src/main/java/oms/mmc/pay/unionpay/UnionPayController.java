/*
 * Starts UnionPay's payment screen for a transaction number and reads its answer from the intent
 * that comes back.
 */
package oms.mmc.pay.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.UPPayAssistEx;

/**
 * 银联：用服务器返回的交易流水号（tn）打开银联的支付界面，结果经 onActivityResult 回来。
 */
public class UnionPayController {
    /** "00" 为正式环境 */
    private static final String MODE = "00";

    public void pay(Activity activity, String tn) {
        // Nothing is returned; the outcome is delivered to the activity's onActivityResult.
        UPPayAssistEx.startPay(activity, null, null, tn, MODE);
    }

    /**
     * @return 银联界面给的 pay_result："success"、"fail" 或 "cancel"；不是银联的结果时为 null
     */
    public String getPayResult(Intent data) {
        // Null data and an intent without pay_result both give null, which MMCPayController treats
        // as no result yet.
        return data == null ? null : data.getStringExtra("pay_result");
    }
}
