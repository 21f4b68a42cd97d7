/*
 * A web-backed card that supplies its page address and event name to WebCardHolder and reloads the
 * page when "more" is clicked.
 */
package oms.mmc.app.almanac.home.huangli.view;

import android.content.Context;
import android.view.View;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.home.common.holder.WebCardHolder;

public class CeSuanItemView extends WebCardHolder implements View.OnClickListener {

    public CeSuanItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        super.bind(holder, data, position);
    }

    @Override
    public void onMoreClick() {
        // "More" reuses the retry path to reload the page.
        onRetry();
    }

    @Override
    public String getUrl() {
        return " http://almanac.example/wapbundle/bianmin/cesuan.html";
    }

    @Override
    public String getEventName() {
        return "黄历";
    }
}
