/*
 * Runs one Alipay payment and reduces Alipay's result string to its resultStatus code.
 */
package oms.mmc.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝：用服务器签好的订单信息调起支付宝。pay 会阻塞到用户付完或放弃，须在后台线程调用。
 */
public class AliPayController {
    public static final String SUCCESS = "9000";
    public static final String CANCEL = "6001";

    private final Activity activity;

    public AliPayController(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return 支付宝的 resultStatus：9000 成功，6001 用户取消，其它为失败
     */
    public String pay(String orderInfo) {
        // The result looks like resultStatus={9000};memo={...};result={...}, and only the
        // resultStatus part is kept.
        String result = new PayTask(activity).pay(orderInfo, true);
        String key = "resultStatus={";
        // E.g. resultStatus={6001};memo={} gives "6001"; a null result, a missing key or a missing
        // closing brace gives "", which callers treat as failure.
        int start = result == null ? -1 : result.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = result.indexOf('}', start);
        return end < 0 ? "" : result.substring(start, end);
    }
}
