/*
 * Thin wrappers over UmengUpdateAgent for background and manual update checks and for showing an
 * update. The agent's settings are static, so each check sets Wi-Fi-only, auto-popup and the
 * listener again before starting, undoing what the other check left behind.
 */
package com.velviria.update.core;

import android.app.Activity;
import android.content.Context;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 友盟自动更新的封装。
 */
public class UpdateHelper {

    /**
     * 后台检查，有新版本时由友盟自己弹出提示。
     */
    public static void silentCheckUpdate(Context context, boolean onlyWifi) {
        UmengUpdateAgent.setUpdateOnlyWifi(onlyWifi);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        // Clears any listener left by checkUpdate.
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.silentUpdate(context);
    }

    /**
     * 用户手动检查：结果交给 listener（0 有更新，1 已是最新），不自动弹框。
     */
    public static void checkUpdate(Activity activity, UmengUpdateListener listener) {
        // A manual check runs on any network and leaves showing the result to the listener or to
        // showUpdate.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(listener);
        UmengUpdateAgent.forceUpdate(activity);
    }

    /**
     * 显示更新内容：对话框，或 asNotification 时放在通知栏。
     */
    public static void showUpdate(Activity activity, UpdateResponse response, boolean asNotification) {
        if (asNotification) {
            UmengUpdateAgent.showUpdateNotification(activity, response);
        } else {
            UmengUpdateAgent.showUpdateDialog(activity, response);
        }
    }
}
