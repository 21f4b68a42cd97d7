/*
 * Contract for filling a recycler view holder from a model at a position.
 */
package oms.mmc.app.almanac.home.common.listener;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

public interface CardBinder {

    void bind(RecyclerViewHolder recyclerBaseHolder, Object model, int posistion);
}
