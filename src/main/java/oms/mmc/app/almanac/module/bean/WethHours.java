/*
 * An hourly forecast entry. It reuses WethInfo's fields and parsing and adds setters, so the live
 * readings (current temperature, name, id) can be written into the current hour. It also narrows
 * toBean's return type to WethHours, so callers need no cast.
 */
package oms.mmc.app.almanac.module.bean;

import java.io.Serializable;

/**
 * One hour of the cached forecast ("twenty_four"); the shichen pages take it as an argument and
 * the current hour's entry gets the live readings.
 */
public class WethHours extends WethInfo implements Serializable {

    public void setTempCurrent(int tempCurrent) {
        this.tempCurrent = tempCurrent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public WethHours toBean(String jsonStr) {
        // The cast holds because WethInfo.toBean always returns this.
        return (WethHours) super.toBean(jsonStr);
    }
}
