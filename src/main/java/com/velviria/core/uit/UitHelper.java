/*
 * Wires the process-wide refresh triggers once per Application. A receiver for locale changes
 * starts UITService, and a repeating alarm broadcasts a tick to this package every minute.
 */
package com.velviria.core.uit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velviria.core.uit.service.UITService;

/**
 * 系统语言改变时刷新应用在 Activity 以外的界面（见 UITService），并定时（每分钟）通知桌面小部件刷新。
 */
public class UitHelper {

    private static Context registeredOn;

    /**
     * 每个应用进程（Application）注册一次。
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // The application context is the same object for the whole process, so a second init
        // registers no second receiver or alarm.
        if (registeredOn == app) {
            return;
        }
        registeredOn = app;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UITService.refresh(context);
            }
        }, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // 每分钟发一次 ACTION_UPDATE_IN_TIMES：桌面小部件据此刷新时钟，跨日或换语言时重画。
        Intent tick = new Intent("com.velviria.action.ACTION_UPDATE_IN_TIMES").setPackage(app.getPackageName());
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
                System.currentTimeMillis(), 60 * 1000, PendingIntent.getBroadcast(app, 0, tick, 0));
    }
}
