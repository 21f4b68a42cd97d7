/*
 * Application for this build that adds push, locale and component wiring on top of
 * AlmanacApplication. On the launch where AlmanacPrefs.isFirstInstall reports false, it stores
 * region and language defaults and copies them back into LocaleUtils. It then registers this
 * build's implementation classes in the component registry and asks for a location fix when none
 * is cached. Push goes through PushCore and PushUtil: initExtra configures the client and handler,
 * scheduleReminders adds the tags for the mode chosen in onCreate, onLaunchFinished reports the
 * start, and onExit turns push off.
 */
package oms.mmc.almanac.gm;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import oms.mmc.util.Logger;
import com.velviria.push.core.PushCore;
import com.velviria.push.core.util.PushUtil;

import java.util.Locale;

import oms.mmc.almanac.gm.impl.AppIndexingHelper;
import oms.mmc.almanac.gm.impl.BaoKuBarAction;
import oms.mmc.almanac.gm.impl.PingfenDialogAction;
import oms.mmc.almanac.gm.impl.RateAction;
import oms.mmc.almanac.gm.impl.SettingsAction;
import oms.mmc.almanac.gm.impl.UnlockAction;
import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.lifecycle.PresenterLifecycleHandler;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.module.lbs.bd.BdLocationClient;
import oms.mmc.app.almanac.push.PushHandler;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.tags.PushTags;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.RegionUtils;
import oms.mmc.core.ComponentRegistry;

public class AlcGMBaseApplication extends AlmanacApplication {

    @Override
    public String getToken() {
        // The superclass token is fetched but not returned; callers get the token PushUtil holds
        // for this context.
        super.getToken();
        return PushUtil.getToken(this);
    }

    @Override
    public PresenterLifecycleHandler createActivityHelper(Activity activity) {
        return new BaoKuBarAction(activity);
    }

    @Override
    protected void initComponents(Context context) {
        super.initComponents(context);
        // The block runs only while isFirstInstall returns false, and markFirstInstall is called
        // before any default is written.
        if (!AlmanacPrefs.isFirstInstall(this)) {

            AlmanacPrefs.markFirstInstall(this);

            if (LocaleUtils.regionIndex == 0)
                AlmanacPrefs.setRegion(this, RegionUtils.getRegionCode(this));

            // Language mode 0 stores language 2 and switches the locale to Traditional Chinese at
            // once.
            if (LocaleUtils.languageMode == 0) {
                AlmanacPrefs.setLanguage(this, 2);
                LocaleUtils.setLocale(this, Locale.TRADITIONAL_CHINESE);
            }

            // Reading both values back from the prefs keeps the static LocaleUtils fields equal to
            // what is stored, whichever branches ran.
            LocaleUtils.languageMode = AlmanacPrefs.getLanguage(this);
            LocaleUtils.regionIndex = AlmanacPrefs.getRegion(this);
        }

        // Register the implementations of this build by key
        ComponentRegistry stats = this.getStatsHelper();
        stats.register("alc_key_lbs_client", BdLocationClient.class);
        stats.register("alc_key_back", PingfenDialogAction.class);
        stats.register("alc_key_settings", SettingsAction.class);
        stats.register("alc_key_unlock", UnlockAction.class);
        stats.register("alc_key_pinglun_unlock", RateAction.class);
        stats.register("alc_key_indexing", AppIndexingHelper.class);
        LocationClientManager manager = LocationClientManager.getInstance(this);
        // A location request is made only when the manager holds no cached result.
        if (!manager.hasCache()) {
            manager.requestLocationUpdate(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, so classes in secondary
        // dex files can load before other app code runs.
        MultiDex.install(this);
    }

    @Override
    public void onLaunchFinished() {
        super.onLaunchFinished();
        PushUtil.onAppStart(this);
    }

    @Override
    public void onExit() {
        // Passing false to configure switches push off; unlike the other overrides, this one does
        // not call super.
        PushCore.getInstance().configure(getApplicationContext(), false);
    }

    @Override
    protected void initExtra() {
        super.initExtra();

        PushCore.getInstance().configure(getApplicationContext(), getBasePackage());
        PushCore.getInstance().setHandler(new PushHandler());
        Log.i("Umeng", "token:" + PushUtil.getToken(this));
    }


    @Override
    public void scheduleReminders() {
        super.scheduleReminders();
        // The tag set depends on the PushTags mode set in onCreate.
        String[] tags = PushTags.getTags();
        PushUtil.addTags(this, new PushUtil.TagCallback() {
            @Override
            public void onResult(boolean success) {
                // Only successes are logged, and only in debug; a failed tag add is not retried.
                if (Logger.DEBUG && success) {
                    Logger.log("addTags", success + "");
                }
            }
        }, tags);
    }

    @Override
    public void onCreate() {
        // before super.onCreate, whose scheduleReminders registers the tags
        PushTags.setMode(PushTags.MODE_GM);
        super.onCreate();
    }
}
