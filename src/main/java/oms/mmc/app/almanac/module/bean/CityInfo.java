/*
 * City record built from a location fix, a city search result or a JSON string, and compared by
 * cityId. toBean and toJson use the same seven keys: city_id, country_code, longitude, latitude,
 * country, province, city. district, path and id are not among them.
 */
package oms.mmc.app.almanac.module.bean;

import android.text.TextUtils;

import oms.mmc.app.almanac.module.lbs.ILocation;
import oms.mmc.app.almanac.weather.model.City;

import org.json.JSONObject;

public class CityInfo extends AbsJsonable<CityInfo> {

    @Deprecated
    public int id;

    public String cityId;
    public String country;
    public String city;
    public String province;
    public String district;
    public String code;
    public String lon; // 经度
    public String lat; // 纬度
    public String path;

    public CityInfo() {
    }

    /**
     * Copies the location's street into district and turns latitude and longitude into strings
     * with String.valueOf. country stays null.
     */
    public CityInfo(ILocation l) {
        cityId = l.getCityId();
        province = l.getProvince();
        city = l.getCity();
        district = l.getStreet();
        lat = String.valueOf(l.getLatitude());
        lon = String.valueOf(l.getLongitude());
        code = l.getCode();
    }

    /**
     * Only name, id and path are filled; every other field stays null.
     */
    public static CityInfo searchToCity(City city) {
        CityInfo c = new CityInfo();
        c.city = city.cityName;
        c.cityId = city.cityId;
        c.path = city.cityPath;
        return c;
    }

    /**
     * A city is valid when cityId is non-empty. toBean turns a missing "city_id" into "", so such
     * a record counts as invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(cityId);
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public boolean equals(Object o) {
        // True for the same instance, or for another CityInfo with an equal cityId. Under
        // TextUtils.equals, two null ids count as equal.
        return super.equals(o) || (o instanceof CityInfo && TextUtils.equals(cityId, ((CityInfo) o).cityId));
    }

    @Override
    public CityInfo toBean(String jsonStr) {
        JSONObject json = str2Json(jsonStr);
        // optString without a default gives "" for an absent key, so every field read here ends up
        // non-null.
        cityId = json.optString("city_id");
        code = json.optString("country_code");
        lon = json.optString("longitude");
        lat = json.optString("latitude");
        country = json.optString("country");
        province = json.optString("province");
        city = json.optString("city");
        return this;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        // optPut skips null fields, so a record made by the location constructor is written
        // without "country".
        optPut(json, "city_id", this.cityId);
        optPut(json, "country_code", this.code);
        optPut(json, "longitude", this.lon);
        optPut(json, "latitude", this.lat);
        optPut(json, "country", this.country);
        optPut(json, "province", this.province);
        optPut(json, "city", this.city);
        return json.toString();
    }

    @Override
    public String toString() {
        return "CityInfo{" +
                "id='" + cityId +
                "', country='" + country +
                "', province='" + province +
                "', city='" + city +
                "', code='" + code +
                "', lon='" + lon +
                "', lat='" + lat + "'}";
    }
}
