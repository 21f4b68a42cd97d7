/*
 * City-list reply whose results is a City list, the type onCityList receives; it stays null when
 * the JSON lacks results.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityResponse {

    @Expose
    @SerializedName("results")
    public List<City> results;


}
