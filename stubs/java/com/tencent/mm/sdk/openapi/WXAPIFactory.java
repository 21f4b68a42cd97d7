package com.tencent.mm.sdk.openapi;

/*
 * Stands in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served by a registry): no
 * WeChat is reached. sendReq "opens WeChat" (answers true) and the user pays nothing, so the
 * merchant's order check later answers unpaid. Only after a test calls payThrough(server) is each
 * pay request paid: the stand-in reports its prepay id to that server's /pay/channel/paid, as
 * WeChat's own server notifies the merchant's.
 */

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
    private static volatile String payServer;

    /** Tests: pay every request from now on through that server's base URL; null = pay nothing. */
    public static void payThrough(String serverBaseUrl) {
        payServer = serverBaseUrl;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Answers true for every request, whether or not WeChat is installed; only a
                // PayReq has any effect.
                String server = payServer;
                if (server != null && req instanceof PayReq) {
                    notifyPaid(server, ((PayReq) req).prepayId);
                }
                return true;
            }
        };
    }

    private static void notifyPaid(String server, String prepayId) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server + "/pay/channel/paid").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(("prepay_id=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in could not report the payment", e);
        }
    }
}
