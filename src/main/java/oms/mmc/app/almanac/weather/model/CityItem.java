/*
 * Pairs a CityInfo with a current-weather WeatherNow and three flags, through getters and setters
 * that add no logic. Because it is Serializable, writing it with Java serialization succeeds only
 * if the CityInfo it holds is serializable as well.
 */
package oms.mmc.app.almanac.weather.model;

import java.io.Serializable;

import oms.mmc.app.almanac.module.bean.CityInfo;

// 每个城市实体类
public class CityItem implements Serializable {
    private CityInfo cityInfo;
    /**
     * Stores a WeatherNow and is read and written only through getDaliy and setDaliy.
     */
    private WeatherNow hourly;
    /**
     * All three flags start false and change only through their setters; nothing here ties one
     * flag to another.
     */
    private boolean isDefualt;
    private boolean isEdit;
    private boolean isForce;

    public CityInfo getCityInfo() {
        return this.cityInfo;
    }

    public WeatherNow getDaliy() {
        return this.hourly;
    }

    public boolean isDefualt() {
        return this.isDefualt;
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    public boolean isForce() {
        return this.isForce;
    }

    public void setCityInfo(CityInfo cityInfo) {
        this.cityInfo = cityInfo;
    }

    public void setDaliy(WeatherNow hourlyInfo) {
        this.hourly = hourlyInfo;
    }

    public void setIsDefualt(boolean isDefualt) {
        this.isDefualt = isDefualt;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }
}
