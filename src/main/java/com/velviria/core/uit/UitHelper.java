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

    private static BroadcastReceiver localeReceiver;

    public static void init(Context context) {
        if (localeReceiver != null) {
            return;
        }
        localeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UITService.refresh(context);
            }
        };
        context.getApplicationContext().registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }
}
