/*
 * A normal discovery grid card whose "more" text view also opens the BaiShiTong screen through
 * ActivityLauncher.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;
import android.view.View;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.ActivityLauncher;

/**
 * 百事通，更多
 */
public class DiscoverBaiShiTongHolder extends DiscoverNormalHolder {

    public DiscoverBaiShiTongHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        // The parent bind fills the title and grid first. Here only the click handler is added,
        // and each bind replaces the previous one.
        super.bind(holder, data, position);
        holder.getView(R.id.alc_home_dc_baishitong_more_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openBaishiTong(getContext());
            }
        });
    }
}
