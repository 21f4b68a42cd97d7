/*
 * Mirrors how the air-quality reply nests: results lists AirResult entries, each holding air,
 * whose city entry is an AirQuality.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AirResponse {

    @Expose
    @SerializedName("results")
    public List<AirResult> results;

    public static class AirResult {

        @Expose
        @SerializedName("air")
        public AirInfo air;

        public static class AirInfo {

            /**
             * The reading sits at results[i].air.city, and Gson leaves any level null when the
             * JSON omits it.
             */
            @Expose
            @SerializedName("city")
            public AirQuality city;

        }
    }
}
