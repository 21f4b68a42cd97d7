/*
 * Discovery card with the red marker: isRedFlag returns true, so DiscoverItemHolder shows the
 * marker, grays the title and lists every entry with no eight-cell cap.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

/**
 * 显示红色标记的discover item
 */
public class DiscoverRedHolder extends DiscoverItemHolder {

    public DiscoverRedHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        super.bind(holder, data, position);

    }

    @Override
    public boolean isRedFlag() {
        return true;
    }
}
