/*
 * Binds one DiscoverItem as a titled card with a grid of its sub-entries. bind sets the title, may
 * show a red marker and attaches a new GridAdapter to the card's AlcGridView. Per entry, the
 * adapter inflates a text-only or an image-and-text cell and shows a hot or new badge from the
 * entry's flag. A tap on the cell opens the entry's url in AlcWebBrowserActivity. Subclasses
 * decide through isRedFlag whether the marker shows and whether the grid is capped at eight cells.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;
import com.velviria.util.StringResources;
import com.nostra13.universalimageloader.core.ImageLoader;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;
import oms.mmc.app.almanac.home.discovery.bean.DiscoverItem;
import oms.mmc.app.almanac.home.discovery.bean.DiscoverSubItem;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.view.AlcGridView;

/**
 * discovery models页面, grid item
 */

public abstract class DiscoverItemHolder extends BaseCardHolder {

    private DiscoverItem item;
    private AlcGridView gridView;

    public DiscoverItemHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        super.bind(holder, data, position);
        item = (DiscoverItem) data;
        TextView tvTitle = (TextView) holder.getView(R.id.alc_home_dc_item_title_tv);
        // Only holders whose isRedFlag is true show the marker text and switch the title to the
        // gray color.
        if (isRedFlag()) {
            TextView tv_red_flag = (TextView) holder.getView(R.id.alc_home_dc_item_red_flag_tv);
            tv_red_flag.setVisibility(View.VISIBLE);
            tvTitle.setTextColor(StringResources.getColor(R.color.alc_hl_color_gray_first));
        }
        tvTitle.setText(item.getGroup());
        gridView = (AlcGridView) holder.getView(R.id.alc_dc_baishitong_gridview);
        // Each bind gets a fresh adapter, so the grid shows the entries of the item just bound.
        GridAdapter adapter = new GridAdapter((DiscoverItem) data);
        gridView.setAdapter(adapter);
    }

    /**
     * Cached views of one grid cell, kept as the cell's tag; icon stays null for text-only cells.
     */
    static class ItemViewHolder {
        ImageView icon;
        TextView title;
        ImageView flag;
    }

    class GridAdapter extends BaseAdapter {
        private DiscoverItem item;

        public GridAdapter(DiscoverItem item) {
            this.item = item;
        }

        @Override
        public int getCount() {
            // Normal cards show at most eight entries and red cards show all of them: with 12
            // children a normal card returns 8 and a red card 12.
            int size = item.getChild().size();
            if (!isRedFlag()) {
                return size <= 8 ? size : 8;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return item.getChild().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The entry's own id is used as the row id.
            return item.getChild().get(position).id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View holderView = convertView;
            final DiscoverSubItem subItem = (DiscoverSubItem) getItem(position);
            ItemViewHolder holder = null;
            // The layout is picked by whether this entry has an image. A recycled view keeps the
            // layout it was first inflated with.
            if (holderView == null) {
                holder = new ItemViewHolder();
                if (TextUtils.isEmpty(subItem.img)) {
                    holderView = LayoutInflater.from(getContext()).inflate(R.layout.alc_home_discover_bst_text, null);
                    holder.title = (TextView) holderView.findViewById(R.id.alc_home_dc_item_name_tv);
                    holder.flag = (ImageView) holderView.findViewById(R.id.alc_home_dc_item_flag_img);
                } else {
                    holderView = LayoutInflater.from(getContext()).inflate(R.layout.alc_home_discover_bst_img_text, null);
                    holder.title = (TextView) holderView.findViewById(R.id.alc_home_dc_item_name_tv);
                    holder.flag = (ImageView) holderView.findViewById(R.id.alc_home_dc_item_flag_img);
                    holder.icon = (ImageView) holderView.findViewById(R.id.alc_home_dc_item_icon_img);
                }

                holderView.setTag(holder);
            } else {
                holder = (ItemViewHolder) holderView.getTag();
            }
            // Set on every call, so a recycled cell opens the url and title of the entry it now
            // shows.
            holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlcWebBrowserActivity.openWithExtra(getContext(), subItem.url, subItem.name);
                }
            });
            holder.title.setText(subItem.name);
            // Flag 0 clears the badge with a transparent drawable, 1 shows the hot icon and 2 the
            // new icon. For any other value the badge image is not set here.
            if (subItem.flag == 0) {
                holder.flag.setImageResource(R.drawable.transparent);
            } else if (subItem.flag == 1) {
                holder.flag.setImageResource(R.drawable.alc_cesuan_icon_hot);
            } else if (subItem.flag == 2) {
                holder.flag.setImageResource(R.drawable.alc_discovery_icon_new);
            } else if (subItem.flag == 3) {
            }

            // The image loads only when the entry has an image URL and the cell has an icon view,
            // that is, it was inflated from the image layout.
            if (!TextUtils.isEmpty(subItem.img) && holder.icon != null) {
                ImageLoader.getInstance().displayImage(subItem.img, holder.icon);
            }
            return holderView;
        }
    }

    /**
     * true shows the red marker, grays the title and lifts the eight-cell limit on the grid.
     */
    public abstract boolean isRedFlag();
}
