/*
 * One hourly forecast point with time, temperature and weather code, all kept as raw strings, so a
 * caller must parse any number itself.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 每小时天气实体类
 */
public class HourlyForecast {
    @Expose
    @SerializedName("time")
    public String time; // 时间

    @Expose
    @SerializedName("temperature")
    public String temperature; // 温度

    @Expose
    @SerializedName("code")
    public String code; // 天气代码


}
