/*
 * Abstract lifecycle handler for a push-notice prompt. Its lifecycle and show/dismiss hooks are
 * empty for subclasses to fill, and openPushSettings sends the user to the app market through
 * AppUtil.
 */
package oms.mmc.app.almanac.ui.dialog;

import android.content.Context;

import oms.mmc.app.almanac.lifecycle.LifecycleHandler;
import oms.mmc.util.AppUtil;

public abstract class PushNoticeDialog extends LifecycleHandler {
    public static String PUSH_NOTIFY_KEY = "open_push_notify";

    @Override
    public void onCreate(Context context) {
    }

    public void onShowNotice(){

    }

    public void onDismissNotice(){

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    public void openPushSettings() {
        AppUtil.goToMarket(getContext());
    }
}
