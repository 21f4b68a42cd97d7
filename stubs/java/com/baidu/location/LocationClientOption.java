// Stands in for the Baidu location SDK's com.baidu.location.LocationClientOption (served by no
// registry): the request options, kept but not acted on (the stand-in's fix comes from a setting).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType;
    private int scanSpan;
    private boolean openGps;
    private int timeOut;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
