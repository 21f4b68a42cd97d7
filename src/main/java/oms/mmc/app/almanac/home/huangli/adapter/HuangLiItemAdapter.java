/*
 * Binds each list row by fetching the card binder for the item's key and passing it the holder,
 * the day's data and the position.
 */
package oms.mmc.app.almanac.home.huangli.adapter;

import android.content.Context;

import com.velviria.framework.recyclerview.adapter.BaseRecyclerAdapter;
import com.velviria.framework.recyclerview.adapter.ItemViewProvider;
import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.home.huangli.HuangLiItemFactory;
import oms.mmc.app.almanac.home.huangli.item.HuangLiItem;

public class HuangLiItemAdapter extends BaseRecyclerAdapter<HuangLiItem> {

    /**
     * A separate factory instance, so its binders survive clearing the cache of the shared
     * getInstance factory.
     */
    private HuangLiItemFactory itemFactory = new HuangLiItemFactory();

    public HuangLiItemAdapter(Context context, ItemViewProvider<HuangLiItem> viewBinder) {
        super(context, viewBinder);
    }

    @Override
    public void convertItem(RecyclerViewHolder holder, int position, HuangLiItem itemData) {
        // One binder serves every row with the same key, so its state is shared among those rows.
        itemFactory.getOrCreateItem(context, itemData.key).bind(holder, itemData.data, position);
    }
}
