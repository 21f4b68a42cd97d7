/*
 * Gson response wrapper exposing the subscription item list parsed from the JSON data key, null
 * when the key is absent.
 */
package oms.mmc.app.almanac.dingyue.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DingYueListResponse {
    @SerializedName("data")
    @Expose
    private List<DingYueBean> data;

    public List<DingYueBean> getData() {
        return data;
    }
}
