/*
 * Builds the payment server's endpoint URLs from the almanac base URL and supplies the app key
 * sent with each request.
 */
package oms.mmc.pay;

import oms.mmc.app.almanac.util.AlmanacConfig;

/**
 * 支付服务器的接口地址（都在 AlmanacConfig.getBaseUrl() 之下）和本应用在支付服务器上的 appkey。
 */
public class ApiConfig {
    /**
     * Sent as the appkey form field by OrderCodec.createRequest.
     */
    private static final String APP_KEY = "almanac_vip";

    public static String getAppKey() {
        return APP_KEY;
    }

    /** 产品信息：名称、内容、数量、原价与优惠价 */
    public static String getProductInfoUrl() {
        return AlmanacConfig.getBaseUrl() + "/pay/product";
    }

    /** 创建订单，返回订单号和所选支付方式要用的支付信息 */
    public static String getOrderUrl() {
        return AlmanacConfig.getBaseUrl() + "/pay/order";
    }

    /** 微信订单是否已支付；orderMode 与创建订单时相同 */
    public static String getWxCheckUrl(int orderMode) {
        // orderMode is appended as a query parameter, e.g. mode 1 gives a URL ending in
        // /pay/wx/check?order_mode=1.
        return AlmanacConfig.getBaseUrl() + "/pay/wx/check?order_mode=" + orderMode;
    }
}
