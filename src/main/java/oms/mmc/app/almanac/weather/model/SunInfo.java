/*
 * Sunrise and sunset for one date, all kept as strings as received, so sorting entries or doing
 * time arithmetic needs parsing first.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SunInfo {

    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("sunrise")
    public String sunrise;

    @Expose
    @SerializedName("sunset")
    public String sunset;




}
