/*
 * Only a constructor; all drawing and binding belong to DiscoverNewsHolder.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

/**
 * The banner of promoted apps.
 */
public class BannerHolder extends DiscoverNewsHolder {

    public BannerHolder(Context context) {
        super(context);
    }
}
