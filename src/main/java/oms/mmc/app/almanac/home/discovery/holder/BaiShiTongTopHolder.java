/*
 * Adds only a constructor, so layout and binding come entirely from DiscoverRedHolder.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

/**
 * A group on the full BaiShiTong screen: every entry, with the red marker.
 */
public class BaiShiTongTopHolder extends DiscoverRedHolder {

    public BaiShiTongTopHolder(Context context) {
        super(context);
    }
}
