/*
 * Binds the banner at the top of the discovery list. It reads the discovery banner group from
 * UmengConfig, chosen by the isGmPackage result, and hands the group's items to AlcNewsView. A
 * tapped item goes to AppItem.openOrDownload.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;
import oms.mmc.app.almanac.module.bean.AppItem;
import oms.mmc.app.almanac.module.bean.ItemGroup;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.util.UmengConfig;
import oms.mmc.app.almanac.view.news.AlcNewsView;

/**
 * 顶部newsBanner
 */
public class DiscoverNewsHolder extends BaseCardHolder {
    private AlcNewsView newsView;

    public DiscoverNewsHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        super.bind(holder, data, position);
        newsView = (AlcNewsView) holder.getView(R.id.alc_home_dc_news_banner);
        // The banner group is read again on every bind, so a rebound card uses whatever the config
        // returns at that moment.
        ItemGroup discoverBanner = UmengConfig.getDiscoveryBanner(getContext(), PackageUtils.isGmPackage(getContext()));
        newsView.setData(discoverBanner.getItems(), 5);
        newsView.setBannerItemClick(new AlcNewsView.OnBannerItemClickListener() {
            @Override
            public void onBannerClick(AppItem item) {
                AppItem.openOrDownload(getContext(), "discoverbanner", item);

            }
        });

    }


}
