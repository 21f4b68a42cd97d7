/*
 * Splash screen that navigates onward only when cached data is ready and either the ad display
 * time or the intro animation has finished. onCreate posts a cache request whose CacheDoneEvent
 * sets dataReady. It then either shows a cached ad, whose timer sets adEnded, or leaves the splash
 * layout, whose animator sets animationEnded. Each of these signals calls tryLaunchNext, which
 * checks all the flags before launchNext picks a push target, the guide screen or the home screen.
 * A 10-second timer opens home regardless of the flags, and tapping an ad that has a link opens a
 * web page and blocks the normal launch.
 */
package oms.mmc.app.almanac.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velviria.core.shortcut.ShortcutUtils;
import de.greenrobot.event.EventBus;
import com.velviria.common.TimeFormatter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.alcdata.AlcDataReporter;
import oms.mmc.app.almanac.data.cache.CacheManager;
import oms.mmc.app.almanac.data.cache.event.CacheDoneEvent;
import oms.mmc.app.almanac.data.cache.event.CacheRequestEvent;
import oms.mmc.app.almanac.module.ad.splash.SplashADBean;
import oms.mmc.app.almanac.module.ad.splash.SplashADCache;
import oms.mmc.app.almanac.module.ad.splash.SplashADWrapper;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.push.PushIntentHelper;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.message.action.MessageRepository;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.BitmapUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.util.UmengConfig;
import oms.mmc.app.almanac.view.SplashLayout;
import oms.mmc.util.Logger;
import oms.mmc.util.ViewFinder;

public class SplashActivity extends AlcBaseActivity implements View.OnClickListener, Animator.AnimatorListener {

    private ImageView adImageView;
    private RelativeLayout splashRoot;
    private SplashLayout splashLayout;

    /**
     * Set only when the cached ad wrapper is valid; otherwise it stays null, which onClick checks
     * for.
     */
    private SplashADBean adBean;

    /**
     * Set only by the CacheDoneEvent handler.
     */
    private boolean dataReady;
    /**
     * Ensures initAppData runs on the first onResume only, not on later resumes.
     */
    private boolean hasResumed;

    /**
     * Set when an ad click opens a web page, so that later launchNext calls from the ad timer or
     * data event return without starting another screen.
     */
    private boolean launchSkipped = false;

    /**
     * Decides which end signal isReadyToLaunch waits for: the ad timer when true, the splash
     * animation when false.
     */
    private boolean adShown = false;
    private boolean adEnded = false;

    private boolean animationEnded = false;

