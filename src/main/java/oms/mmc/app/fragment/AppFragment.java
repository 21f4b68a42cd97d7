/*
 * Base fragment that adds an optional lock overlay, page tracking and delayed main-thread tasks to
 * every screen. onCreate reads the switches a subclass set beforehand and, when the lock is on,
 * fetches the unlock dialog from the component registry. onCreateView then stacks the subclass
 * content under a lock view, and the first onResume shows the dialog once. onResume and onPause
 * bracket analytics page time under the concrete class's simple name. All delayed work runs on one
 * main-looper handler whose queue onDestroy clears.
 */
package oms.mmc.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.dialog.UnlockDialog;
import oms.mmc.core.ComponentRegistry;

/**
 * Base fragment of the app. Subclasses make their content in one of the content hooks
 * (onCreateContentView and its other names) and set their switches before super.onCreate.
 * <p>
 * The calendar lock: a fragment whose lock was turned on (ThemedFragment turns it on while
 * LockPrefs says the calendar is locked) covers its content with a lock view and asks the
 * user to unlock it through the unlock handler registered under "alc_key_unlock". Once turned on,
 * the lock stays on for the life of the fragment; the unlock takes effect when the screens are made
 * again (the unlock flow restarts the app).
 */
public class AppFragment extends Fragment {
    private static final String KEY_UNLOCK = "alc_key_unlock";

    /**
     * Shared by every postDelayed call so onDestroy can drop all pending runnables with one
     * removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;

    private boolean lockEnabled = false;
    private boolean menuEnabled = false;
    private boolean trackingEnabled = true;
    private boolean featureEnabled = true;
    private boolean loadingEnabled = true;
    private boolean toolbarEnabled = true;
    private boolean showAd = false;
    private boolean showBottomBar = true;

    private UnlockDialog unlockHandler;
    private boolean unlockAsked = false;

    // ---- switches, set before super.onCreate ----

    public void setLockEnabled(boolean enabled) {
        // Once true it stays true: a later setLockEnabled(false) cannot clear it, so a fragment
        // locked by one caller stays locked even if another passes false.
        lockEnabled = lockEnabled || enabled;
    }

    public boolean isLocked() {
        return lockEnabled;
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    /** Page tracking (analytics page start/end) of this fragment. */
    public void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
    }

    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    public void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    public void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
    }

    public void setShowAd(boolean show) {
        showAd = show;
    }

    public void setShowBottomBar(boolean show) {
        showBottomBar = show;
    }

    // ---- lifecycle ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A locked fragment gets no options menu even when menuEnabled is set, so no menu item is
        // offered while the content is covered.
        setHasOptionsMenu(menuEnabled && !lockEnabled);
        if (lockEnabled) {
            // A fresh dialog instance is looked up by key; when the registry is null or the key
            // maps to something other than an UnlockDialog, unlockHandler stays null and the lock
            // view's button does nothing.
            ComponentRegistry registry = MMCApplication.getStatsHelper(getActivity());
            Object unlock = registry == null ? null : registry.getHandler(getActivity(), KEY_UNLOCK);
            if (unlock instanceof UnlockDialog) {
                unlockHandler = (UnlockDialog) unlock;
                unlockHandler.onCreate(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (lockEnabled) {
            // The content stays under the lock view, so the screen's own set-up still finds its views.
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.addView(onCreateContentView(inflater, frame, savedInstanceState));
            // Added second, so the FrameLayout draws it over the content view.
            frame.addView(createLockView(inflater));
            rootView = frame;
        } else {
            rootView = onCreateContentView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackingEnabled) {
            // The page name is the runtime subclass name, so each concrete screen is tracked
            // separately; onPause ends the same name.
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
        if (unlockHandler != null) {
            unlockHandler.onResume(getActivity());
            // unlockAsked makes the dialog appear on its own on the first resume only; later
            // resumes leave it to the lock view's button, while unlockHandler.onResume still runs
            // every time.
            if (!unlockAsked) {
                unlockAsked = true;
                askToUnlock();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (trackingEnabled) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every runnable still queued by postDelayed, so none runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (unlockHandler != null) {
            unlockHandler.onDestroy(getActivity());
        }
    }

    // ---- content hooks: a subclass overrides one of them ----

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hooks form one chain down to onCreateView2: overriding any link replaces everything
        // below it, and with no override the chain returns null.
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState);
    }

    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView2(inflater, container, savedInstanceState);
    }

    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // ---- the lock ----

    private View createLockView(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        // Clickable so taps on the white cover stop here instead of reaching the content
        // underneath.
        layout.setClickable(true);
        TextView text = new TextView(inflater.getContext());
        text.setText(R.string.alc_unlock_locked);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        Button button = new Button(inflater.getContext());
        button.setText(R.string.alc_unlock_go);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToUnlock();
            }
        });
        layout.addView(button);
        return layout;
    }

    private void askToUnlock() {
        Activity activity = getActivity();
        // show needs a live activity; after detachment or while the activity finishes, the request
        // is dropped without notice.
        if (unlockHandler != null && activity != null && !activity.isFinishing()) {
            unlockHandler.show(activity);
        }
    }

    // ---- helpers ----

    public View findViewById(int id) {
        // Searches the view returned by onCreateView, which is the lock frame when locked; content
        // views are still found because they are its children. Returns null before onCreateView
        // has run.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public ComponentRegistry getComponentProvider() {
        return MMCApplication.getStatsHelper(getActivity());
    }

    /**
     * Runs r on the main thread after delayMillis, unless the fragment was destroyed or detached
     * meanwhile.
     */
    public void postDelayed(final Runnable r, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isAdded covers a fragment that was detached but not yet destroyed, when the
                // queue has not been cleared.
                if (isAdded()) {
                    r.run();
                }
            }
        }, delayMillis);
    }

    public void onEvent(String eventId, String label) {
        Activity activity = getActivity();
        // Events are dropped while the fragment has no activity, because the analytics call needs
        // a Context.
        if (activity != null) {
            MobclickAgent.onEvent(activity, eventId, label);
        }
    }

    public void logEvent(String eventId, String label) {
        // logEvent and recordEvent are aliases that go through onEvent, so all three share its
        // null-activity check.
        onEvent(eventId, label);
    }

    public void recordEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    /**
     * Key events the host activity passes on; true when the fragment used the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Default: the key is not consumed.
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }
}
