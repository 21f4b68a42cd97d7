/*
 * Base for beans that turn into and out of JSON strings. It gives subclasses two helpers that
 * never throw, so they can read and write fields without try blocks.
 */
package oms.mmc.app.almanac.module.bean;

import oms.mmc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsJsonable<T> implements IJsonable<T> {

    /**
     * 安全地向json中添加key-value.
     *
     * @param json     要被添加key-value的json
     * @param key      要添加的key
     * @param value    要添加的value
     * @return         添加了key-value的json对象
     */
    protected JSONObject optPut(JSONObject json, String key, Object value) {
        // putOpt stores nothing when key or value is null. The JSONException it can raise, for
        // example for a NaN number, is swallowed, and the same json is still returned.
        try {
            json.putOpt(key, value);
        } catch (JSONException ignore) {
        }
        return json;
    }

    /**
     * 安全的转换String到JsonObject.
     *
     * @param str           传入的字符串
     * @return              返回转换后到的JsonObject.
     *                      转换失败时返回一个空的JsonObject, 以便调用方继续使用.
     */
    protected JSONObject str2Json(String str) {
        JSONObject json = null;
        // Any failure, including a null or malformed string, is logged and replaced by an empty
        // object, so a caller's opt reads fall back to their defaults.
        try {
            json = new JSONObject(str);
        } catch (Exception ignore) {
            Logger.err("[json] String to JsonObject err =>>" + ignore.getMessage());
        }
        return null == json ? new JSONObject() : json;
    }
}
