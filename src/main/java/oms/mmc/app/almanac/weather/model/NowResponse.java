/*
 * Current-weather reply: results holds NowResult entries, each wrapping one WeatherNow under now,
 * while NowCallback takes a single NowResult.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NowResponse {

    @Expose
    @SerializedName("results")
    public List<NowResult> results;

    public static class NowResult {
        @Expose
        @SerializedName("now")
        public WeatherNow now;
    }
}
