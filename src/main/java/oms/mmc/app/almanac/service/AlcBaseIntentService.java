/*
 * Abstract IntentService base that forwards the worker name and also implements CommonData for its
 * subclasses.
 */
package oms.mmc.app.almanac.service;

import android.app.IntentService;

import oms.mmc.app.almanac.CommonData;

public abstract class AlcBaseIntentService extends IntentService implements CommonData {

	public AlcBaseIntentService(String name) {
		super(name);
	}

}
