/*
 * Gson maps each exposed field to the JSON key of the same name; DiscoverItemHolder shows name,
 * flag and img in a grid cell and opens url when the cell is tapped.
 */
package oms.mmc.app.almanac.home.discovery.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DiscoverSubItem {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("flag")
    @Expose
    public int flag;

    @SerializedName("img")
    @Expose
    public String img;

    @SerializedName("url")
    @Expose
    public String url;

}
