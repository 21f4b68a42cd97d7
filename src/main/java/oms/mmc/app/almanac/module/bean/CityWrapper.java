/*
 * Parses a server reply of the form {status, body:{lists:[...]}} into a list of CityInfo, and only
 * status 200 fills the list. Writing back is not supported: toJson returns null.
 */
package oms.mmc.app.almanac.module.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityWrapper extends AbsJsonable<CityWrapper> {
    public List<CityInfo> list;

    @Override
    public CityWrapper toBean(String jsonStr) {
        JSONObject json = str2Json(jsonStr);
        int status = json.optInt("status");
        // For any other status, or a missing body or lists, list stays null, so callers must
        // null-check it. An empty "lists" array gives an empty list.
        if (200 == status) {
            JSONObject body = json.optJSONObject("body");
            if (null == body) {
                return this;
            }
            JSONArray listArr = body.optJSONArray("lists");
            if (null == listArr) {
                return this;
            }
            list = new ArrayList<>();
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject tmp = listArr.optJSONObject(i);
                list.add(new CityInfo().toBean(tmp.toString()));
            }
        }
        return this;
    }

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public String toString() {
        return "CityWrapper{" +
                "list=" + list +
                '}';
    }
}
