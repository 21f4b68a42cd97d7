package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (discontinued SDK, no Maven artifact).
 * A check answers "no update" unless a test sets {@link #answer}. Only the members the app calls.
 */
public class UmengUpdateAgent {

    /** The update a check reports; null = no update. Tests set it. */
    public static UpdateResponse answer;
    /** The update last shown as a dialog or notification. */
    public static UpdateResponse shown;

    private static UmengUpdateListener listener;
    private static boolean autoPopup = true;

    public static void setAppkey(String appkey) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void silentUpdate(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        shown = response;
    }

    public static void showUpdateNotification(Context context, UpdateResponse response) {
        shown = response;
    }

    private static void check(Context context) {
        if (listener != null) {
            // Answers at once with 0 or 1 only; the real agent answers after a server check and
            // can also report a timeout.
            listener.onUpdateReturned(answer != null ? 0 : 1, answer);
        }
        if (answer != null && autoPopup) {
            showUpdateDialog(context, answer);
        }
    }
}
