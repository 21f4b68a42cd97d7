/*
 * Turns the body of a festival list reply into FestivalsBody items and returns itself, so
 * BaseRestData.toBean hands back this same object.
 */
package oms.mmc.app.almanac.module.http.fest;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.module.http.BaseRestData;
import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FestivalsDetails extends BaseRestData<FestivalsDetails> {
    public List<FestivalsBody> lists =new ArrayList<>();
    @Override
    protected FestivalsDetails parseJson(String json) {
        // Clearing first keeps a reused instance from mixing entries from two replies.
        lists.clear();
        if (!TextUtils.isEmpty(json)) {
            JSONObject bodyJSON = JsonUtils.parseJson(json);
            JSONArray array = bodyJSON.optJSONArray("lists");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Each array element is turned back into text and parsed by a new FestivalsBody.
                lists.add(new FestivalsBody().toBean(object.toString()));
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "FestivalsDetails{" +
                "lists=" + lists +
                '}';
    }
}
