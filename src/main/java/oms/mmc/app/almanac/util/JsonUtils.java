package oms.mmc.app.almanac.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Malformed JSON gives an empty object instead of an exception, so callers can use opt*
     * directly.
     */
    public static JSONObject parseJson(String json) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
        } catch (JSONException e) {
            jObject = new JSONObject();
        }
        return jObject;
    }

    /**
     * Errors from putOpt are printed, not thrown.
     */
    public static void putOpt(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
