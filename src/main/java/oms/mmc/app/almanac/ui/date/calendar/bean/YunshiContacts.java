/*
 * Holds a contact's name, sex flag, birth as a long and islunar flag, and converts them to and
 * from a flat JSON object with the same four keys.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

import android.text.TextUtils;

import oms.mmc.app.almanac.module.bean.AbsJsonable;
import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public class YunshiContacts extends AbsJsonable<YunshiContacts> {
    public String name;
    public boolean sex;
    public long birth;
    public boolean islunar;

    @Override
    public YunshiContacts toBean(String json) {
        // Null or empty input returns null and leaves the fields untouched; otherwise the fields
        // are overwritten and this instance is returned.
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonStr = str2Json(json);
            name = jsonStr.optString("name");
            // Absent flags read as false and an absent birth as 0, the defaults of the opt
            // getters.
            sex = jsonStr.optBoolean("sex");
            birth = jsonStr.optLong("birth");
            islunar = jsonStr.optBoolean("islunar");
            return this;
        }
        return null;
    }

    @Override
    public String toJson() {
        String jsonStr = null;
        if (this != null) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "name", name);
            // The primitive fields are boxed before being handed to JsonUtils.putOpt.
            JsonUtils.putOpt(json, "sex", Boolean.valueOf(sex));
            JsonUtils.putOpt(json, "birth", Long.valueOf(birth));
            JsonUtils.putOpt(json, "islunar", Boolean.valueOf(islunar));
            jsonStr = json.toString();
        }
        return jsonStr;
    }

    @Override
    public String toString() {
        return "YunshiContacts{" +
                "name='" + name + '\'' +
                ", sex=" + sex +
                ", birth=" + birth +
                ", islunar=" + islunar +
                '}';
    }
}
