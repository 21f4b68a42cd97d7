/*
 * Binds subscription rows in a recycler view built on the velviria base adapter. Rows of view type
 * 1 act as a header whose click opens the recommendation screen. Every other row shows one
 * DingYueBean's title, description, subscriber count and picture. Clicking it opens that
 * subscription's schedule screen and logs the open.
 */
package oms.mmc.app.almanac.dingyue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.framework.recyclerview.adapter.BaseRecyclerAdapter;
import com.velviria.framework.recyclerview.adapter.OnItemClickListener;
import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;
import com.velviria.util.StringResources;
import com.nostra13.universalimageloader.core.ImageLoader;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;

public class DingYueAdapter extends BaseRecyclerAdapter<DingYueBean> {

    public DingYueAdapter(Context context, OnItemClickListener<DingYueBean> onItemClickListener) {
        super(context, onItemClickListener);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, final int position, final DingYueBean bean) {
        // Header rows get only a click handler; no bean data is bound to them.
        if (this.getItemViewType(position) == 1) {
            holder.setOnClickListener(R.id.alc_dy_item_top_ll, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openDingyueRecommend(context);
                }
            });
        } else {
            holder.setOnClickListener(R.id.alc_dy_item_ll, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean captured here is the one bound at this moment, so each row opens
                    // its own subscription.
                    ActivityLauncher.openRichengYueLi(context, bean);
                    EventLogger.logShareOpen(context, "订阅打开");
                }
            });
            // 为控件绑定数据
            TextView title = (TextView) holder.getView(R.id.alc_dy_item_title_tv);
            TextView content = (TextView) holder.getView(R.id.alc_dy_item_desc_tv);
            TextView yueduCount = (TextView) holder.getView(R.id.alc_dy_item_yuedu_count_tv);
            ImageView touxiang = (ImageView) holder.getView(R.id.alc_dy_item_touxiang_img);
            title.setText(bean.title);
            content.setText(bean.desc);
            // The count is formatted into the alc_dy_sub_count string, so a num of 12 fills its
            // placeholder with 12.
            yueduCount.setText(StringResources.getString(R.string.alc_dy_sub_count, new Object[]{bean.num}));
            // The picture is loaded only when a URL is present. With none, the image view is left
            // as it is.
            if (!TextUtils.isEmpty(bean.img)) {
                ImageLoader.getInstance().displayImage(bean.img, touxiang);
            }
        }
    }
}
