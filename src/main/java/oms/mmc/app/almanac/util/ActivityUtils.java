/*
 * Restarts the app from an Activity and hides the soft keyboard. restartApp drops cached data,
 * finishes the current screen without animation and relaunches the package's launch intent. It
 * launches in one of two ways depending on AppUtil.supportsClearTask().
 */
package oms.mmc.app.almanac.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.cache.CacheManager;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

public class ActivityUtils {
    public static void restartApp(Activity activity) {
        // Cached and loaded almanac data are dropped first, so the relaunched screens load fresh
        // data instead of reusing it.
        CacheManager.getInstance().clear();
        AlmanacDataLoader.reset(activity);
        activity.overridePendingTransition(0, 0);
        activity.finish();

        Intent intent = activity.getBaseContext().
                getPackageManager().
                getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

        // CLEAR_TASK with NEW_TASK removes the existing task before the launcher activity starts;
        // otherwise a restart broadcast is sent before the launch.
        if (AppUtil.supportsClearTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            activity.sendBroadcast(new Intent("oms.mmc.action_restart_application"));
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(0, 0);
    }

    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                // The context is cast to Activity to reach its focused view; a non-Activity
                // context or no focused view throws, and the catch only logs it.
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Logger.error("hide keyboard is error ==> " + e.toString());
        }
    }
}
