/*
 * Static helpers the screens call directly. Every link, market and Play page opens through start,
 * which adds the new-task flag for non-activity contexts and catches a missing handler, so a link
 * nothing can open just does nothing. openMarket prefers a market app and falls back to the Play
 * web page. The other helpers check today's date and the main thread, build the web view's user
 * agent and hide the soft keyboard.
 */
package oms.mmc.app.almanac.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Opening links and markets, the soft keyboard, and small checks the screens share.
 */
public class AppLauncher {
    private static final String PLAY_DETAILS = "https://play.google.com/store/apps/details?id=";

    /**
     * True when date is today.
     */
    public static boolean check(Calendar date) {
        // Compares year and day of year in the default time zone, so the same day of an earlier
        // year is not today; null is never today.
        Calendar today = Calendar.getInstance();
        return date != null && date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isMainThread() {
        // True only when called on the thread that runs the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Added to the web view's user agent, e.g. "alc_almanac/5.0.1 (oms.mmc.fortunetelling.gmpay.almanac_vip)".
     */
    public static String getUserAgent(Context context) {
        String version = "";
        try {
            // If the lookup fails the version stays empty and the agent reads "alc_almanac/ ("
            // followed by the package name.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "alc_almanac/" + version + " (" + context.getPackageName() + ")";
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the editor's window token; flag 0 hides the keyboard whether it was shown
            // explicitly or implicitly.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity, EditText editText) {
        hideKeyboard(activity, editText);
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void launchGooglePlay(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * The market page of packageName; the Play web page when no market app answers.
     */
    public static void openMarket(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity is null when no installed app handles market links, which sends the user
        // to the Play web page instead.
        if (market.resolveActivity(context.getPackageManager()) != null) {
            start(context, market);
        } else {
            openUrl(context, PLAY_DETAILS + packageName);
        }
    }

    public static void openMarket(Activity activity) {
        openMarket(activity, activity.getPackageName());
    }

    public static void launchMarket(Activity activity) {
        openMarket(activity);
    }

    /** The Play page of packageName; a full URL opens as it is. */
    public static void launchGm(Context context, String packageName) {
        openUrl(context, packageName.contains("://") ? packageName : PLAY_DETAILS + packageName);
    }

    public static void launchCn(Context context, String packageName) {
        openMarket(context, packageName);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context such as the application or a service
        // needs FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No handler for the intent: only the stack trace is printed and nothing opens.
            e.printStackTrace();
        }
    }
}
