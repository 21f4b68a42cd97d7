/*
 * Sun-times reply: results holds SunResult entries, and the sun list of SunInfo in each matches
 * what onSunList receives.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SunResponse {


    @Expose
    @SerializedName("results")
    public List<SunResult> results;


    public static class SunResult {

        @Expose
        @SerializedName("sun")
        public List<SunInfo> sun;
    }




}
