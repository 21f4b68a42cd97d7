/*
 * Daily forecast reply: results holds WeatherDaliyResult entries, each with a daily list of
 * WeatherDaliy. The outer class, the inner class and the element type all implement Serializable.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WeatherDaliyData implements Serializable {


    @Expose
    @SerializedName("results")
    public List<WeatherDaliyResult> results;

    public static class WeatherDaliyResult implements Serializable {

        @Expose
        @SerializedName("daily")
        public List<WeatherDaliy> daily;
    }

}
