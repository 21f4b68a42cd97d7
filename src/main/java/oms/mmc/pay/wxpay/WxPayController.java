/*
 * Turns the server's prepay JSON into a WeChat PayReq and sends it through an IWXAPI created once
 * for the given AppID.
 */
package oms.mmc.pay.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：把服务器返回的预支付信息交给微信。结果不从这里回来：回到支付界面时向服务器校验订单。
 */
public class WxPayController {
    private final IWXAPI api;

    public WxPayController(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
    }

    /**
     * @param order 服务器的 {appid, partnerid, prepayid, noncestr, timestamp, package, sign}
     * @return 没能打开微信时为 false
     */
    public boolean pay(JSONObject order) throws JSONException {
        PayReq req = new PayReq();
        // Every field is read with getString, so any missing key throws JSONException before
        // WeChat is contacted.
        req.appId = order.getString("appid");
        req.partnerId = order.getString("partnerid");
        req.prepayId = order.getString("prepayid");
        req.nonceStr = order.getString("noncestr");
        req.timeStamp = order.getString("timestamp");
        req.packageValue = order.getString("package");
        req.sign = order.getString("sign");
        // Registers with the appid from the reply rather than the constructor's appId.
        api.registerApp(req.appId);
        // false becomes MMCPayController's failure report; true only means the request was handed
        // to WeChat.
        return api.sendReq(req);
    }
}
