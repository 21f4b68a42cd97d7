/*
 * Plain discovery card: isRedFlag is false, so no red marker is shown and the grid lists at most
 * eight entries.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

/**
 * 普通的discover item
 */
public class DiscoverNormalHolder extends DiscoverItemHolder {

    public DiscoverNormalHolder(Context context) {
        super(context);
    }

    @Override
    public boolean isRedFlag() {
        return false;
    }
}
