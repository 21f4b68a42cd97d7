/*
 * Turns the module code into an int and passes it to ActivityLauncher.dispatchAction with no extra
 * data, first wrapping a non-Activity context so that any activity it starts gets
 * FLAG_ACTIVITY_NEW_TASK.
 */
package oms.mmc.app.almanac.module;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * Opens the in-app module a notice or push names. The module code is the action type of
 * {@link ActivityLauncher#dispatchAction} (2 huangli tab ... 10 compass); other codes do nothing.
 */
public class ModuleRouter {

    public static void open(Context context, String moduleCode) {
        // A push arrives with the application context, and Android requires a new task to start
        // an activity from outside an Activity.
        if (!(context instanceof Activity)) {
            context = new ContextWrapper(context) {
                @Override
                public void startActivity(Intent intent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    super.startActivity(intent);
                }
            };
        }
        try {
            // The code is trimmed before parsing, so " 5 " works; text that is not a number is
            // only logged, and a null code throws from trim.
            ActivityLauncher.dispatchAction(context, Integer.parseInt(moduleCode.trim()), null, null);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
