/*
 * Holds one news entry that Gson fills from the JSON keys title, url and img; @Expose marks each
 * field for a Gson built to skip unexposed fields, and the getters only read the values back.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One news entry of the news feed (DataResponse's "data" list), shown by ThirdApiCard.
 */
public class DataEntry {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("url")
    private String url;
    /**
     * The JSON key is img, not the field name, so this annotation must change if the feed renames
     * that key.
     */
    @Expose
    @SerializedName("img")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
