/*
 * Maps one festival entry to and from JSON. toBean copies each known key into the public fields,
 * using the opt* defaults when a key is absent, and parses the nested "extra" value through the
 * inner Extra class. toJson writes the same keys back out. Both the bean and Extra fill themselves
 * and return this, so toBean updates the object it is called on instead of building a new one.
 */
package oms.mmc.app.almanac.module.http.fest;

import oms.mmc.app.almanac.module.bean.IJsonable;
import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public class FestivalsBody implements IJsonable<FestivalsBody> {
    public int id;
    public int device_map_id;
    public int create_at;
    public int update_at;
    public String img; //note: 图集
    public String url; //note: 网页
    public String title;
    public String content;
    public String date_calendar;
    public String date_lunar;
    public Extra extra;

    /**
     * Mutates this object in place, so a second call overwrites every field with values from the
     * new JSON.
     */
    @Override
    public FestivalsBody toBean(String json) {
        JSONObject object = JsonUtils.parseJson(json);
        id = object.optInt("id");
        device_map_id = object.optInt("device_map_id");
        create_at = object.optInt("create_at");
        update_at = object.optInt("update_at");
        img = object.optString("img");
        url = object.optString("url");
        title = object.optString("title");
        content = object.optString("content");
        date_calendar = object.optString("date_calendar");
        date_lunar = object.optString("date_lunar");
        // The extra value is read as text and then parsed again by Extra.toBean.
        extra = new Extra().toBean(object.optString("extra"));
        return this;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        JsonUtils.putOpt(object, "id", id);
        JsonUtils.putOpt(object, "device_map_id", device_map_id);
        JsonUtils.putOpt(object, "create_at", create_at);
        JsonUtils.putOpt(object, "update_at", update_at);
        JsonUtils.putOpt(object, "img", img);
        JsonUtils.putOpt(object, "url", url);
        JsonUtils.putOpt(object, "title", title);
        JsonUtils.putOpt(object, "content", content);
        JsonUtils.putOpt(object, "date_calendar", date_calendar);
        JsonUtils.putOpt(object, "date_lunar", date_lunar);
        // extra must already be set, as toBean does, before toJson runs. Its JSON text is parsed
        // back into a JSONObject so "extra" comes out as a nested object, the same shape toBean
        // reads, rather than as a quoted string.
        JsonUtils.putOpt(object, "extra", JsonUtils.parseJson(extra.toJson()));
        return object.toString();
    }

    /**
     * Holds only the is_empty flag. Because the class is not static, each instance is created from
     * a FestivalsBody instance.
     */
    public class Extra implements IJsonable<Extra> {
        public boolean isEmpty;

        @Override
        public Extra toBean(String json) {
            JSONObject object = JsonUtils.parseJson(json);
            isEmpty = object.optBoolean("is_empty");
            return this;
        }

        @Override
        public String toJson() {
            JSONObject object = new JSONObject();
            JsonUtils.putOpt(object, "is_empty", isEmpty);
            return object.toString();
        }

        @Override
        public String toString() {
            return "Extra{" +
                    "isEmpty=" + isEmpty +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "FestivalsBody{" +
                "id=" + id +
                ", devicesMapId=" + device_map_id +
                "', title='" + title +
                '\'' + ", content='" + content +
                '\'' + ", date_calendar='" + date_calendar +
                '\'' + ", date_lunar='" + date_lunar +
                '\'' + ", create_at=" + create_at +
                ", update_at=" + update_at +
                ", img=" + img +
                ", url=" + url +
                ", extra=" + extra +
                '}';
    }
}
