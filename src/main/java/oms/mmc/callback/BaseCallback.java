package oms.mmc.callback;

import android.content.Context;

/**
 * Base of the helpers the registry creates by class name (lifecycle helpers, location clients,
 * exit callbacks): the registry gives each its Context with setContext.
 */
public class BaseCallback {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
