/*
 * Handles one reminder request per intent. The action chooses today or tomorrow and the default
 * text, and the stored contacts decide which screen the notification opens. The stored fortune for
 * that day, if any, replaces the text. Every reminder reuses the same notification id and request
 * code, so a newer reminder replaces one still shown, and its PendingIntent takes over the earlier
 * extras.
 */
package oms.mmc.app.almanac.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.date.calendar.YunshiContactsActivity;
import oms.mmc.app.almanac.ui.date.calendar.YunshiDetailActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiBean;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiContacts;
import oms.mmc.app.almanac.util.YunshiStore;

/**
 * Posts the fortune reminder YunshiRemindReceiver asks for: "alc_yunshi_remind_mechanism" at
 * 11:00 after 48 h without opening the calendar (today's fortune), "alc_yunshi_remind_fixed" at
 * 22:00 (tomorrow's). It opens the day's fortune, or the contact screen when none is saved; the
 * text is the day's stored analysis when there is one.
 */
public class YunshiRemindService extends AlcBaseIntentService {
    public static final String ACTION_MECHANISM = "alc_yunshi_remind_mechanism";
    public static final String ACTION_FIXED = "alc_yunshi_remind_fixed";
    private static final int NOTIFY_ID = 1031;

    public YunshiRemindService() {
        super("YunshiRemindService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Any action other than ACTION_FIXED, including none, is treated as the mechanism
        // reminder.
        boolean fixed = ACTION_FIXED.equals(intent.getAction());
        // The day is a timestamp in seconds, not a calendar date: a fixed reminder sent at 22:00
        // gives the same clock time one day later (now + 86400). The same value goes to the detail
        // screen as "ext_data" and to the fortune lookup.
        long day = System.currentTimeMillis() / 1000 + (fixed ? 86400L : 0L);
        String text = getString(fixed ? R.string.alc_yunshi_remind_fixed : R.string.alc_yunshi_remind_mechanism);

        Intent open;
        // Without saved contacts the user is sent to create them, and the day and stored analysis
        // are not used.
        if (new YunshiContacts().toBean(YunshiStore.getContacts(this)) == null) {
            open = new Intent(this, YunshiContactsActivity.class);
        } else {
            open = new Intent(this, YunshiDetailActivity.class);
            open.putExtra("ext_data", day);
            YunshiBean bean = YunshiStore.findYunshiByTime(this, day);
            // A blank analysis keeps the default text; a non-blank one is shown trimmed.
            if (bean != null && bean.analysis.trim().length() > 0) {
                text = bean.analysis.trim();
            }
        }
        // Needed because the activity is started from a service context, outside any task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT lets the new extras, such as another day, overwrite those of the
        // PendingIntent already held under this request code.
        PendingIntent pi = PendingIntent.getActivity(this, NOTIFY_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.almanac_ic_launcher);
        builder.setContentTitle(getString(R.string.alc_yunshi_remind_title));
        builder.setContentText(text);
        builder.setContentIntent(pi);
        // Tapping opens the screen and removes the notification.
        builder.setAutoCancel(true);
        NotificationManagerCompat.from(this).notify(NOTIFY_ID, builder.build());
    }
}
