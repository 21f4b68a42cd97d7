/*
 * Hourly reply: results holds HourlyResult entries, and each carries an hourly list of the kind
 * onHourlyLoaded receives.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HourlyResponse {

    @Expose
    @SerializedName("results")
    public List<HourlyResult> results;


    public static class HourlyResult {

        /**
         * Null rather than empty when the reply has no hourly key.
         */
        @Expose
        @SerializedName("hourly")
        public List<HourlyForecast> hourly;

    }

}
