/*
 * Life-index advice for one place, read from six keys, flu, car_washing, uv, dressing, travel and
 * sport, each into its own nested class. The nested classes hold the same brief and details
 * strings, but they are separate types, so one method cannot take them through a shared parameter
 * type. SuggestionCallback delivers one Suggestion, and SuggestionResponse nests one per result.
 */
package oms.mmc.app.almanac.weather.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Suggestion {

    /**
     * Any index the reply omits leaves its field null, so check each field before reading brief or
     * details.
     */
    @Expose
    @SerializedName("flu")
    public FluSuggestion flu;

    /**
     * The JSON key car_washing maps to the camel-case field carWashing: renaming the field is
     * harmless, but changing the annotation stops the key from being read.
     */
    @Expose
    @SerializedName("car_washing")
    public CarWashingSuggestion carWashing;

    @Expose
    @SerializedName("uv")
    public UvSuggestion uv;

    @Expose
    @SerializedName("dressing")
    public DressingSuggestion dressing;

    @Expose
    @SerializedName("travel")
    public TravelSuggestion travel;

    @Expose
    @SerializedName("sport")
    public SportSuggestion sport;


    // 感冒指数
    public static class FluSuggestion {

        /**
         * Both brief and details are plain strings, and either stays null when the reply omits
         * that key; this holds in every nested class below.
         */
        @Expose
        @SerializedName("brief")
        public String brief;

        @Expose
        @SerializedName("details")
        public String details;
    }

    // 洗车指数
    public static class CarWashingSuggestion {

        @Expose
        @SerializedName("brief")
        public String brief;

        @Expose
        @SerializedName("details")
        public String details;
    }

    // 紫外线指数
    public static class UvSuggestion {

        @Expose
        @SerializedName("brief")
        public String brief;

        @Expose
        @SerializedName("details")
        public String details;
    }

    // 穿衣指数
    public static class DressingSuggestion {
        @Expose
        @SerializedName("brief")
        public String brief;

        @Expose
        @SerializedName("details")
        public String details;
    }

    // 旅行指数
    public static class TravelSuggestion {
        @Expose
        @SerializedName("brief")
        public String brief;

        @Expose
        @SerializedName("details")
        public String details;
    }

    // 运动指数
    public static class SportSuggestion {

        @Expose
        @SerializedName("brief")
        public String brief;

        @Expose
        @SerializedName("details")
        public String details;

    }
}
