/*
 * Gson model for a JSON response whose data key holds the DataEntry list; getData returns null
 * when that key is absent.
 */
package oms.mmc.app.almanac.ui.date.calendar.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import oms.mmc.app.almanac.ui.date.calendar.bean.DataEntry;

public class DataResponse {

    @Expose
    @SerializedName("data")
    private List<DataEntry> data;
    
    public List<DataEntry> getData() {
        return data;
    }

}
