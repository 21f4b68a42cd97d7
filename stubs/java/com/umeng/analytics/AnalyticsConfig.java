// Stands in for Umeng analytics' com.umeng.analytics.AnalyticsConfig (not served by any registry):
// keeps the app key and channel the application sets.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    private static String appkey;
    private static String channel;

    public static void setAppkey(String key) {
        appkey = key;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    /**
     * Returns only what setAppkey stored; the manifest's key is not read.
     */
    public static String getAppkey(Context context) {
        return appkey;
    }
}
