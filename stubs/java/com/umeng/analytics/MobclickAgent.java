package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent (no Maven artifact): records the events it is
 * given instead of sending them. Only the members the base screens call.
 */
public class MobclickAgent {
    public static final List<String> EVENTS = new ArrayList<String>();

    public static void onResume(Context context) {
        EVENTS.add("resume");
    }

    public static void onPause(Context context) {
        EVENTS.add("pause");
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

    public static void onPageStart(String page) {
        EVENTS.add("page_start:" + page);
    }

    public static void onPageEnd(String page) {
        EVENTS.add("page_end:" + page);
    }

    public static void reportError(Context context, Throwable error) {
        EVENTS.add("error:" + error);
    }
}
