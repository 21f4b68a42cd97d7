/*
 * Holds an index and haul string pair and converts it to and from a flat JSON object with those
 * two keys, through the base class's str2Json and JsonUtils.putOpt.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

import oms.mmc.app.almanac.module.bean.AbsJsonable;
import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public class YunshiBaseItem extends AbsJsonable<YunshiBaseItem> {
    public String index;
    public String haul;

    @Override
    public YunshiBaseItem toBean(String json) {
        // Keys missing from the JSON come back as empty strings from optString; the same instance
        // is returned so calls can chain.
        JSONObject jsonStr = str2Json(json);
        this.index = jsonStr.optString("index");
        this.haul = jsonStr.optString("haul");
        return this;
    }

    @Override
    public String toJson() {
        String jsonStr = null;
        if (this != null) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "index", index);
            JsonUtils.putOpt(json, "haul", haul);
            jsonStr = json.toString();
        }
        return jsonStr;
    }

    @Override
    public String toString() {
        return "YunshiBaseItem{" +
                "index='" + index + '\'' +
                ", haul='" + haul + '\'' +
                '}';
    }
}
