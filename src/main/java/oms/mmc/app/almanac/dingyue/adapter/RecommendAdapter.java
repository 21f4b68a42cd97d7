/*
 * Binds each DingYueBean of a channel list to one row view, either as a placeholder tip or as a
 * clickable channel card with title, description, subscriber count and avatar. The type given at
 * construction only decides which event label a click logs before the channel screen is opened
 * through ActivityLauncher.
 */
package oms.mmc.app.almanac.dingyue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.framework.recyclerview.adapter.BaseRecyclerAdapter;
import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;
import com.velviria.util.StringResources;
import com.nostra13.universalimageloader.core.ImageLoader;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

/**
 * 订阅频道首页Adapter
 */
public class RecommendAdapter extends BaseRecyclerAdapter<DingYueBean> {
    /**
     * Chosen list tab. The values 0, 1 and 2 each map to a different event label in the click
     * handler. Any other value logs nothing, but the click still opens the channel.
     */
    private int type;

    public RecommendAdapter(Context context, int type) {
        super(context, R.layout.alc_dy_main_list_item);
        this.type = type;
    }

    /**
     * Called for each bound position. A bean with state 1 is drawn as the no-data tip row: the
     * avatar and the right-hand text block are hidden, and no click handler is attached.
     */
    @Override
    public void convert(RecyclerViewHolder holder, int position, final DingYueBean item) {
        final TextView title = (TextView) holder.getView(R.id.alc_dy_item_title_tv);
        final TextView desc = (TextView) holder.getView(R.id.alc_dy_item_desc_tv);
        final TextView yuedu_count = (TextView) holder.getView(R.id.alc_dy_item_yuedu_count_tv);
        final ImageView touxiang = (ImageView) holder.getView(R.id.alc_dy_item_touxiang_img);
        LinearLayout right_ll = (LinearLayout) holder.getView(R.id.alc_dy_item_right_ll);
        final TextView tip_tv = (TextView) holder.getView(R.id.alc_dy_item_nodata_tip_tv);

        boolean isEmpty = item.state == 1;
        Logger.log("TuiJianAdapter", "pos:" + position + " title:" + item.title);
        tip_tv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        touxiang.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        right_ll.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if (!isEmpty) {
            title.setText(item.title);
            desc.setText(item.desc);
            // The count is formatted into the alc_dy_sub_count string resource, with item.num as
            // its only argument.
            yuedu_count.setText(StringResources.getString(R.string.alc_dy_sub_count, new Object[]{item.num}));
            // A null or empty img skips the loader call and leaves the ImageView unchanged.
            if (!TextUtils.isEmpty(item.img)) {
                ImageLoader.getInstance().displayImage(item.img, touxiang);
            }

            holder.setOnClickListener(R.id.alc_dy_item_ll, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logged label depends only on the tab type, not on the clicked item.
                    if (type == 0) {
                        EventLogger.logShareFrom(context, "推荐");
                    } else if (type == 1) {
                        EventLogger.logShareFrom(context, "热门");
                    } else if (type == 2) {
                        EventLogger.logShareFrom(context, "最新");
                    }
                    // Runs after the event is logged, and passes the whole bean to the channel
                    // screen.
                    ActivityLauncher.openRichengYueLi(context, item);
                }
            });
        }
    }
}
