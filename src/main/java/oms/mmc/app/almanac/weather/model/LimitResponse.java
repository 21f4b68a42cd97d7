/*
 * Traffic-restriction data: limits lists Limit entries, each with plate strings and a memo. This
 * whole object is what RestrictionCallback delivers and what RestrictionResponse nests under
 * restriction.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LimitResponse {

    @Expose
    @SerializedName("limits")
    public List<Limit> limits;

    // 具体限行信息
    public static class Limit {

        /**
         * An empty list and a missing key, which leaves this null, are different cases for
         * readers.
         */
        @Expose
        @SerializedName("plates")
        public List<String> plates;

        @Expose
        @SerializedName("memo")
        public String memo;


    }
}
