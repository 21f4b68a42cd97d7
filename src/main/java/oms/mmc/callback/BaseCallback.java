/*
 * Holds a Context for registry-made helpers and offers empty lifecycle hooks. init stores the
 * context exactly like setContext, and start only calls onStart, which does nothing unless
 * overridden.
 */
package oms.mmc.callback;

import android.content.Context;

/**
 * Base of the helpers the registry creates by class name (lifecycle handlers and dialogs, location
 * clients, exit callbacks). The registry hands each its Context with setContext; init, onPause and
 * onStart (reached by start) are hooks a helper overrides where it needs them.
 */
public class BaseCallback {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context) {
        setContext(context);
    }

    public void onPause(Context context) {
    }

    public void start() {
        onStart();
    }

    public void onStart() {
    }
}
