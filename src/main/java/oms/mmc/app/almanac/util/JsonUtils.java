/*
 * Wraps org.json and a shared Gson instance so that parse and put failures are caught instead of
 * thrown.
 */
package oms.mmc.app.almanac.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * One Gson instance is shared by all the fromJson and toJson calls.
     */
    private static final Gson GSON = new Gson();

    public static JSONObject parseJson(String json) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed text yields an empty JSONObject, so callers can use opt methods without a
            // null check.
            jObject = new JSONObject();
        }
        return jObject;
    }

    public static void putOpt(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson parse; malformed JSON gives null.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like the Class overload but for generic types, such as one built with a Gson
     * TypeToken; parse errors give null.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
