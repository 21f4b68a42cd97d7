/*
 * Each payBy method builds the order JSON with orderJson, posts it through createOrder, and on a
 * usable reply hands the order id and server data to its own OrderReady step. The Alipay step
 * blocks on a worker thread and posts the status back to the main thread; the UnionPay step saves
 * the order in the union fields so onActivityResult can report it later; the WeChat step reports
 * only a failure to open WeChat. Every outcome goes through success, failed or cancel, which stay
 * silent once onDestroy has cleared the listener.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oms.mmc.pay.alipay.AliPayController;
import oms.mmc.pay.unionpay.UnionPayController;
import oms.mmc.pay.util.PayLog;
import oms.mmc.pay.wxpay.WxPayController;
import oms.mmc.util.http.HttpUtils;
import oms.mmc.util.http.SimpleHttpResponse;

/**
 * 支付流程：先在支付服务器上创建订单，再把订单交给所选的支付方式，结果经 OnPayListener 报回
 * （paymentOptions 为支付方式 "1" 支付宝、"2" 微信、"3" 银联）。微信的结果不经这里，由界面回来时校验订单。
 */
public class MMCPayController {
    public static final String TAG = "MMCPayController";
    /**
     * Sent as pay_type in the order and passed back to the listener as paymentOptions.
     */
    public static final String TYPE_ALI = "1";
    public static final String TYPE_WX = "2";
    public static final String TYPE_UNION = "3";

    /**
     * orderId may be null when the order could not be created; serviceContent is the object given
     * to the payBy call.
     */
    public interface OnPayListener {
        void onPaySuccess(String orderId, String paymentOptions, ServiceContent serviceContent);

        void onPayFailed(String orderId, String paymentOptions, ServiceContent serviceContent);

        void onPayCancel(String orderId, String paymentOptions, ServiceContent serviceContent);
    }

    /**
     * Fired once per created order, before the payment app opens; serviceLength is the size of
     * server_ids, which orderJson always builds with one entry.
     */
    public interface OnOrderListener {
        void onOrderCreated(String orderId, int serviceLength);
    }

    /** 订单里随服务一起保存的内容（如测算用的资料），原样交给服务器 */
    public static class ServiceContent implements Parcelable {
        /**
         * The only field written to and read from the parcel, so ServiceContent can travel inside
         * PayIntentParams.
         */
        public String content;

        public ServiceContent(String content) {
            this.content = content;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ServiceContent> CREATOR = new Creator<ServiceContent>() {
            @Override
            public ServiceContent createFromParcel(Parcel in) {
                return new ServiceContent(in.readString());
            }

            @Override
            public ServiceContent[] newArray(int size) {
                return new ServiceContent[size];
            }
        };
    }

    /** 订单建好后交给支付方式 */
    private interface OrderReady {
        /**
         * May throw JSONException, which createOrder catches and reports as a failure for that
         * order id.
         */
        void onReady(String orderId, JSONObject data) throws JSONException;
    }

    /**
     * Main-thread handler that carries the Alipay status off its worker thread before listeners
     * are called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * WeChat AppID, used only by createWxPay.
     */
    private final String payConfig;
    private OnPayListener payListener;
    private OnOrderListener orderListener;
    /**
     * Non-null only while a UnionPay payment is open; with unionOrderId and unionContent it
     * carries that order into onActivityResult.
     */
    private UnionPayController unionPaying;
    private String unionOrderId;
    private ServiceContent unionContent;

    /**
     * @param payConfig 微信开放平台的 AppID
     */
    public MMCPayController(Activity activity, String payConfig, OnPayListener listener) {
        this.payConfig = payConfig;
        this.payListener = listener;
    }

    public AliPayController createAliPay(Activity activity) {
        return new AliPayController(activity);
    }

    public WxPayController createWxPay(Activity activity) {
        return new WxPayController(activity, payConfig);
    }

    public UnionPayController createUnionPay(Activity activity) {
        return new UnionPayController();
    }

    public void setOnOrderListener(OnOrderListener listener) {
        orderListener = listener;
    }

