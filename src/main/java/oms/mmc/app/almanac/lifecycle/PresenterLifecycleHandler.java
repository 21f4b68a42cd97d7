/*
 * Forwards create, resume and destroy events to an UnlockDialog presenter when one is present, and
 * holds the activity it was built with; onStart does nothing.
 */
package oms.mmc.app.almanac.lifecycle;

import android.app.Activity;
import android.content.Context;

import oms.mmc.app.almanac.ui.dialog.UnlockDialog;

public class PresenterLifecycleHandler extends LifecycleHandler {
    private UnlockDialog presenter;
    private Activity activity;

    public PresenterLifecycleHandler(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
    }

    @Override
    public void onCreate(Context context) {
        // When presenter is null, each lifecycle event is dropped silently.
        if (presenter != null) {
            presenter.onCreate(context);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onResume(Context context) {
        if (presenter != null) {
            presenter.onResume(context);
        }
    }

    @Override
    public void onDestroy(Context context) {
        if (presenter != null) {
            presenter.onDestroy(context);
        }
    }
}
