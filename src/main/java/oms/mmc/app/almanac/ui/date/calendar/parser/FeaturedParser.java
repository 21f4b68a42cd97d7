/*
 * Turns a JSON array of featured entries into SettingItems, then moves items flagged as big images
 * to the fixed slots 0, 4, 8, 12 and 16, in flag order.
 */
package oms.mmc.app.almanac.ui.date.calendar.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import oms.mmc.app.almanac.ui.date.calendar.bean.SettingItem;
import oms.mmc.util.Logger;

/**
 * 精选数据解析
 */
public class FeaturedParser {
    
    /**
     * 精选数据解析
     */
    public static List<SettingItem> parse(String result) {
        List<SettingItem> items = new ArrayList<SettingItem>();
        List<SettingItem> bigImgItems = new ArrayList<SettingItem>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                SettingItem item = new SettingItem();
                JSONObject object = array.getJSONObject(i);
                // Keys land in reused SettingItem fields: detail as value, img as label, url as
                // note, isBigImg as the checked flag.
                item.setValue(object.optString("detail"));
                item.setTitle(object.optString("title"));
                item.setLabel(object.optString("img"));
                item.setNote(object.optString("url"));
                item.setChecked(object.optBoolean("isBigImg"));
                items.add(item);
                if (item.isChecked()) {
                    Logger.log("XiaoShouData", "pos:" + i + " tilte:" + item.getTitle());
                    bigImgItems.add(item);
                }
            }
            // move big-image items to fixed positions
            int[] positions = {0, 4, 8, 12, 16};
            // The p-th flagged item moves to positions[p], only while that slot is inside the
            // list; flags past the fifth stay put. For A,B,C,D,E,F with B and F flagged: B goes to
            // 0 giving B,A,C,D,E,F, then F goes to 4 giving B,A,C,D,F,E.
            for (int p = 0; p < positions.length; p++) {
                if (p < bigImgItems.size()) {
                    SettingItem bigItem = bigImgItems.get(p);
                    int indexOf = items.indexOf(bigItem);
                    int pos = positions[p];
                    if (pos < items.size()) {
                        items.add(pos, items.remove(indexOf));
                    }
                }
            }
        } catch (Exception e) {
            // On a parse error the items read so far come back, possibly not yet reordered.
            e.printStackTrace();
        }
        return items;
    }

}
