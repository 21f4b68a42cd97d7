/*
 * Caches the purchase flag from the zeri_data preferences in a field, reads it again at
 * construction, onCreate and onResume, and answers hasAccess and isAvailable from that field.
 * requestAccess starts the pay screen for a result; the host activity must pass that result to the
 * static onPayResult, which stores the flag, and the new value is seen at the next onResume.
 */
package oms.mmc.app.almanac.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import oms.mmc.app.almanac.R;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.PayIntentParams;

/**
 * The date-selection (择日) screens' access to their data. Access is the purchase the app has
 * recorded under "zeri_access"; it is read again each time a screen resumes.
 */
public class ZeriDataManager {

    private static final String PREFS = "zeri_data";
    private static final String KEY_ACCESS = "zeri_access";
    public static final int REQUEST_PAY = 730;

    private final Activity activity;
    private final Context context;
    private ZeriDataListener listener;
    /**
     * Only ever read from preferences, never set to true here, so it lags behind onPayResult until
     * the next re-read.
     */
    private boolean access;

    public ZeriDataManager(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        access = readAccess();
    }

    private boolean readAccess() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_ACCESS, false);
    }

    public void setListener(ZeriDataListener listener) {
        this.listener = listener;
    }

    public void onCreate(Activity activity) {
        access = readAccess();
    }

    public void onResume(Activity activity) {
        access = readAccess();
    }

    public void onPause(Activity activity) {
    }

    public boolean hasAccess() {
        return access;
    }

    public boolean isAvailable() {
        return access;
    }

    /** Opens the pay screen for the date-selection product; the host hands its result to onPayResult. */
    public void requestAccess() {
        PayIntentParams params = new PayIntentParams();
        params.productId = "10001";
        params.serviceId = "zeri_report";
        params.productName = activity.getString(R.string.alc_zeri_report_name);
        params.price = 12;
        Intent intent = new Intent(activity, MMCPayActivity.class);
        intent.putExtra("com_velviria_pay_intent_params", params);
        // REQUEST_PAY comes back as the requestCode, which is how onPayResult tells this result
        // from other results.
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    /** Records the access when the pay screen reports the product paid (1001). */
    public static void onPayResult(Context context, int requestCode, int resultCode) {
        if (requestCode == REQUEST_PAY && resultCode == 1001) {
            // commit() writes synchronously, so the flag is stored before this returns and the
            // next onResume reads it.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCESS, true).commit();
        }
    }

    /** Screens that use the date-selection data. */
    public interface ZeriDataListener {
    }
}
