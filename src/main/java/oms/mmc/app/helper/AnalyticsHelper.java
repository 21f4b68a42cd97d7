/*
 * Wraps the analytics agent for one activity, which onCreate must store before any other call
 * because every event is sent with it as context. Event ids of any type are turned into strings
 * with String.valueOf, and timed events keep their start times in a map until they end. A static
 * helper also computes a package's signing-certificate digest.
 */
package oms.mmc.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.SystemClock;

import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import oms.mmc.app.MMCApplication;
import oms.mmc.core.ComponentRegistry;

/**
 * Per-activity analytics: session resume/pause, page start/end and custom events, sent through
 * MobclickAgent with the activity as context. onEventBegin/onEventEnd send one event carrying the
 * time between them in milliseconds.
 */
public class AnalyticsHelper {
    private Activity activity;
    /**
     * Start times from SystemClock.elapsedRealtime keyed by the stringified event id; an Integer 7
     * and the String "7" therefore share one entry.
     */
    private final Map<String, Long> started = new HashMap<String, Long>();

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public ComponentRegistry getStatsHelper() {
        return MMCApplication.getStatsHelper(activity);
    }

    public void onResume() {
        MobclickAgent.onResume(activity);
    }

    public void onPause() {
        MobclickAgent.onPause(activity);
    }

    public void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    public void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    public void onEvent(Object eventId) {
        MobclickAgent.onEvent(activity, String.valueOf(eventId));
    }

    public void onEvent(Object eventId, String label) {
        MobclickAgent.onEvent(activity, String.valueOf(eventId), label);
    }

    public void onEvent(Object eventId, HashMap<String, String> values) {
        MobclickAgent.onEvent(activity, String.valueOf(eventId), values);
    }

    public void onEventBegin(Object eventId) {
        // A second begin for the same id before its end overwrites the start time, so only the
        // latest interval is measured.
        started.put(String.valueOf(eventId), SystemClock.elapsedRealtime());
    }

    public void onEventEnd(Object eventId) {
        // remove makes each begin report at most once; an end without a begin sends nothing.
        // Example: begin at 10000 ms and end at 12500 ms send the label "2500".
        Long begin = started.remove(String.valueOf(eventId));
        if (begin != null) {
            // elapsedRealtime does not jump with wall-clock changes, so the duration is not thrown
            // off by the user changing the time.
            long duration = SystemClock.elapsedRealtime() - begin;
            MobclickAgent.onEvent(activity, String.valueOf(eventId), String.valueOf(duration));
        }
    }

    /**
     * MD5 (hex, upper case) of the first signing certificate of the package, "" when it cannot be
     * read.
     */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                // A package with no signatures gives "" rather than null, like the missing-package
                // case.
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, printed as two upper-case hex digits (byte -1 becomes
                // "FF"); the 16 digest bytes make 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
