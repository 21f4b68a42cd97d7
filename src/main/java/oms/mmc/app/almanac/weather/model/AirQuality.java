/*
 * Holds one air-quality reading, an index and its quality text, both kept as the strings read from
 * aqi and quality.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AirQuality {

    @Expose
    @SerializedName("aqi")
    public String aqi;

    @Expose
    @SerializedName("quality")
    public String quality;

}
