/*
 * Sets up the application process at start: it applies the stored language and region to the
 * resources, and in the main process it also prepares the image loader, migrates old settings into
 * AlmanacPrefs, starts the almanac and festival engines, registers dialog and helper classes under
 * string keys and registers runtime receivers. After the initExtra hook, the main process
 * schedules reminders, info pushes, weather updates and the daily notice. Every process then
 * enables all manifest receivers and starts counting started activities. Several public methods
 * here return null or do nothing.
 */
package oms.mmc.app.almanac;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velviria.alg.huangli.core.HuangLiFactory;
import oms.mmc.util.Logger;
import com.velviria.core.uit.UitHelper;
import com.velviria.feast.core.FeastManager;
import com.velviria.util.StringResources;
import com.velviria.update.core.UpdateHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.data.ZeriDataManager;
import oms.mmc.app.almanac.lifecycle.ActivityHelper;
import oms.mmc.app.almanac.lifecycle.PresenterLifecycleHandler;
import oms.mmc.app.almanac.push.InfoPushManager;
import oms.mmc.app.almanac.receiver.NotifyReceiver;
import oms.mmc.app.almanac.receiver.PublicNotifyReceiver;
import oms.mmc.app.almanac.receiver.YunshiRemindReceiver;
import oms.mmc.app.almanac.service.WethUpdateService;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.dialog.BaseDialog;
import oms.mmc.app.almanac.ui.dialog.PinglunUnlockDialog;
import oms.mmc.app.almanac.ui.dialog.UnlockDialog;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.LockPrefs;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.util.YunshiStore;
import oms.mmc.push.RemindReceiver;
import oms.mmc.core.ComponentRegistry;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.util.AppUtil;

public class AlmanacApplication extends MMCApplication implements CommonData {

    public static int sharedCounter = 0;

