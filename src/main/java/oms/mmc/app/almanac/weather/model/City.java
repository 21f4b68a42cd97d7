/*
 * One city entry from a city-list reply, with id, name and path kept as strings; CityListCallback
 * receives lists of these.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @Expose
    @SerializedName("id")
    public String cityId;

    @Expose
    @SerializedName("name")
    public String cityName;

    @Expose
    @SerializedName("path")
    public String cityPath;



}
