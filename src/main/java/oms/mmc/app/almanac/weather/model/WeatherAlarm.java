/*
 * One weather alarm with title, description and publish time, all strings; the JSON key pub_date
 * maps to pubDate, so keep that annotation if the field is renamed.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherAlarm {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("pub_date")
    public String pubDate; // 发布时间


}
