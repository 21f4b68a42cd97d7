/*
 * Runs the base application's initialisation, then disables the lock through LockPrefs; onCreate
 * adds nothing beyond the base class.
 */
package oms.mmc.fortunetelling.gmpay.almanac_vip;

import android.content.Context;

import oms.mmc.almanac.gm.AlcGMBaseApplication;
import oms.mmc.app.almanac.util.LockPrefs;

public class AlcVipApplication extends AlcGMBaseApplication {

	@Override protected void onInit(Context context) {
		super.onInit(context);
		LockPrefs.disableLock(AlcVipApplication.this);
	}

	@Override public void onCreate() {
		super.onCreate();
	}
}
