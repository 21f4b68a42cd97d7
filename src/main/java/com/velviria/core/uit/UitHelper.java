package com.velviria.core.uit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velviria.core.uit.service.UITService;

/**
 * 系统语言改变时刷新应用在 Activity 以外的界面（见 UITService）。
 */
public class UitHelper {

    private static Context registeredOn;

    /**
     * 每个应用进程（Application）注册一次。
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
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
    }
}
