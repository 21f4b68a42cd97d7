/*
 * Callback type whose subclasses receive create, resume and destroy events, each with a Context.
 */
package oms.mmc.app.almanac.lifecycle;

import android.content.Context;

import oms.mmc.callback.BaseCallback;

public abstract class LifecycleHandler extends BaseCallback {
    public abstract void onCreate(Context context);

    public abstract void onResume(Context context);

    public abstract void onDestroy(Context context);

}
