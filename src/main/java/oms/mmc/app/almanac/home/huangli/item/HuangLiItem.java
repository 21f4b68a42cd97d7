/*
 * One card in the list: the layout to inflate, the day's data and the key that selects its binder.
 */
package oms.mmc.app.almanac.home.huangli.item;

import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.home.huangli.HuangLiItemFactory;

public class HuangLiItem {
    public int layoutId;
    public AlmanacData data;
    public HuangLiItemFactory.HuangLiItemKey key;

    public HuangLiItem(int layoutId, AlmanacData data, HuangLiItemFactory.HuangLiItemKey key) {
        this.layoutId = layoutId;
        this.data = data;
        this.key = key;
    }
}
