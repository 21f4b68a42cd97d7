/*
 * Turns a push or message action into an Activity start. The default methods funnel into three
 * base actions: openDefault for the launcher screen, openUrl for an ACTION_VIEW of the link, and
 * openMarket for a market details link. Overriding one of these changes every kind that falls back
 * to it; for example, openWeb and openInnerUrl both reach openUrl. launchApp reads an AppInfo and
 * either starts the installed app or opens its url. Every start goes through start, which adds the
 * flag a non-Activity context needs and drops a start that has no target.
 */
package com.velviria.core.action.messagehandle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velviria.core.action.model.AppInfo;
import com.velviria.core.action.util.AppUtils;

/**
 * What a push or message action does, one method per kind of action. The defaults open the app,
 * the browser or the market; the app's handlers override the kinds they treat themselves.
 */
public abstract class MessageHandler {

    /**
     * Opens the app at its launcher screen.
     */
    public void openDefault(Context context) {
        // Null when the package has no launcher Activity, and then nothing opens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            start(context, intent);
        }
    }

    public void openMessage(Context context, String messageCode) {
        openDefault(context);
    }

    public void openModule(Context context, String moduleCode) {
        openDefault(context);
    }

    public void openInnerModule(Context context, String moduleCode) {
        // Inner modules fall back to openModule, so a subclass that overrides only openModule
        // handles both.
        openModule(context, moduleCode);
    }

    public void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openWeb(Context context, String url) {
        openUrl(context, url);
    }

    public void openInnerUrl(Context context, String url) {
        openUrl(context, url);
    }

    public void openMarket(Context context, String packageName) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void openAppById(Context context, String packageName) {
        openMarket(context, packageName);
    }

    public void openTreasury(Context context, String content) {
        openDefault(context);
    }

    public void openPointsStore(Context context, String content) {
        openDefault(context);
    }

    /**
     * json describes an app (see {@link AppInfo}): an installed one is started, otherwise its url
     * is opened.
     */
    public void launchApp(Context context, String json) {
        AppInfo info = AppInfo.fromJson(json);
        if (info == null) {
            return;
        }
        // isInstalled is false for an empty package name, so such an entry takes the url branch.
        if (AppUtils.isInstalled(context, info)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.packageName);
            if (intent != null) {
                start(context, intent);
            }
        } else if (info.url != null && info.url.length() > 0) {
            openUrl(context, info.url);
        }
    }

    protected void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context, such as a service or receiver,
            // needs a new task, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
