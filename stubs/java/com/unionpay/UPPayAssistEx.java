package com.unionpay;

/*
 * Stands in for the UnionPay SDK's UPPayAssistEx (not served by a registry): no UnionPay is
 * reached. startPay opens the stand-in payment screen com.unionpay.uppay.PayActivity for result
 * (request code 10, as the SDK does), which returns pay_result "cancel" unless a test calls
 * setAnswer("success") (or "fail").
 */

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    private static volatile String answer = "cancel";

    /** Tests: the pay_result the next payments answer; null = "cancel" again. */
    public static void setAnswer(String payResult) {
        answer = payResult == null ? "cancel" : payResult;
    }

    /**
     * Always returns PLUGIN_VALID and ignores spId, sysProvider and mode; the real call reports a
     * missing payment plugin instead.
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", orderInfo), 10);
        return PLUGIN_VALID;
    }

    /** What the stand-in payment screen answers. */
    public static String getAnswer() {
        return answer;
    }
}
