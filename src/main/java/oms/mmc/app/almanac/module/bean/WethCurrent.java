/*
 * Current-conditions view of WethInfo. It makes public the getters that suit current weather (id,
 * name, temperatures, wind, humidity, comfort, dress) and leaves the others protected. Parsing and
 * JSON writing come from WethInfo.
 */
package oms.mmc.app.almanac.module.bean;

public class WethCurrent extends WethInfo {

    @Override
    public String getId() {
        return super.getId();
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public int getTempCurrent() {
        return super.getTempCurrent();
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
    public String getWindSpeed() {
        return super.getWindSpeed();
    }

    @Override
    public String getWindDirec() {
        return super.getWindDirec();
    }

    @Override
    public String getHumidity() {
        return super.getHumidity();
    }

    @Override
    public String getComfort() {
        return super.getComfort();
    }

    @Override
    public String getDress() {
        return super.getDress();
    }

    @Override
    public WethCurrent toBean(String jsonStr) {
        // The cast holds because WethInfo.toBean returns this, which here is a WethCurrent.
        return (WethCurrent) super.toBean(jsonStr);
    }
}
