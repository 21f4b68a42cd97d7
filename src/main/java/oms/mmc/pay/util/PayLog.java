/*
 * Routes payment-module messages to Android's Log, with debug output behind a switch and errors
 * always written.
 */
package oms.mmc.pay.util;

import android.util.Log;

/**
 * 支付模块的日志；DEBUG 为 true 时才打印调试信息，错误总是打印。
 */
public class PayLog {
    /**
     * Public and mutable, so the app can turn debug output on at runtime; it starts off.
     */
    public static boolean DEBUG = false;

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
