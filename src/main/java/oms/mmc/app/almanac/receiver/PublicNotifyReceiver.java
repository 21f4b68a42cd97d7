/*
 * Routes broadcasts to AlcPublicService by action, tagging each service intent with an "ext_data"
 * command string. The notes action forwards all incoming extras. The push action forwards title,
 * content and action content, but only for message action "110" in non-Gm packages. Any other
 * action, including a null one, is treated as a time tick. handleDateChange then may push weather
 * alarms, start the desktop notification, and start the bad-weather or delayed-schedule checks.
 * None of these checks excludes the others.
 */
package oms.mmc.app.almanac.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velviria.almanac.db.jishi.JishiManager;
import oms.mmc.util.Logger;

import java.util.Calendar;

import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.service.AlcPublicService;

public class PublicNotifyReceiver extends BroadcastReceiver {

    /**
     * 响应日期变动提醒.
     * 
     * @param context
     *            context
     * */
    private void handleDateChange(Context context) {
        Logger.d("DesktopNotify", "push收到日期变动提醒");
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // && binds tighter than ||, so weather alarms are pushed at 12:30 and on every tick during
        // the whole 22:00 hour.
        if (hour == 12 && minute == 30
                || hour == 22) {
            AlmanacNotifier.pushWeatherAlarms(context);
        }
        // The log line calls shouldShowDesktopNotify separately from the if below, so it is
        // evaluated twice per tick.
        Logger.d("DesktopNotify", "是否已经是否可用和弹过"
                + AlmanacPrefs.shouldShowDesktopNotify(context, hour, minute)
                + "==" + AlmanacPrefs.hasShownDesktopNotifyToday(context));
        if (AlmanacPrefs.shouldShowDesktopNotify(context, hour, minute)) {
            Intent alladapterintent = new Intent(context,
                    AlcPublicService.class);
            alladapterintent.putExtra(
                    "ext_data",
                    "oms.mmc.desktop.notity");
            context.startService(alladapterintent);
        }
        // Start failures here and in the delayed-schedule branch are caught and ignored, so one
        // failing check does not stop the others.
        if (AlmanacPrefs.shouldPushBadWeather(context, c)) {
            try {
                Intent alladapterintent = new Intent(context,
                        AlcPublicService.class);
                alladapterintent.putExtra(
                        "ext_data",
                        "action_desktop_weather_check_key");
                context.startService(alladapterintent);
            } catch (Exception e) {

            }

        }
        // Starts the delayed-schedule check only when JishiManager reports pending delayed items.
        if (JishiManager.hasDelayed(context)) {
            Logger.d("DesktopNotify", "有延时日程");
            try {
                Intent alladapterintent = new Intent(context,
                        AlcPublicService.class);
                alladapterintent.putExtra(
                        "ext_data",
                        "action_desktop_temp_check_key");
                context.startService(alladapterintent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 响应本地记事备忘录提醒.
     * 
     * @param intent
     *            intent
     * @param context
     *            context
     * */
    private void handleNotesNotify(Intent intent, Context context) {
        // 预约备忘录提醒
        if (intent.getExtras() != null) {
            // Runs only when the broadcast carries extras. They are copied after "ext_data" is
            // set, so an incoming "ext_data" key would replace the command.
            try {
                Intent alladapterintent = new Intent(context,
                        AlcPublicService.class);
                alladapterintent.putExtra(
                        "ext_data",
                        "action_desktop_notes_notify_key");
                alladapterintent.putExtras(intent.getExtras());
                context.startService(alladapterintent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 响应友盟push提醒.
     * 
     * @param intent
     *            intent
     * @param context
     *            context
     * */
    private void handlePushNotify(Intent intent, Context context) {
        // Push messages are ignored entirely when isGmPackage returns true.
        if (!PackageUtils.isGmPackage(context)) {
            Logger.d("DesktopNotifyReceiver", "记事桌面提醒");
            String action = intent.getStringExtra("action");
            String actioncontent = intent
                    .getStringExtra("actioncontent");
            // Only message action "110" is forwarded; other values are dropped.
            if ("110".equals(action)) {
                String title = intent.getStringExtra("titletext");
                String content = intent
                        .getStringExtra("contentext");
                // Maps "titletext" to ext_data_1, "contentext" to ext_data_2 and "actioncontent"
                // to ext_data_3; missing extras pass on as null.
                Intent alladapterintent = new Intent(context,
                        AlcPublicService.class);
                alladapterintent
                        .putExtra(
                                "ext_data",
                                "action_desktop_weather_notify_key");
                alladapterintent
                        .putExtra(
                                "ext_data_1",
                                title);
                alladapterintent.putExtra(
                        "ext_data_2",
                        content);
                alladapterintent.putExtra(
                        "ext_data_3",
                        actioncontent);
                try {
                    context.startService(alladapterintent);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("DesktopNotify", "DesktopNotify==" + intent.getAction());
        String action = intent.getAction();
        // Dispatches on exact action strings; every unmatched action falls through to
        // handleDateChange.
        if ("oms.mmc.action.DESKTOP.NOTES.NOTIFY".equals(action)) {
            // 预约的记事备忘录提醒
            Logger.d("DesktopNotifyReceiver", "记事收到提醒");
            handleNotesNotify(intent, context);
        } else if ("com.velviria.umpush.msg.coming".equals(action)) {
            // 友盟push提醒
            Logger.d("DesktopNotifyReceiver", "push收到提醒");
            handlePushNotify(intent, context);
        } else {
            // 默认日期变化提醒
            handleDateChange(context);
        }
    }
}
