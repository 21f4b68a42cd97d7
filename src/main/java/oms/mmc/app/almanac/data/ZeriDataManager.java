package oms.mmc.app.almanac.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * The date-selection (择日) screens' access to their data. Access is the purchase the app has
 * recorded under "zeri_access"; it is read again each time a screen resumes.
 */
public class ZeriDataManager {

    private static final String PREFS = "zeri_data";
    private static final String KEY_ACCESS = "zeri_access";

    private final Context context;
    private ZeriDataListener listener;
    private boolean access;

    public ZeriDataManager(Activity activity) {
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

    /** Tells the user the feature needs the purchase. */
    public void requestAccess() {
        Toast.makeText(context, "该功能需购买后使用", Toast.LENGTH_SHORT).show();
    }

    /** Screens that use the date-selection data. */
    public interface ZeriDataListener {
    }
}
