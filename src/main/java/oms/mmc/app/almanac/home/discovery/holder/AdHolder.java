/*
 * Only passes the context to BaseCardHolder and adds no binding, so the row shows whatever
 * BaseCardHolder draws.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;

import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;

/**
 * The ad row (non-Google builds only); this build shows no ads, so the row stays empty.
 */
public class AdHolder extends BaseCardHolder {

    public AdHolder(Context context) {
        super(context);
    }
}
