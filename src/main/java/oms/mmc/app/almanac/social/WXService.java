/*
 * One-shot started service. start passes the account name as an extra, and onStartCommand copies
 * it to the clipboard under the label "wx_account" and shows a long toast built from it, then
 * stops itself. An empty or missing account skips both steps but still stops the service.
 */
package oms.mmc.app.almanac.social;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import oms.mmc.app.almanac.R;

/**
 * Helps the user follow the WeChat public account once WeChat has been opened: the account name
 * goes to the clipboard and a hint tells the user to search for it there.
 */
public class WXService extends Service {
    private static final String EXTRA_ACCOUNT = "wx_account";

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, WXService.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is allowed for and treated like a missing account.
        String account = intent != null ? intent.getStringExtra(EXTRA_ACCOUNT) : null;
        if (!TextUtils.isEmpty(account)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("wx_account", account));
            // onStartCommand runs on the main thread, so the toast can be shown directly from the
            // service.
            Toast.makeText(this, getString(R.string.alc_wx_follow_tip, account), Toast.LENGTH_LONG).show();
        }
        // Stopping by startId leaves the service running if a newer start has already arrived, so
        // that start is not cut short.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
