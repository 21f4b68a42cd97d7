/*
 * Current conditions for one city: thirteen string fields, from text to dew_point, with the JSON
 * snake-case keys mapped to camel-case fields by SerializedName. NowResponse.NowResult wraps this
 * object and CityItem stores it. It is Serializable and holds only String fields.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 每个城市当前天气详情实体类
 */

public class WeatherNow implements Serializable {
    // 天气文本
    @Expose
    @SerializedName("text")
    public String text;

    // 天气代码
    @Expose
    @SerializedName("code")
    public String code;

    // 当前温度
    @Expose
    @SerializedName("temperature")
    public String temperature;

    // 体感温度
    @Expose
    @SerializedName("feels_like")
    public String feelsLike;

    // 气压
    @Expose
    @SerializedName("pressure")
    public String pressure;

    // 湿度
    @Expose
    @SerializedName("humidity")
    public String humidity;


    // 能见距离
    @Expose
    @SerializedName("visibility")
    public String visibility;

    // 风向
    @Expose
    @SerializedName("wind_direction")
    public String windDirection;

    // 风向角度
    @Expose
    @SerializedName("wind_direction_degree")
    public String windDirectionDegree;

    // 风速
    @Expose
    @SerializedName("wind_speed")
    public String windSpeed;


    // 风级
    @Expose
    @SerializedName("wind_scale")
    public String windScale;

    // 云量
    @Expose
    @SerializedName("clouds")
    public String clouds;

    // 露点
    @Expose
    @SerializedName("dew_point")
    public String dewPoint;

    /**
     * Prints every field in declaration order, labelled by JSON key rather than field name; for
     * example, feelsLike "3" prints as feels_like='3'.
     */
    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes, and a newly added field shows up here
        // only if it is appended by hand.
        return "WeatherNow{" +
                "text='" + text + '\'' +
                ", code='" + code + '\'' +
                ", temperature='" + temperature + '\'' +
                ", feels_like='" + feelsLike + '\'' +
                ", pressure='" + pressure + '\'' +
                ", humidity='" + humidity + '\'' +
                ", visibility='" + visibility + '\'' +
                ", wind_direction='" + windDirection + '\'' +
                ", wind_direction_degree='" + windDirectionDegree + '\'' +
                ", wind_speed='" + windSpeed + '\'' +
                ", wind_scale='" + windScale + '\'' +
                ", clouds='" + clouds + '\'' +
                ", dew_point='" + dewPoint + '\'' +
                '}';
    }
}
