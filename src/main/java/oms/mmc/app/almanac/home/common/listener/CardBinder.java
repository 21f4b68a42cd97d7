package oms.mmc.app.almanac.home.common.listener;

import com.velviria.framework.recyclerview.holder.RecyclerBaseHolder;

public interface CardBinder {

    /**
     * Called on each bind with the holder's views, the item model and its position.
     */
    void bind(RecyclerBaseHolder recyclerBaseHolder, Object model, int posistion);
}
