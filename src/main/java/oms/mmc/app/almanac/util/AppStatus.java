/*
 * Counts live home-screen instances, matched by class name, with synchronized updates so creations
 * and destructions from any thread stay consistent; every query name answers the same
 * count-above-zero test.
 */
package oms.mmc.app.almanac.util;

import android.app.Activity;

/**
 * Whether the home screen is alive, so that a screen opened from outside (a notification, a
 * widget) knows to open home when it is left. AlcBaseActivity reports its creations and
 * destructions here.
 */
public class AppStatus {
    private static final String HOME = "oms.mmc.app.almanac.ui.date.HomeActivity";
    private static int homeCount = 0;

    public static synchronized void onActivityCreated(Activity activity) {
        if (HOME.equals(activity.getClass().getName())) {
            // A count rather than a flag, because more than one home instance can exist at once;
            // destroying one leaves the other counted.
            homeCount++;
        }
    }

    public static synchronized void onActivityDestroyed(Activity activity) {
        // Guarded so a destruction without a matching creation cannot push the count below zero.
        if (HOME.equals(activity.getClass().getName()) && homeCount > 0) {
            homeCount--;
        }
    }

    public static synchronized boolean isHomeOpened() {
        return homeCount > 0;
    }

    public static boolean isHomeRunning() {
        return isHomeOpened();
    }

    public static boolean isRunning() {
        return isHomeOpened();
    }

    public static boolean isAlive() {
        return isHomeOpened();
    }

    public static boolean isAppAlive() {
        return isHomeOpened();
    }
}
