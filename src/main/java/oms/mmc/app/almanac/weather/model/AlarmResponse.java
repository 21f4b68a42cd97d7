/*
 * Wraps the alarm reply: each entry in results holds a list of WeatherAlarm, the element type that
 * onAlarmsLoaded receives.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlarmResponse {


    @Expose
    @SerializedName("results")
    public List<AlarmResult> results;

    public static class AlarmResult {


        /**
         * Gson leaves this null, not empty, when the key is absent.
         */
        @Expose
        @SerializedName("alarms")
        public List<WeatherAlarm> alarms;


    }
}
