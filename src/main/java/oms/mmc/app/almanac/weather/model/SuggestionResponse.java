/*
 * Suggestion reply: results lists SuggestionResult entries, each holding one Suggestion, the type
 * onSuggestionLoaded takes.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SuggestionResponse {


    @Expose
    @SerializedName("results")
    public List<SuggestionResult> results;

    public static class SuggestionResult {
        @Expose
        @SerializedName("suggestion")
        public Suggestion suggestion;
    }
}
