/*
 * One forecast day as Gson reads it: day and night text and code, high and low temperature,
 * precipitation and wind, each a raw string. Field names equal the JSON keys, unlike WeatherNow's
 * camel case. Every field is a String, so Java serialization of this class needs nothing further,
 * and DailyCallback delivers lists of these.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 天气预报实体类
public class WeatherDaliy implements Serializable {
    @Expose
    @SerializedName("date")
    public String date;        // 日期

    @Expose
    @SerializedName("text_day")
    public String text_day;    // 白天天气现象文字

    @Expose
    @SerializedName("code_day")
    public String code_day;    // 白天天气代码

    @Expose
    @SerializedName("text_night")
    public String text_night;  // 夜间天气现象文字

    @Expose
    @SerializedName("code_night")
    public String code_night;  // 夜间天气代码

    /**
     * The high and low values are strings, so comparing them as text puts "10" before "9"; parse
     * them before any numeric use.
     */
    @Expose
    @SerializedName("high")
    public String high;        // 当天最高气温

    @Expose
    @SerializedName("low")
    public String low;         // 当天最低气温

    @Expose
    @SerializedName("precip")
    public String precip;      // 降水

    @Expose
    @SerializedName("wind_direction")
    public String wind_direction; // 风向文字

    @Expose
    @SerializedName("wind_direction_degree")
    public String wind_direction_degree; // 风向角度

    @Expose
    @SerializedName("wind_speed")
    public String wind_speed;  // 风速

    @Expose
    @SerializedName("wind_scale")
    public String wind_scale;  // 风力等级
}
