/*
 * Parsed answer of the account server, never changed after construction and made only in this
 * package, by parse or from a transport error.
 */
package oms.mmc.liba_login.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server's answer {"code": 0 on success, "msg": text, "data": object}. getData() is the
 * "data" object as JSON text.
 */
public class ApiResult {
    private final int code;
    private final String msg;
    private final String data;

    ApiResult(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /** An answer that is not the envelope gives code -2. */
    static ApiResult parse(String body) {
        // A missing "code" also reads -2 through optInt, and a missing "msg" reads "". Example:
        // {"code":3,"msg":"bad"} gives code 3, msg "bad" and data "".
        try {
            JSONObject json = new JSONObject(body);
            // Absent data and JSON null both become "", so getData never returns null for a parsed
            // answer.
            Object data = json.opt("data");
            return new ApiResult(json.optInt("code", -2), json.optString("msg"),
                    data == null || data == JSONObject.NULL ? "" : data.toString());
        } catch (JSONException e) {
            // Unreadable text is kept whole as msg, so it can still be shown or logged.
            return new ApiResult(-2, body, "");
        }
    }

    boolean isSuccess() {
        return code == 0;
    }

    public String getData() {
        return data;
    }

    /** The error code that HttpErrors turns into text. */
    public static int parseFailCode(ApiResult result) {
        return result.code;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
