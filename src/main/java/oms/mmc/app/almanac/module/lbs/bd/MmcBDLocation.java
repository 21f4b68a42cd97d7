/*
 * Holds one resolved position as coordinates plus province, city, street, country code and city
 * id, and serves it through ILocation. It is built in one of two ways: from a raw BDLocation fix,
 * after which the client fills in code, city id and a cleaned city through the setters, or from
 * explicit values when the client restores the cached JSON. toJson writes the same keys that
 * MmcBDLocationClient.getLocation reads back, so the key names must stay in step on both sides.
 */
package oms.mmc.app.almanac.module.lbs.bd;

import android.text.TextUtils;

import com.baidu.location.BDLocation;

import oms.mmc.app.almanac.util.JsonUtils;
import oms.mmc.app.almanac.module.lbs.ILocation;

import org.json.JSONObject;

public class MmcBDLocation implements ILocation {

    private double mLatitude; // 纬度
    private double mLongitude; // 经度
    private String mCode;
    private String mProvince;
    private String mCity;
    private String mStreet;
    private String mCityId;

    public MmcBDLocation(double latitude, double longitude, String province, String city, String street, String code, String cityId) {
        mLatitude = latitude;
        mLongitude = longitude;
        mProvince = province;
        mCity = city;
        mStreet = street;
        mCode = code;
        mCityId = cityId;
    }

    /**
     * Leaves the code and city id null; onReceiveLocation sets them right after building the
     * object.
     */
    public MmcBDLocation(BDLocation location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mProvince = location.getProvince();
        mCity = location.getCity();
        mStreet = location.getStreet();
    }

    /**
     * Picks the most specific non-empty name in the order street, city, province. For example, an
     * empty street and the city "Hangzhou" give "Hangzhou". If all three are empty, the province
     * value is returned as it is, which may be empty or null.
     */
    @Override
    public String getAutoCity() {
        if (!TextUtils.isEmpty(getStreet())) return getStreet();
        if (!TextUtils.isEmpty(getCity())) return getCity();
        return getProvince();
    }

    @Override
    public String getCity() {
        return mCity;
    }

    @Override
    public String getCityId() {
        return mCityId;
    }

    @Override
    public String getCode() {
        return mCode;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public String getProvince() {
        return mProvince;
    }

    @Override
    public String getStreet() {
        return mStreet;
    }

    /**
     * Only the city decides validity, so the zero-coordinate object from the IP fallback counts as
     * valid once a city name has been filled in.
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(mCity);
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCityId(String id) {
        mCityId = id;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    /**
     * These keys are the ones parsed in MmcBDLocationClient.getLocation, so renaming one stops the
     * cached location from being restored.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "latitude", mLatitude);
        JsonUtils.putOpt(json, "longitude", mLongitude);
        JsonUtils.putOpt(json, "province", mProvince);
        JsonUtils.putOpt(json, "city", mCity);
        JsonUtils.putOpt(json, "street", mStreet);
        JsonUtils.putOpt(json, "country_code", mCode);
        JsonUtils.putOpt(json, "city_id", mCityId);
        return json;
    }

    @Override
    public String toString() {
        return "MmcBDLocation{" +
                "mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mCode='" + mCode + '\'' +
                ", mProvince='" + mProvince + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mStreet='" + mStreet + '\'' +
                '}';
    }
}
