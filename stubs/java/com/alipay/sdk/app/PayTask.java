package com.alipay.sdk.app;

/*
 * Stands in for the Alipay SDK's PayTask (com.alipay:msp, not served by a registry): no Alipay is
 * reached. pay() answers in the SDK's result form "resultStatus={…};memo={…};result={…}" with
 * 6001 (the user cancelled) unless a test calls setAnswer, e.g. setAnswer("9000") for paid.
 */

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED = "6001";
    private static volatile String answer = CANCELLED;

    /** Tests: the resultStatus the next payments answer; null = cancelled again. */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus == null ? CANCELLED : resultStatus;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Both arguments are ignored; the answer depends only on setAnswer.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + answer + "};memo={};result={}";
    }
}
