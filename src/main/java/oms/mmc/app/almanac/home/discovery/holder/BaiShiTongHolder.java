/*
 * Adds only a constructor, so layout and binding come entirely from DiscoverNormalHolder.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

/**
 * A group of web services in the discovery list; at most eight entries.
 */
public class BaiShiTongHolder extends DiscoverNormalHolder {

    public BaiShiTongHolder(Context context) {
        super(context);
    }
}
