// Stands in for Umeng analytics' com.umeng.analytics.MobclickAgent (Umeng Analytics 5.x, not served by
// any registry): events, page and error reports are recorded in memory for tests to read instead of
// being sent; online parameters answer from a local map, empty by default.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Everything reported, in order: "id", "id:label", "id:{values}", "resume", "page_start:Name", "error:...". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    /** Online parameters getConfigParams answers from; tests and the start fill it. */
    public static final Map<String, String> CONFIG_PARAMS = Collections.synchronizedMap(new HashMap<String, String>());

    public static void onResume(Context context) {
        EVENTS.add("resume");
    }

    public static void onPause(Context context) {
        EVENTS.add("pause");
    }

    public static void onPageStart(String page) {
        EVENTS.add("page_start:" + page);
    }

    public static void onPageEnd(String page) {
        EVENTS.add("page_end:" + page);
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId + ":" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        EVENTS.add(eventId + ":" + values);
    }

    public static void reportError(Context context, String error) {
        EVENTS.add("error:" + error);
    }

    public static void reportError(Context context, Throwable error) {
        EVENTS.add("error:" + error);
    }

    /** Nothing to fetch: the parameters are the local map. */
    public static void updateOnlineConfig(Context context) {
    }

    /** The online parameter under key, or "" when none is set (as the SDK answers before a fetch). */
    public static String getConfigParams(Context context, String key) {
        String value = CONFIG_PARAMS.get(key);
        return value != null ? value : "";
    }
}
