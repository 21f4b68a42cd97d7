/*
 * Adds only a constructor, so the grid is laid out and bound by DiscoverTopHolder.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

/**
 * The top grid of the discovery list (date selection, BaiShiTong, sign-in, TCM health, the top card).
 */
public class TopHolder extends DiscoverTopHolder {

    public TopHolder(Context context) {
        super(context);
    }
}
