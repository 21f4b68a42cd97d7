/*
 * Sends named events to Umeng analytics through MobclickAgent.onEvent. The helpers differ only in
 * the event name, and trackEvent behaves exactly like logEvent.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计相关的类集合
 */
public class EventStats {

    /**
     * 状态栏日历点击
     */
    public static void logStatusClick(Context context) {
        logEvent(context, "status_click");
    }

    public static void logEvent(Context context, String label) {
        MobclickAgent.onEvent(context, label);
    }

    public static void logYueli(Context context) {
        logEvent(context, "yueli");
    }

    public static void trackEvent(Context context, String label) {
        logEvent(context, label);
    }
}
