/*
 * Gives every screen the same lifecycle hooks and helpers. onCreate registers the screen with
 * AppStatus and installs a single frame with id home. onResume and onPause pair page and session
 * analytics when enabled, and onDestroy drops delayed work still queued and unregisters from
 * AppStatus. The many similarly named getters and setters funnel into a few implementations, so a
 * change in behaviour belongs in setTopBarVisible, runDelayed, TintHelper or getVersionManager
 * rather than in each alias.
 */
package oms.mmc.app.almanac.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.AppStatus;
import oms.mmc.core.ComponentRegistry;

/**
 * Base of the app's screens: the action bar title and visibility, delayed work that is dropped
 * once the screen finishes, the status bar colour, the build's components by key, and analytics
 * (the session, the page, events). Screens with their own Toolbar set {@link #toolbar} and make
 * it the support action bar. Until a screen sets its own content, the base layout is shown: one
 * frame with the id home, for the screens that only put a fragment there.
 * <p>
 * Registered with EventBus by some subclasses, so it carries no public one-argument onEvent...
 * method (EventBus 2.4 would take it as a subscriber).
 */
public class AlcBaseActivity extends AppCompatActivity {
    private static final String TAG = "AlcBaseActivity";

    /**
     * Null unless a subclass assigns its own Toolbar; getToolbar returns it as is.
     */
    protected Toolbar toolbar;

    /**
     * Bound to the main looper, so runDelayed work runs on the main thread whatever thread posts
     * it. It belongs to this screen alone, so onDestroy can clear it wholesale.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read only in onResume and onPause; changing it between the two would record a page start
     * without its end, or the reverse.
     */
    private boolean featureEnabled = true;
    private TintHelper tintHelper;

    /**
     * Session and page analytics; turned off before super.onCreate by screens that are not
     * counted as pages.
     */
    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStatus.onActivityCreated(this);
        FrameLayout home = new FrameLayout(this);
        // The id lets fragment screens use R.id.home as their container without a layout of their
        // own; a later setContentView by the subclass replaces this frame.
        home.setId(R.id.home);
        setContentView(home);
    }

    /**
     * false takes the base layout away, for screens that set their whole layout themselves.
     */
    public void setUseBaseLayout(boolean use) {
        // Every child of the content view is removed, so a layout the screen has already set goes
        // as well; call this before setting the screen's own content.
        if (!use) {
            ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (featureEnabled) {
            // The simple class name is the page name, so two instances of one screen class count
            // as the same page.
            MobclickAgent.onPageStart(getClass().getSimpleName());
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (featureEnabled) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a configuration change the screen is destroyed without finishing, so runDelayed's
        // isFinishing check alone would not stop queued work; clearing the queue here does.
        handler.removeCallbacksAndMessages(null);
        // Paired with onActivityCreated in onCreate.
        AppStatus.onActivityDestroyed(this);
    }

    // ---- contexts ----

    public Activity getActivity() {
        // The context accessors all return this screen, so any of them can be passed where an
        // Activity-backed context is needed.
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getLogContext() {
        return this;
    }

    public String getStringById(Context context, int id) {
        // Resolved through the given context, not this screen's resources, so that context's
        // configuration applies.
        return context.getString(id);
    }

    public String loadString(Context context, int id) {
        return getStringById(context, id);
    }

    public String[] getStringArrayById(Context context, int id) {
        return context.getResources().getStringArray(id);
    }

    // ---- title and bars ----

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitleText(int titleId) {
        setTitle(titleId);
    }

    public void setTitleRes(int titleId) {
        setTitle(titleId);
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    /**
     * Shows or hides the action bar (the window's or the screen's own toolbar). Before onCreate
     * (no decor yet) the call is only a wish and leaves the bar as the theme gives it: asking for
     * the bar then would install the decor before the screen's window features, and the screens
     * calling it then (the browser, the guide) keep the action bar for their title and menu.
     */
    public void setTopBarVisible(boolean visible) {
        ActionBar bar = getWindow().peekDecorView() == null ? null : getSupportActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    public void setActionBarVisible(boolean visible) {
        setTopBarVisible(visible);
    }

    public void setTitleBarVisible(boolean visible) {
        setTopBarVisible(visible);
    }

    /**
     * Full screen hides the status bar.
     */
    public void setFullWindow(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public TintHelper getTintHelper() {
        // Made on first use and kept for the life of the screen.
        if (tintHelper == null) {
            tintHelper = new TintHelper(this);
        }
        return tintHelper;
    }

    public TintHelper getTintManager() {
        return getTintHelper();
    }

    // ---- work ----

    /**
     * Runs r on the main thread after delayMillis, unless the screen is finishing by then.
     */
    public void runDelayed(final Runnable r, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay ends, not when posting, so work posted before finish()
                // was called is still skipped.
                if (!isFinishing()) {
                    r.run();
                }
            }
        }, delayMillis);
    }

    public Dialog createWaitDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("请稍候…");
        // Back dismisses the dialog; showing and dismissing it is left to the caller.
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * The build's implementations by key (see {@link ComponentRegistry}).
     */
    public ComponentRegistry getVersionManager() {
        // Delegates to MMCApplication.getStatsHelper with this screen; getVersionFactory makes the
        // same call.
        return MMCApplication.getStatsHelper(this);
    }

    public ComponentRegistry getVersionFactory() {
        return getVersionManager();
    }

    // ---- analytics ----

    protected void onEvent(String eventId) {
        // An event without a label; logEvent sends one with a label.
        MobclickAgent.onEvent(this, eventId);
    }

    public void logEvent(String eventId, String label) {
        MobclickAgent.onEvent(this, eventId, label);
    }

    /**
     * A step of the screen, written to the log.
     */
    public void logOpt(String step) {
        // Prefixes the screen's simple class name, e.g. "[AboutActivity] loaded" under the tag
        // AlcBaseActivity.
        Log.d(TAG, "[" + getClass().getSimpleName() + "] " + step);
    }

    /**
     * Colours the status bar (Android 5.0 and later).
     */
    public static class TintHelper {
        /**
         * The screen it colours; a helper is created only by getTintHelper, one per screen.
         */
        private final Activity activity;

        TintHelper(Activity activity) {
            this.activity = activity;
        }

        public void setStatusBarColorRes(int colorRes) {
            // Below Lollipop the call does nothing, so older devices keep the theme's status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The window must draw system bar backgrounds for setStatusBarColor to take
                // effect.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // colorRes is a colour resource id, resolved through ContextCompat against the
                // activity's theme.
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
            }
        }

        public void setBarColorRes(int colorRes) {
            setStatusBarColorRes(colorRes);
        }

        public void setStatusBarTintResource(int colorRes) {
            setStatusBarColorRes(colorRes);
        }

        public void setTintResource(int colorRes) {
            setStatusBarColorRes(colorRes);
        }
    }
}
