/*
 * Encodes requests to and decodes replies from the payment server. createRequest wraps JSON text
 * as a Base64 form field beside the app key, and parseResponse unpacks a reply into a Result whose
 * isSuccess tells callers such as MMCPayController.createOrder whether decoded data is there.
 */
package oms.mmc.pay;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import oms.mmc.util.http.SimpleHttpRequest;

/**
 * 支付服务器的报文：请求把 JSON 以 Base64 放进表单字段 content（连同 appkey）；
 * 应答为 {"status":1, "content":Base64(JSON)}，status 不为 1 时是失败，msg 说明原因。
 */
public class OrderCodec {
    /**
     * UTF-8 on both ends, so non-ASCII product names survive the Base64 round trip.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static SimpleHttpRequest createRequest(String json, String url) {
        SimpleHttpRequest request = new SimpleHttpRequest(url);
        request.addParam("appkey", ApiConfig.getAppKey());
        // NO_WRAP keeps the Base64 text on one line, without the line breaks the default flag
        // inserts.
        request.addParam("content", Base64.encodeToString(json.getBytes(UTF8), Base64.NO_WRAP));
        return request;
    }

    public static Result parseResponse(String content) {
        Result result = new Result();
        try {
            JSONObject reply = new JSONObject(content);
            // A missing status reads as 0, which counts as failure.
            result.status = reply.optInt("status");
            result.message = reply.optString("msg");
            if (result.status == 1) {
                // Decoded only for status 1; otherwise data stays null.
                result.data = new String(Base64.decode(reply.getString("content"), Base64.NO_WRAP), UTF8);
            }
        } catch (JSONException | IllegalArgumentException e) {
            // IllegalArgumentException comes from Base64.decode on bad input; either way the
            // result becomes a failure with no data, keeping msg if it was already read.
            result.status = 0;
            result.data = null;
        }
        return result;
    }

    public static class Result {
        int status;
        String message;
        String data;

        public boolean isSuccess() {
            // True only when the status was 1 and the content decoded.
            return status == 1 && data != null;
        }

        /** 解码后的 JSON */
        public String getData() {
            return data;
        }
    }
}
