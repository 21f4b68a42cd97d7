/*
 * Recycler adapter for discovery cards that hands each row's binding to the holder DiscoverFactory
 * caches for that item's ItemKey.
 */
package oms.mmc.app.almanac.home.discovery.adapter;

import android.content.Context;

import com.velviria.framework.recyclerview.adapter.BaseRecyclerAdapter;
import com.velviria.framework.recyclerview.adapter.OnItemClickListener;
import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.home.discovery.DiscoverFactory;
import oms.mmc.app.almanac.home.discovery.bean.DiscoverItem;
import oms.mmc.util.Logger;

public class DiscoverAdapter extends BaseRecyclerAdapter<DiscoverItem> {

	public DiscoverAdapter(Context context, OnItemClickListener<DiscoverItem> onItemClickListener) {
		super(context, onItemClickListener);
	}

	@Override
	public void convert(RecyclerViewHolder holder, int position, DiscoverItem t) {
		Logger.debug("DicoveryAdapter", "convertView :"+t.getItemKey().name());
		// The holder is looked up on every bind and given this row's view holder, item and
		// position; one factory holder serves every row with the same key.
		DiscoverFactory.getInstance().getHolder(context, t).bind(holder, t,position);
	}
}
