package oms.mmc.app.almanac.home.huangli.view;

import android.content.Context;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;
import oms.mmc.app.almanac.home.common.holder.StateController;

/**
 * Puts a loading state on the card's loading area. The StateController is made on the first bind
 * only, so later binds reuse it and do not show loading again.
 */
public class LoadingItemView extends BaseCardHolder {

    private StateController loadingHolder;

    public LoadingItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        super.bind(holder, data, position);
        if(loadingHolder == null) {
            // Wraps the view from the first holder bound; because the factory caches one binder
            // per key, later holders are not wrapped.
            loadingHolder = new StateController(holder.getView(R.id.alc_item_loading_ll));
            loadingHolder.showLoading();
        }
    }
}