    /**
     * Posted by showSplashAd for the ad's showTime and counts as the ad-finished signal.
     */
    private Runnable adEndRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.e("[splash] ads end");
            adEnded = true;
            tryLaunchNext();
        }
    };

    private void migrateNoteTypes() {

        // This one-time migration is guarded by a preference flag, and the flag is written only
        // after migrateTypes returns.
        if (!AlmanacPrefs.isUpdateNote(getApplicationContext())) {
            JishiDBUtils.getInstance(getApplicationContext()).migrateTypes();
            AlmanacPrefs.setUpdateNote(getApplicationContext(), true);
        }
    }

    private void initData() {
        UmengConfig.updateOnlineConfig(this);

        CacheManager.init();

        Calendar calendar = Calendar.getInstance();

        CacheRequestEvent event = new CacheRequestEvent(3, getApplicationContext(), calendar);
        // completion is delivered to onEventMainThread(CacheDoneEvent)
        EventBus.getDefault().post(event);
    }

    /**
     * Called from the first onResume; it fetches messages, runs the note-type migration and
     * reports app data.
     */
    private void initAppData() {
        MessageRepository.fetchMessages(getApplicationContext());

        migrateNoteTypes();

        AlcDataReporter.report(getApplication());
    }

    private void showSplashAd() {

        Logger.e("[splash] show splash ads begin");

        // Each check below returns early and leaves adShown false, so the launch then waits for
        // the splash animation instead.
        SplashADWrapper wrapper = SplashADCache.loadCache(this);

        if (!wrapper.isValid()) {
            Logger.e("[splash] splash ads is not valid");
            return;
        } else {
            adBean = wrapper.mAdBean;
        }

        // 根据时间判断显示
        long ts = System.currentTimeMillis();

        // The current time is converted to seconds to compare with the ad's beginTime and
        // expiresTime. The ad is shown only when beginTime <= now <= expiresTime and it is not
        // disabled.
        ts = ts / 1000;
        if (ts < adBean.beginTime || adBean.expiresTime < ts || adBean.disabled) {
            Logger.e("[splash] splash ads tims is not valid");
            return;
        }
        // check path
        if (TextUtils.isEmpty(adBean.imagePath)) {
            Logger.e("[splash] splash ads path is not valid");
            return;
        }

        // load cache by path
        int width = splashRoot.getWidth();
        int height = splashRoot.getHeight();
        Bitmap bitmap = BitmapUtils.decodeArgb4444(adBean.imagePath, width, height);
        if (null == bitmap) {
            // When the image cannot be decoded, an empty string is saved to the ad cache and the
            // default splash stays in place.
            SplashADCache.saveCache(this, "");
            return;
        }

        Logger.e("[splash] splash ads is valid");
        adShown = true;
        // The splash layout is hidden so that its animation end is not what triggers the launch;
        // onWindowFocusChanged also skips showing it once adShown is true.
        splashLayout.setVisibility(View.GONE);
        adImageView.setVisibility(View.VISIBLE);
        // set bitmap and animation
        adImageView.setImageBitmap(bitmap);
        // The three evenly spaced keyframes take alpha from 0 to 1 by 650 ms and hold it at 1 for
        // the rest of the 1300 ms.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(adImageView, "alpha", 0.0F, 1.0F, 1.0F);
        fadeIn.setDuration(1300L);
        fadeIn.start();

        // showTime is in seconds; for example, 3 schedules the ad end after 3000 ms.
        runDelayed(adEndRunnable, adBean.showTime * 1000);

        logEvent("ads_splash", adBean.title);
    }

    private void tryLaunchNext() {

        if (!isReadyToLaunch()) {
            return;
        }

        launchNext();
    }

    private boolean isReadyToLaunch() {
        // && binds tighter than ||, so data must always be ready. With an ad shown it also needs
        // adEnded; otherwise it needs animationEnded. For example, dataReady true, adShown false
        // and animationEnded false gives false until the animator finishes.
        return dataReady && (adShown && adEnded || (!adShown && animationEnded));
    }

    private void launchNext() {
        if (launchSkipped) {
            return;
        }

        Logger.e("[splash] launchNext");

        logOpt("启动首页 start");
        //GM
        Bundle bundle = getIntent().getExtras();
        // For the GM package, a notification carrying both "action" and "actioncontent" bypasses
        // guide and home. A resolvable Play id opens the push intent, and anything else opens the
        // content in the in-app browser.
        if (null != bundle && PackageUtils.isGmPackage(this)) {
            String noti = bundle.getString("action");
            String con = bundle.getString("actioncontent");
            if (!TextUtils.isEmpty(con) && !TextUtils.isEmpty(noti)) {
                String id = PackageUtils.extractGooglePlayId(
                        getBaseContext(), con);
                if (id != null) {
                    Intent i = PushIntentHelper.createIntent(id);
                    startActivity(i);
                    finish();
                } else {
                    AlcWebBrowserActivity.open(
                            this, con);
                    finish();
                }
                return;
            }
        }
        // 首次安装显示，引导页面
        if (oms.mmc.app.almanac.util.AlmanacPrefs.isFirstRun(this, "key_show_guide_v501") &&
                !PackageUtils.isGmPackage(this)) {
            // The guide is shown only on the first run for this key and never in the GM package;
            // home mode is reset to 0 before it starts.
            AlmanacPrefs.setHomeMode(SplashActivity.this, 0);
            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        } else {
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            if (getIntent() != null) {
                intent.putExtras(getIntent());

                // Reads the ext_data long copied from the launching intent; a nonzero value is
                // logged as a date and set again under the same key.
                long extData = intent.getLongExtra("ext_data", 0);
                if (0 != extData) {
                    Logger.e("[welcome] [widget] that day: " + TimeFormatter.format(extData));
                    intent.putExtra("ext_data", extData);
                }
            }

            if (!PackageUtils.isGmPackage(this)) {
                // Non-GM builds open the home screen on the subscription tab.
                intent.putExtra("action_note_tab_type", "tab_dingyue");
                EventLogger.logShareLeadPic(this, "首次进入打开订阅页面");
            }
            startActivity(intent);
        }
        finish();

        logOpt("splash end");
    }

    /**
     * Run by the 10-second timer from onCreate; it opens home without checking the readiness flags
     * or launchSkipped.
     */
    private void forceLaunchHome() {
        ActivityLauncher.openHome(this);
        finish();
    }

    @Override
    public void onAnimationEnd(Animator a1) {
        Logger.e("[splash] splashlayout animator end");
        // Detaching here means this activity receives no further callbacks from that animator.
        a1.removeListener(this); // remove listener
        animationEnded = true;
        tryLaunchNext();
    }

    @Override
    public void onAnimationStart(Animator a1) {
        // do nothing
    }

    @Override
    public void onAnimationCancel(Animator a1) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animator a1) {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alc_splash_ad_iv) {
            // Clicks are ignored when no ad is loaded or the ad has no title, since the title is
            // what the click event logs.
            if (adBean == null || TextUtils.isEmpty(adBean.title)) {
                return;
            }

            // statictis
            logEvent("ads_splash_click", adBean.title);

            // need to launch url if not empty
            String url = adBean.link;
            if (!TextUtils.isEmpty(url)) {
                // With a link, launchSkipped keeps the pending ad timer or data event from also
                // opening the next screen. Without one, launchNext runs immediately and skips the
                // readiness check, so it can launch before dataReady is set.
                launchSkipped = true;
                AlcWebBrowserActivity.open(this, url);
                finish();
            } else {
                launchSkipped = false;
                launchNext();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before initData posts the cache request, so the CacheDoneEvent
        // reply can reach this activity.
        EventBus.getDefault().register(this);

        // Window features must be requested before setContentView, which is why this precedes
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
        super.onCreate(savedInstanceState);

        logOpt("splash start");

        initData();

        Logger.e("[splash] init begin");

        setContentView(R.layout.alc_activity_splash);

        setFullWindow(false);

        setTitleBarVisible(false);

        getTintManager().setTintResource(R.color.transparent);

        adImageView = (ImageView) ViewFinder.findViewAndListen(this, R.id.alc_splash_ad_iv, this);
        splashRoot = (RelativeLayout) ViewFinder.findView(this, R.id.alc_splash_rl);
        splashLayout = (SplashLayout) findViewById(R.id.alc_splash_layout);
        splashLayout.setAnimatorListener(this);

        int animIndex = AlmanacPrefs.getAnimation(this);
        // Stored animation indexes above 2 are clamped to 2.
        if (animIndex > 2) {
            AlmanacPrefs.setAnimation(this, 2);
        }

        // This must follow the view lookups, because showSplashAd reads splashRoot and changes
        // splashLayout and adImageView.
        showSplashAd();

        // A fallback so the splash never lasts more than 10 seconds, whatever the data or ad
        // state.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.e("[splash] force launch home.");
                forceLaunchHome();
            }
        }, 10 * 1000);// 最长时间10秒

        Logger.e("[splash] init end");

        // 创建桌面快捷方式
        SharedPreferences preferences = getSharedPreferences("sp_splash", MODE_PRIVATE);
        // The shortcut is created only once; the flag is stored in the "sp_splash" preferences.
        boolean isAddShortcut = preferences.getBoolean("isAddShortcut", false);
        if (!isAddShortcut) {
            ShortcutUtils.createShortcut(this);
            preferences.edit().putBoolean("isAddShortcut", true).apply();
        }
        MobclickAgent.updateOnlineConfig(this);
        ((AlmanacApplication) getApplicationContext()).onExit();

    }

    /**
     * EventBus calls this method on the main thread because of its onEventMainThread name; it
     * supplies the data-ready signal.
     */
    public void onEventMainThread(CacheDoneEvent event) {
        Logger.e("[splash] data init finished");
        dataReady = true;
        tryLaunchNext();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // all keys are swallowed while the splash is shown
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Guards initAppData so it runs only on the first resume of this instance.
        if (!hasResumed) {
            hasResumed = true;

            initAppData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop unregisters, so this re-registers on return; the check avoids registering twice
        // on the first start, after onCreate has already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, events posted to the bus are not delivered to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The splash layout is made visible only once the window has focus and no ad has taken its
        // place.
        if (hasFocus && !adShown) {
            Logger.e("[splash] window focus changed");
            logOpt("window focus changed");
            splashLayout.setVisibility(View.VISIBLE);
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
