/*
 * Base for home-screen cards: it gets the string cache of CardCache and acts as both click
 * listener and CardBinder, with bind and onClick doing nothing until subclasses override them.
 */
package oms.mmc.app.almanac.home.common.holder;

import android.content.Context;
import android.view.View;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.home.cache.CardCache;
import oms.mmc.app.almanac.home.common.listener.CardBinder;

public class BaseCardHolder extends CardCache implements View.OnClickListener, CardBinder {

    public BaseCardHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder recyclerBaseHolder, Object model, int posistion) {

    }

    @Override
    public void onClick(View v) {
    }
}
