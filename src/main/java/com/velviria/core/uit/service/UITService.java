/*
 * Redraws this app's home-screen widgets on request. refresh starts the service, and
 * onHandleIntent runs on the IntentService worker thread. It sends each of the app's widget
 * providers an APPWIDGET_UPDATE that lists the ids of its placed widgets.
 */
package com.velviria.core.uit.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

/**
 * 刷新应用在 Activity 以外的界面（桌面小部件），例如换了语言之后：给本应用每个小部件发
 * APPWIDGET_UPDATE，让它们用当前的资源重画。
 */
public class UITService extends IntentService {

    public UITService() {
        super("UITService");
    }

    public static void refresh(Context context) {
        context.startService(new Intent(context, UITService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            // getInstalledProviders lists the providers of every app, so the other apps' providers
            // are skipped.
            if (!getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            // A provider with no placed widgets gets no update.
            if (ids == null || ids.length == 0) {
                continue;
            }
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The explicit component sends the update only to this provider.
            update.setComponent(info.provider);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(update);
        }
    }
}
