/*
 * Lifecycle handler that opens BaoKuBarActivity from the host activity each time onStart runs,
 * after the base handler's onStart.
 */
package oms.mmc.almanac.gm.impl;

import android.app.Activity;

import oms.mmc.app.almanac.lifecycle.PresenterLifecycleHandler;
import oms.mmc.fortunetelling.gm.treasury.BaoKuBarActivity;

public class BaoKuBarAction extends PresenterLifecycleHandler {

    public BaoKuBarAction(Activity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        BaoKuBarActivity.start(getActivity());
    }
}
