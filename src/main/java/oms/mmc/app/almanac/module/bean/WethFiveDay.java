/*
 * Five-day forecast entry over WethInfo that makes public only the id, name, min/max temperature,
 * day and timestamp getters.
 */
package oms.mmc.app.almanac.module.bean;

public class WethFiveDay extends WethInfo {

    @Override
    public String getId() {
        return super.getId();
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public int getTempMax() {
        return super.getTempMax();
    }

    @Override
    public int getTempMin() {
        return super.getTempMin();
    }

    @Override
    public String getDay() {
        return super.getDay();
    }

    @Override
    public long getTimestamp() {
        return super.getTimestamp();
    }

    @Override
    public WethFiveDay toBean(String jsonStr) {
        // The cast holds because WethInfo.toBean returns this instance.
        return (WethFiveDay) super.toBean(jsonStr);
    }
}
