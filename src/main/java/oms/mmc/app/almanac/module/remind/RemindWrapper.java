/*
 * Holds the reminder list and converts it to and from JSON of the form
 * {"list":[{time,id,l_time,r_type}]}, which is the string RemindCache stores. toBean appends the
 * parsed beans to the current list rather than replacing it, so it is meant to be called on a
 * fresh wrapper.
 */
package oms.mmc.app.almanac.module.remind;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.module.bean.IJsonable;
import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindWrapper implements CommonData, IJsonable<RemindWrapper> {

    public List<RemindBean> list = new ArrayList<RemindBean>();

    /**
     * True only for a non-null, non-empty list.
     */
    public boolean isValid() {
        return !(list == null || list.size() == 0);
    }

    @Override
    public RemindWrapper toBean(String json) {
        // Empty or null input leaves the list unchanged and returns this wrapper.
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseJson(json);
            JSONArray array = jsonObject.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                RemindBean bean = new RemindBean();
                bean.time = object.optLong("time", 0);
                bean.id = object.optString("id");
                bean.lastRemindTime = object.optLong("l_time");
                // r_type is read as an int, 0 when absent, and mapped back through
                // RepeatType.valueOf.
                bean.repeatType = YueLiEnum.RepeatType.valueOf(object.optInt("r_type", 0));
                list.add(bean);
            }
        }
        return this;
    }

    @Override
    public String toJson() {
        String json = "";
        // An empty list yields "" rather than an empty JSON object, so a reader sees it as nothing
        // stored.
        if (list.size() != 0) {
            JSONArray array = new JSONArray();
            for (RemindBean remindBean : list) {
                JSONObject object = new JSONObject();
                JsonUtils.putOpt(object, "time", remindBean.time);
                JsonUtils.putOpt(object, "id", remindBean.id);
                JsonUtils.putOpt(object, "l_time", remindBean.lastRemindTime);
                // Stores the enum's ordinal under r_type, the same int that toBean reads back.
                JsonUtils.putOpt(object, "r_type", remindBean.repeatType.ordinal());
                array.put(object);
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putOpt(jsonObject, "list", array);
            json = jsonObject.toString();
        }
        return json;
    }

    @Override
    public String toString() {
        return "RemindWrapper{" +
                "list=" + list +
                '}';
    }
}
