/*
 * Outer restriction reply whose entries each carry a LimitResponse, so the plates sit at
 * results[i].restriction.limits[j].plates, one level deeper than in LimitResponse alone.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RestrictionResponse {

    @Expose
    @SerializedName("results")
    public List<RestrictionResult> results;

    public static class RestrictionResult {

        @Expose
        @SerializedName("restriction")
        public LimitResponse restriction;


    }
}
