/*
 * Abstract service base that hands a null worker name to AlcBaseIntentService.
 */
package oms.mmc.app.almanac.service;

public abstract class AlcBaseHttpService extends AlcBaseIntentService {

	protected AlcBaseHttpService() {
		super(null);
	}

}
