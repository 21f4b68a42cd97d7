/*
 * Base callback with empty init, attach and detach hooks for subclasses to fill in.
 */
package oms.mmc.app.almanac.lifecycle;

import android.support.v4.app.FragmentActivity;

import oms.mmc.callback.BaseCallback;

public class ActivityHelper extends BaseCallback {
    public void init() {
    }

    public void attach(FragmentActivity fragmentActivity) {
    }

    public void detach() {
    }

}
