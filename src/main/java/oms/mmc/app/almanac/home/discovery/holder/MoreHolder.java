/*
 * Binds the row through BaseCardHolder and then makes a tap anywhere on it open the BaiShiTong
 * screen.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;
import android.view.View;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * The "more" row at the end of the discovery list: opens the full BaiShiTong screen.
 */
public class MoreHolder extends BaseCardHolder {

    public MoreHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        super.bind(holder, data, position);
        // The holder is its own listener, so every tap on the row ends in onClick and opens the
        // screen with getContext().
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.openBaishiTong(getContext());
    }
}