    /**
     * The price goes into the order; the server's reply must carry order_info, the signed string
     * passed to Alipay.
     */
    public void payByAli(Activity activity, final AliPayController ali, String productId, String serviceId,
            final ServiceContent serviceContent, float price, String productName, String productContent,
            String prizeId) {
        JSONObject order = orderJson(TYPE_ALI, productId, serviceId, serviceContent, productName, productContent,
                prizeId);
        put(order, "price", price);
        createOrder(order, TYPE_ALI, serviceContent, new OrderReady() {
            @Override
            public void onReady(final String orderId, JSONObject data) throws JSONException {
                final String orderInfo = data.getString("order_info");
                // AliPayController.pay blocks until the user finishes, so it runs on its own
                // thread instead of the caller's.
                new Thread() {
                    @Override
                    public void run() {
                        final String status = ali.pay(orderInfo);
                        // Listener calls happen back on the main thread; any status other than the
                        // two constants, such as "4000" or "", counts as failure.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (AliPayController.SUCCESS.equals(status)) {
                                    success(orderId, TYPE_ALI, serviceContent);
                                } else if (AliPayController.CANCEL.equals(status)) {
                                    cancel(orderId, TYPE_ALI, serviceContent);
                                } else {
                                    failed(orderId, TYPE_ALI, serviceContent);
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * Only a failure to open WeChat is reported here; a successful launch reports nothing from
     * this class.
     */
    public void payByWx(Activity activity, final WxPayController wx, String productId, String serviceId,
            final ServiceContent serviceContent, String productName, String productContent, int orderMode,
            String prizeId) {
        JSONObject order = orderJson(TYPE_WX, productId, serviceId, serviceContent, productName, productContent,
                prizeId);
        put(order, "order_mode", orderMode);
        createOrder(order, TYPE_WX, serviceContent, new OrderReady() {
            @Override
            public void onReady(String orderId, JSONObject data) throws JSONException {
                // A missing field in data makes wx.pay throw, and createOrder then reports a
                // failure.
                if (!wx.pay(data)) {
                    failed(orderId, TYPE_WX, serviceContent);
                }
            }
        });
    }

    public void payByUnion(final Activity activity, final UnionPayController union, String productId,
            String serviceId, final ServiceContent serviceContent, String productName, String productContent,
            String prizeId) {
        JSONObject order = orderJson(TYPE_UNION, productId, serviceId, serviceContent, productName, productContent,
                prizeId);
        createOrder(order, TYPE_UNION, serviceContent, new OrderReady() {
            @Override
            public void onReady(String orderId, JSONObject data) throws JSONException {
                // Saved before the payment screen opens, because the result comes back only
                // through onActivityResult.
                unionPaying = union;
                unionOrderId = orderId;
                unionContent = serviceContent;
                union.pay(activity, data.getString("tn"));
            }
        });
    }

    /** 银联界面的结果 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no UnionPay payment open there is nothing to report.
        if (unionPaying == null) {
            return;
        }
        String result = unionPaying.getPayResult(data);
        // An intent without a pay_result extra leaves the payment open, so a later result can
        // still finish it.
        if (result == null) {
            return;
        }
        // Cleared before reporting, so a repeated result cannot report the same order twice.
        unionPaying = null;
        // Compared case-insensitively; anything other than success or cancel, "fail" included, is
        // a failure.
        if ("success".equalsIgnoreCase(result)) {
            success(unionOrderId, TYPE_UNION, unionContent);
        } else if ("cancel".equalsIgnoreCase(result)) {
            cancel(unionOrderId, TYPE_UNION, unionContent);
        } else {
            failed(unionOrderId, TYPE_UNION, unionContent);
        }
    }

    /** 界面关闭后不再报结果 */
    public void onDestroy() {
        // The union order fields stay set but are unreachable once unionPaying is null.
        payListener = null;
        orderListener = null;
        unionPaying = null;
    }

    private JSONObject orderJson(String payType, String productId, String serviceId, ServiceContent serviceContent,
            String productName, String productContent, String prizeId) {
        // Holds the fields shared by every payment type; prize_id and service_content are left out
        // when empty or null, and terminal_type is always "1".
        JSONObject order = new JSONObject();
        put(order, "app_id", productId);
        // An array holding the single service id; OnOrderListener reports its length.
        put(order, "server_ids", new JSONArray().put(serviceId));
        put(order, "pay_type", payType);
        put(order, "product_name", productName);
        put(order, "product_content", productContent);
        if (prizeId != null && prizeId.length() > 0) {
            put(order, "prize_id", prizeId);
        }
        if (serviceContent != null) {
            put(order, "service_content", serviceContent.content);
        }
        put(order, "terminal_type", "1");
        return order;
    }

    /**
     * Turns JSONException into an unchecked IllegalArgumentException naming the key, so the
     * builders need no try blocks; for example a NaN price ends up here.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    /** 服务器答不上、不认这个产品或给的订单读不了时报失败 */
    private void createOrder(final JSONObject order, final String payType, final ServiceContent serviceContent,
            final OrderReady ready) {
        // OrderCodec sends the order Base64-encoded together with the app key.
        HttpUtils.execute(OrderCodec.createRequest(order.toString(), ApiConfig.getOrderUrl()),
                new HttpUtils.ResponseCallback() {
                    @Override
                    protected void onResponse(SimpleHttpResponse response) {
                        // After onDestroy nobody is listening, so the reply is dropped and no
                        // payment app is opened.
                        if (payListener == null) {
                            return;
                        }
                        // Stays null unless the server returned an id, so failures before that
                        // point report a null order id.
                        String orderId = null;
                        if (response != null && response.isSuccess()) {
                            OrderCodec.Result result = OrderCodec.parseResponse(response.content);
                            if (result.isSuccess()) {
                                try {
                                    JSONObject data = new JSONObject(result.getData());
                                    orderId = data.getString("order_id");
                                    PayLog.debug(TAG, "订单号 : " + orderId);
                                    // The order listener hears of the order before the payment app
                                    // opens.
                                    if (orderListener != null) {
                                        orderListener.onOrderCreated(orderId,
                                                order.getJSONArray("server_ids").length());
                                    }
                                    ready.onReady(orderId, data);
                                    // Returning skips the failure report below; every other path
                                    // falls through to it.
                                    return;
                                } catch (JSONException e) {
                                    // Reached from reading the reply or from ready.onReady,
                                    // possibly after orderId was already set.
                                    PayLog.error(TAG, "订单读不了", e);
                                }
                            } else {
                                PayLog.error(TAG, "创建订单失败 : " + result.message);
                            }
                        }
                        // Reached when the request failed, the server's status was not 1, or the
                        // data could not be read.
                        failed(orderId, payType, serviceContent);
                    }
                });
    }

    private void success(String orderId, String payType, ServiceContent serviceContent) {
        // Each reporter checks the listener on every call, so results that arrive after onDestroy
        // are dropped.
        if (payListener != null) {
            payListener.onPaySuccess(orderId, payType, serviceContent);
        }
    }

    private void failed(String orderId, String payType, ServiceContent serviceContent) {
        if (payListener != null) {
            payListener.onPayFailed(orderId, payType, serviceContent);
        }
    }

    private void cancel(String orderId, String payType, ServiceContent serviceContent) {
        if (payListener != null) {
            payListener.onPayCancel(orderId, payType, serviceContent);
        }
    }
}