    /**
     * Looks up the process with the given pid in the list of running app processes. If no entry
     * matches, the package name is returned, and if the system gives no list the result is null.
     * The loop does not stop at a match, so the last matching entry wins.
     */
    public static String getProcessName(Context context, int pid) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String processName = context.getPackageName();
        if (appProcesses == null) {
            return null;
        }
        for (final ActivityManager.RunningAppProcessInfo info : appProcesses) {
            if (pid == info.pid) {
                processName = info.processName;
            }
        }
        return processName;
    }

    /**
     * The main process is the one whose name equals the package name, ignoring case. A null
     * process name compares false, so a missing process list counts as not main, and so does a
     * secondary process named package:suffix.
     */
    public static boolean isMainProcess(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        final String processName = getProcessName(context, android.os.Process.myPid());
        return packageName.equalsIgnoreCase(processName);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setTag("ALC");
        Logger.setDebug(oms.mmc.util.Logger.DEBUG);
        oms.mmc.util.Logger.setTag("almanac");

        // This is published before the locale and component setup, so the holder already returns
        // this instance while those steps run.
        ApplicationHolder.getInstance().setApplication(this);

        // StringResources is set up before updateLocale and before the debug log that reads a
        // string resource through it.
        StringResources.init(this);

        /*
         * 更新语言
         */
        updateLocale();

        // Preference migration, engine setup and runtime receivers are done only in the main
        // process; other processes of the app skip this work.
        if (isMainProcess(this)) {
            initComponents(getApplicationContext());
        }

        // initExtra runs in every process and does nothing in this class.
        initExtra();
        // The reminders' alarms and the push tags, once the push client is set up (initExtra).
        if (isMainProcess(this)) {
            scheduleReminders();
        }

        // This runs in every process on each start, so any receiver disabled earlier is switched
        // back on.
        enableReceivers();
        UitHelper.init(getApplicationContext());

        if (oms.mmc.util.Logger.DEBUG) {
            Logger.info("[application]", " res =>> " + StringResources.getString(R.string.alc_screen_tag));
            Logger.info("[application]", " token =>> " + getToken());
            Logger.info("[application]", "  dpi =>> " + getResources().getDisplayMetrics().densityDpi);
            Logger.info("[application]", "smallestScreenWidth:" + getResources().getConfiguration().smallestScreenWidthDp);
            Logger.info("[application]", " resource code =>> " + LocaleUtils.getLanguageMode(getApplicationContext()));
            Logger.info("[application]", " package name =>> " + getApplicationContext().getPackageName());
            oms.mmc.util.Logger.info("[almanac],mLanguageCode:" + LocaleUtils.getLanguageMode(this) + " mCountryCode:" + LocaleUtils.regionIndex);
        }

        // Counting starts only after the setup above. The inherited onInit is called last, with
        // the application context.
        registerActivityCounter();
        onInit(getApplicationContext());
    }

    /**
     * Holds the number of activities between onStart and onStop, changed only by the lifecycle
     * callbacks. It stays 0 below API 14, where no callbacks are registered.
     */
    private int activityCount = 0;

    // 统计处于已启动状态的Activity数量
    private void registerActivityCounter() {
        // Activity lifecycle callbacks exist only from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // Start and stop calls come in pairs, which keeps the count balanced. For
                    // example, A starts (1), B starts on top of it (2), then A stops (1).
                    activityCount++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCount--;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

            });
        }
    }

    /**
     * Zero means no activity of this process is between start and stop.
     */
    public int getActivityCount() {
        return activityCount;
    }

    public void onExit() {
    }

    /**
     * The voice screen of the home menu; this build has none.
     */
    public void applyTheme(Activity activity, boolean storeInPreferences) {
    }

    public String getToken() {
        return null;
    }

    /**
     * This is a fixed string, not read from the running package, so it stays the same even if the
     * package name differs.
     */
    public String getBasePackage() {
        return "oms.mmc.app.almanac";
    }

    protected void initExtra() {
    }

    public void onLaunchFinished() {
    }

    /**
     * Configures the Universal Image Loader singleton. Images are cached in memory and on disk by
     * default, and the disk cache is capped at 50 MiB with MD5-named files. Only one size of each
     * image is kept in memory. The newest queued task runs first, so images requested last load
     * first.
     */
    protected void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                getApplicationContext());

        // Loader threads run at priority 5 - 2 = 3, below the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.defaultDisplayImageOptions(defaultOptions);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());

    }

    /**
     * checkUpdateSilently, checkUpdate and showUpdate share this gate: when
     * PackageUtils.isGmPackage is true, all three do nothing.
     */
    public void checkUpdateSilently() {
        if (!PackageUtils.isGmPackage(this)) {
            UpdateHelper.silentCheckUpdate(this, false);
        }
    }

    /**
     * 升级检测
     *
     * @param act
     * @param listener
     */
    public void checkUpdate(Activity act, UmengUpdateListener listener) {
        if (!PackageUtils.isGmPackage(this)) {
            UpdateHelper.checkUpdate(act, listener);
        }
    }

    /**
     * 显示更新内容
     *
     * @param act
     * @param info
     */
    public void showUpdate(Activity act, UpdateResponse info) {
        if (!PackageUtils.isGmPackage(this)) {
            UpdateHelper.showUpdate(act, info, false);
        }
    }

    /**
     * Copies the stored language and region into the static fields of LocaleUtils before
     * getLocaleForApp builds the app locale. That locale is then applied to the application
     * resources and reported as an analytics event. For example, language mode 1 with locale zh_TW
     * gives the value "1_TW_zh". This runs at start and again from LocaleChangeReceiver.
     */
    protected void updateLocale() {
        // 语言设定
        LocaleUtils.languageMode = AlmanacPrefs.getLanguage(this);
        // 地区设定
        LocaleUtils.regionIndex = AlmanacPrefs.getRegion(this);

        Locale locale = LocaleUtils.getLocaleForApp(this);
        oms.mmc.util.Logger.info("[application] locale:" + locale.toString());
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
        MobclickAgent.onEvent(this, "alc_local_code", LocaleUtils.languageMode + "_" + locale.getCountry() + "_" + locale.getLanguage());
    }

    /**
     * Registered at runtime in initComponents for the app's own locale-change action. As an inner
     * class, it calls updateLocale on this application.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("oms.mmc.almanac.ACTION_LOCALE_CHANGED".equals(intent.getAction())) {
                updateLocale();
            }
        }
    }

    protected void initComponents(Context context) {
        // 初始化一下友盟
        UmengUpdateAgent.setAppkey(AnalyticsConfig.getAppkey(this));
        // 初始化ImageLoader
        initImageLoader();
        // 迁移旧的设置
        migratePreferences(context);
        HuangLiFactory.init(getApplicationContext());
        FeastManager.init(getApplicationContext());

        // Two different keys map to BaseDialog, so both resolve to the same class.
        ComponentRegistry registry = getStatsHelper();
        registry.register("alc_key_unlock", UnlockDialog.class);
        //评论解锁提示框
        registry.register("alc_key_pinglun_unlock", PinglunUnlockDialog.class);
        // 广告
        registry.register("alc_key_ad", BaseDialog.class);
        registry.register("version_key_gm_card", BaseDialog.class);
        registry.register("alc_key_indexing", ActivityHelper.class);

        //注册LocaleChange,当语言发生变化的时候通知更新语言
        IntentFilter filter = new IntentFilter();
        filter.addAction("oms.mmc.almanac.ACTION_LOCALE_CHANGED");
        // These receivers are registered on the application context and are not unregistered here,
        // so they live as long as the process.
        registerReceiver(new LocaleChangeReceiver(), filter);
        // TIME_TICK reaches registered receivers only: the per-minute checks of the desktop notices and the fortune reminder
        IntentFilter tick = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(new PublicNotifyReceiver(), tick);
        registerReceiver(new YunshiRemindReceiver(), tick);
    }

    public Intent getNotifyIntent(Context mContext) {
        return null;
    }

    /**
     * Each call builds a new object bound to the given activity; nothing is cached.
     */
    public ZeriDataManager createDataHelper(Activity activity) {
        return new ZeriDataManager(activity);
    }

    public PresenterLifecycleHandler createActivityHelper(Activity activity) {
        return new PresenterLifecycleHandler(activity);
    }

    /**
     * Reads every receiver declared in the package manifest and forces it into the enabled state,
     * without killing the app. The receivers array is null when the manifest declares none. If the
     * package lookup fails, the stack trace is printed and no receiver is changed.
     */
    protected void enableReceivers() {
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);

            ActivityInfo[] receivers = packageInfo.receivers;
            if (receivers != null) {
                for (ActivityInfo info : receivers) {
                    oms.mmc.util.Logger.debug("[application] onSetupComponentEnable, name=" + info.name);
                    packageManager.setComponentEnabledSetting(
                            new ComponentName(context, info.name)
                            , PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            , PackageManager.DONT_KILL_APP);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向{@link AlmanacPrefs}中迁移数据
     *
     * @param context
     */
    protected void migratePreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        int version = AlmanacPrefs.getStoredVersion(context);
        if (0 == version) {
            oms.mmc.util.Logger.debug("[settings] update old preference to new preference, version: 0");
            AlmanacPrefs.setStoredVersion(context, 1);
            // 语言设定
            AlmanacPrefs.setLanguage(context, preferences.getInt("language", 0));
            AlmanacPrefs.setAnimation(context, preferences.getInt("animation", 0));
            AlmanacPrefs.setLocalPush(context, preferences.getBoolean("enable_show_local_push", true));
            // The notify and weather flags are copied only when the old value is true. A false or
            // missing old value leaves whatever AlmanacPrefs already holds.
            if (preferences.getBoolean("enable_show_local_notify", false)) {
                AlmanacPrefs.setLocalNotify(context, preferences.getBoolean("enable_show_local_notify", false));
            }
            if (preferences.getBoolean("enable_show_local_weth", false)) {
                AlmanacPrefs.setLocalWeth(context, preferences.getBoolean("enable_show_local_weth", false));
            }
            AlmanacPrefs.setAutoUpdate(context, preferences.getBoolean("enable_auto_update", true));
            AlmanacPrefs.setInternationalHuangli(context, preferences.getBoolean("huangli_setting_internation", true));
            AlmanacPrefs.setNativeHuangli(context, preferences.getBoolean("huangli_setting_native", true));
            AlmanacPrefs.setTraditionalHuangli(context, preferences.getBoolean("huangli_setting_traditional", true));
            AlmanacPrefs.setJieqiHuangli(context, preferences.getBoolean("huangli_setting_jieqi", true));
            AlmanacPrefs.setFoHuangli(context, preferences.getBoolean("huangli_setting_fo", true));
            AlmanacPrefs.setDaoHuangli(context, preferences.getBoolean("huangli_setting_dao", true));
        } else if (1 == version) {
            oms.mmc.util.Logger.debug("[settings] update old preference to new preference, version: 1");
            AlmanacPrefs.setStoredVersion(context, 2);
            // LocaleUtils.languageMode was loaded from AlmanacPrefs by updateLocale earlier in
            // onCreate. For example, code 4 is stored as 3, while code 2 is left unchanged.
            int langCode = LocaleUtils.languageMode;
            if (langCode > 2) {
                langCode = langCode - 1;
                AlmanacPrefs.setLanguage(context, langCode);
            }
        } else {
            oms.mmc.util.Logger.debug("[settings] preference already update or this app is new.");
        }

        WeatherFormatter.setup(context);

        // When the stored weather index reads -1, it is reset.
        if (-1 == WeatherFormatter.getStoredIndex(context)) {
            WeatherFormatter.resetStoredIndex(context);
        }

        // 首次启动时按设备情况设定动画
        if (!preferences.getBoolean("animation_first_setup", false)) {
            preferences.edit().putBoolean("animation_first_setup", true).commit();

            long total_memory = readTotalMemory();
            if (oms.mmc.util.Logger.DEBUG) {
                oms.mmc.util.Logger.debug("内存大小:" + total_memory + "  " + (total_memory / 1024) + "m");
            }

            // Animation mode 1 is chosen when AppUtil.isHighEndDevice is true and the memory
            // reading is above 600; otherwise mode 2 is stored.
            boolean defAnima = AppUtil.isHighEndDevice() && total_memory > 600;
            AlmanacPrefs.setAnimation(this, defAnima ? 1 : 2);
        }

        LockPrefs.migrateLockPrefs(context);

        // YunshiStore data tagged below 401 is cleared and then re-tagged with the app version
        // code. The clear therefore happens once, as long as that version code is at least 401.
        if (YunshiStore.getVersion(this) < 401) {
            YunshiStore.clearData(this);
            YunshiStore.setVersion(this, AppInfoUtil.getVersionCode(this));
        }
    }

    /**
     * In onCreate this runs only in the main process and after initExtra. RemindReceiver.remind is
     * given an empty Intent.
     */
    public void scheduleReminders() {
        // 1.调用接收器中定时器设置
        RemindReceiver.remind(this, new Intent());
        // 2.消息盒子推送设置
        if (AlmanacPrefs.isPushInfoEnable(this)) {
            InfoPushManager.schedule(InfoPushManager.defaultConfig);
        }
        // 3.天气自动更新（服务按设置自行排下一次）
        startService(new Intent(this, WethUpdateService.class));
        // 4.每日黄历通知
        NotifyReceiver.scheduleDailyAlarm(this);
    }

    public void setPushEnabled(Context context, boolean enabled) {
    }

	/*************************** 设备信息统计 ************************/

    /**
     * 读取内存总量
     *
     * @return 内存总量，单位kb
     */
    long readTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine = null;
        BufferedReader reader = null;
        try {
            // An 8-character buffer is enough, because readLine joins a longer line across
            // refills.
            reader = new BufferedReader(new FileReader(memInfoPath), 8);
            String line = reader.readLine();
            if (line != null) {
                firstLine = line;
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long memmory = 0;
        int firstI = firstLine.indexOf(':');
        if (firstI != -1) {
            int lastI = firstLine.indexOf('k');
            if (lastI != -1) {
                try {
                    memmory = Integer.parseInt(firstLine.substring(firstI + 1, lastI).trim());// 获取的内存是kb单位
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return memmory;
    }
}
