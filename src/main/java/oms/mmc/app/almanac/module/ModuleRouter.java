package oms.mmc.app.almanac.module;

import android.content.Context;

import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * Opens the in-app module a notice or push names. The module code is the action type of
 * {@link ActivityLauncher#dispatchAction} (2 huangli tab ... 10 compass); other codes do nothing.
 */
public class ModuleRouter {

    public static void open(Context context, String moduleCode) {
        try {
            ActivityLauncher.dispatchAction(context, Integer.parseInt(moduleCode.trim()), null, null);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
