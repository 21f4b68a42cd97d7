/*
 * Base Application whose onCreate runs a fixed sequence. It marks the app running and passes the
 * Umeng key and channel from AppConfig to AnalyticsConfig. It then inits stats, sets debug from
 * the package signature, prepares the log directory, uploads saved crash logs, and finally creates
 * the ComponentRegistry. It also keeps static state shared across the app: a running flag, and a
 * top activity paired with its WxPayListener, which getPayConfig hands out only while that
 * activity is alive.
 */
package oms.mmc.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import oms.mmc.app.helper.AnalyticsHelper;
import oms.mmc.app.helper.StatsConfig;
import oms.mmc.config.AppConfig;
import oms.mmc.core.ComponentRegistry;
import oms.mmc.pay.wxpay.WxPayListener;
import oms.mmc.util.Callback;
import oms.mmc.util.CommonUtil;
import oms.mmc.util.Logger;

public class MMCApplication extends Application {
    private static WxPayListener sPayConfig;
    private static Activity sTopActivity;
    private ComponentRegistry statsHelper;

    /**
     * The activity and its listener are stored and cleared as a pair.
     */
    public static void setTopActivity(Activity activity, WxPayListener config) {
        sTopActivity = activity;
        sPayConfig = config;
    }

    public static ComponentRegistry getStatsHelper(
            Context context) {
        // Returns null when the application context is not an MMCApplication, and also before
        // createStatsHelper has run.
        Object c = context.getApplicationContext();
        if (!(c instanceof MMCApplication))
            return null;
        return ((MMCApplication) c).getStatsHelper();
    }

    static boolean sIsRunning = false;

    public static void markRunning() {
        sIsRunning = true;
    }

    public static WxPayListener getPayConfig() {
        // All three must hold: an activity is set, it is not finishing, and a listener is set;
        // otherwise null is returned.
        if (sTopActivity != null && !sTopActivity.isFinishing() && sPayConfig != null) {
            return sPayConfig;
        }
        return null;
    }

    public static void clearTopActivity() {
        sPayConfig = null;
        sTopActivity = null;
    }

    protected void initChannel() {
        String uid = AppConfig.getUmengKey(this);
        String channel = AppConfig.getChannel(this);
        if (CommonUtil.isEmpty(uid) || CommonUtil.isEmpty(channel)) {
            new NullPointerException("友盟id或渠道为空，请检查app.properies文件是否添加");
        }
        AnalyticsConfig.setAppkey(uid);
        AnalyticsConfig.setChannel(channel);
    }

    protected void initStats() {
        StatsConfig.init(this);
    }

    protected void checkPackage() {
        Logger.setDebug("".equalsIgnoreCase(AnalyticsHelper.getSignature(this, this.getPackageName())));
    }

    protected void initCacheDir() {
        boolean sdCard = CommonUtil.hasSdCard();
        // Without an SD card, log saving is switched off and no crash upload runs.
        if (!sdCard) {
            Logger.setSaveLog(false);
        } else {
            String uid = AppConfig.getUmengKey(this);
            // An empty Umeng key skips the directory and the upload and leaves the log-saving
            // setting as it was.
            if (!CommonUtil.isEmpty(uid)) {
                Logger
                    .setSaveLog(true);
                // Logs go to a folder named after the Umeng key under Callback.ROOT_DIR.
                File dir = new File(Callback.ROOT_DIR,
                    uid);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Logger.setLogDir(dir.getAbsolutePath());
                // Outside debug builds, upload saved crash logs in the background
                if (!Logger.DEBUG) {
                    // The upload reads and sends every file, so it runs on its own thread rather
                    // than inside onCreate.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reportCrashFiles();
                        }
                    });
                    t.start();
                }
            }
        }
    }

    protected void reportCrashFiles() {
        String path = Logger.getLogDir();

        File file = new File(path);

        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (files == null || files.length == 0)
                return;
            // Each report is the app info line followed by one file's text. A file is deleted only
            // after it is reported, and one that cannot be read is skipped and kept.
            String ver = Logger.getAppInfo(this);
            for (int i = 0; i < files.length; i++) {
                StringBuilder data = new StringBuilder();
                data.append(ver).append("\n");

                try {
                    data.append(CommonUtil.readFile(files[i]));
                } catch (IOException e) {
                    continue;
                }
                MobclickAgent.reportError(this, data.toString());
                files[i].delete();
            }
        }
    }

    protected void createStatsHelper() {
        this.statsHelper = new ComponentRegistry();
    }

    public ComponentRegistry getStatsHelper() {
        return statsHelper;
    }

    /**
     * Hook for a build's own set-up, called once the application's own init is done.
     */
    protected void onInit(Context context) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        markRunning();
        initChannel();
        initStats();
        // checkPackage comes before initCacheDir, which checks Logger.DEBUG to decide on the crash
        // upload.
        checkPackage();
        initCacheDir();
        // Created last, so getStatsHelper returns null while the earlier steps run.
        createStatsHelper();
    }
}
