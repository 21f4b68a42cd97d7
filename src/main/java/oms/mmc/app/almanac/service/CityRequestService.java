/*
 * Runs city search and hot-city requests through ApiClient and reports each result as a broadcast.
 * handleCommand picks the request by intent action. BroadcastResponseCallback fills a response
 * intent with the outcome and sends it when the request finishes, and a successful hot-city
 * request also records its time.
 */
package oms.mmc.app.almanac.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velviria.base.http.error.HttpError;
import oms.mmc.util.Logger;

import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.module.api.ApiService;

public class CityRequestService extends ApiService {

    /**
     * Per-request callback, where what is the service start id and action is the original request
     * action.
     */
    private class BroadcastResponseCallback extends ApiService.ApiCallback {

        private Intent responseIntent;
        private String action;

        public BroadcastResponseCallback (int what, Context context, Intent response, String action) {
            super(what, context);
            this.responseIntent = response;
            this.action = action;
        }

        /**
         * The broadcast carries only extras set before this call, so ext_tag and ext_data appear
         * only if onSuccess or onError has already run.
         */
        @Override
        public void onFinish() {
            CityRequestService.this.sendBroadcast(responseIntent);
            super.onFinish();
        }

        @Override
        public void onError(HttpError error) {
            super.onError(error);
            responseIntent.putExtra("ext_tag", false);
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            // On success ext_tag is true and ext_data holds the raw response; onError sets ext_tag
            // false and adds no data.
            responseIntent.putExtra("ext_tag", true);
            responseIntent.putExtra("ext_data", result);
            if ("oms.mmc.almanac.ACTION_CITY_HOTS_REQ".equals(action)) {
                saveHotsRequestTime();
            }
        }

    }

    private void saveHotsRequestTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Stores the current time in milliseconds under alc_weth_last_req_hots_t in the default
        // shared preferences.
        sp.edit().putLong("alc_weth_last_req_hots_t", System.currentTimeMillis()).commit();
    }

    @Override
    protected void handleCommand(int startId, Intent intent) {
        Logger.debug("http", "[weth][city] onHandleIntent");
        // Intents without an action are ignored, and actions other than the two request actions
        // make no request.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;

        String action = intent.getAction();
        Logger.debug("http", "[weth][city] action=" + action);
        if ("oms.mmc.almanac.ACTION_CITY_SEARCH_REQ".equals(action) || "oms.mmc.almanac.ACTION_CITY_HOTS_REQ".equals(action)) {
            Context context = getBaseContext();
            String queryStr = intent.getStringExtra("ext_data");
            if ("oms.mmc.almanac.ACTION_CITY_SEARCH_REQ".equals(action)) {
            	// The search sends the locale's country code, not its language, as lang.
            	String lang = getResources().getConfiguration().locale.getCountry();
                ApiClient.requestWeatherSearch(context, queryStr, lang, new BroadcastResponseCallback(startId, context,
                        new Intent("oms.mmc.almanac.ACTION_CITY_SEARCH_RESP"), action));
            } else if ("oms.mmc.almanac.ACTION_CITY_HOTS_REQ".equals(action)) {
                ApiClient.requestHotWeather(context, new BroadcastResponseCallback(startId, context,
                        new Intent("oms.mmc.almanac.ACTION_CITY_HOTS_RESP"), action));
            }

        }


    }

}
