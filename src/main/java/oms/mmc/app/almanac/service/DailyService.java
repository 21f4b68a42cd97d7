/*
 * Refreshes the weather notification through AlmanacNotifier each time an intent is handled,
 * whatever the intent contains.
 */
package oms.mmc.app.almanac.service;

import android.content.Intent;

import oms.mmc.app.almanac.notify.AlmanacNotifier;

public class DailyService extends AlcBaseIntentService {

    public DailyService() {
        super(DailyService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AlmanacNotifier.refreshWeatherNotification(getApplication());
    }

}
