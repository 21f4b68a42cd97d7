/*
 * Installs a process-wide uncaught-exception handler that first reports the error to analytics and
 * then passes it to whichever handler was installed before.
 */
package oms.mmc.app.helper;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Statistics set-up of the application: uncaught exceptions are reported to analytics before the
 * previous handler (the platform's) takes over.
 */
public class StatsConfig {

    public static void init(Application application) {
        // The application context outlives activities, so the handler holds no screen.
        final Context context = application.getApplicationContext();
        // Captured before the replacement so the chain continues; each further init call wraps the
        // current handler again and adds another report per error.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                MobclickAgent.reportError(context, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
