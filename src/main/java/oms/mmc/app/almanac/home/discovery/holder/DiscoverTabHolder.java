/*
 * Gives WebCardHolder this card's URL, AlmanacConfig.getBaseUrl plus a fixed path, and a fixed
 * event name. The more action calls onRetry instead of opening a new screen.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.home.common.holder.WebCardHolder;
import oms.mmc.app.almanac.util.AlmanacConfig;

/**
 * discovery的web页面
 */
public class DiscoverTabHolder extends WebCardHolder {

    public DiscoverTabHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        super.bind(holder, data, position);
    }

    @Override
    public void onMoreClick() {
        onRetry();
    }

    @Override
    public String getUrl() {
        return AlmanacConfig.getBaseUrl() + "/web/bianmin/index.html";
    }

    @Override
    public String getEventName() {
        return "发现";
    }
}
