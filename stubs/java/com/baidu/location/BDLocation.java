// Stands in for the Baidu location SDK's com.baidu.location.BDLocation (served by no registry): a
// position with its reverse-geocoded province, city, Baidu city code and street.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String cityCode;
    private final String street;

    public BDLocation(double latitude, double longitude, String province, String city, String cityCode, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getStreet() {
        return street;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + " " + province + " " + city + "(" + cityCode + ") " + street + "}";
    }
}
