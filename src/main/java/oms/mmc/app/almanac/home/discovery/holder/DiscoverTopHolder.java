/*
 * Binds the grid of shortcut cards at the top of the discovery list. TopCardFactory.buildTopCards
 * builds the card list once, when the holder and its TopAdapter are created. Each bind attaches
 * that same adapter and a new click listener to the current GridView. A tap calls the card's
 * onClick with the isGmPackage result, and for a ZeriBean it also hides the tapped cell's flag
 * view. Each cell shows the card's icon, with a remote image for TopUmengBean cards, plus its
 * title and a flag badge.
 */
package oms.mmc.app.almanac.home.discovery.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.common.holder.BaseCardHolder;
import oms.mmc.app.almanac.home.discovery.bean.TopCardBean;
import oms.mmc.app.almanac.home.discovery.data.TopCardFactory;
import oms.mmc.app.almanac.ui.discovery.bean.topcard.TopUmengBean;
import oms.mmc.app.almanac.ui.discovery.bean.topcard.ZeriBean;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.util.Logger;

/**
 * 顶部gridview
 */
public class DiscoverTopHolder extends BaseCardHolder {

    private GridView gridView;
    /**
     * Field initializers run right after super(context) returns, so TopAdapter calls getContext to
     * build its list only after the base constructor has finished.
     */
    private TopAdapter topAdapter = new TopAdapter();

    public DiscoverTopHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(RecyclerViewHolder holder, Object data, int position) {
        super.bind(holder, data, position);

        gridView = (GridView) holder.getView(R.id.alc_dc_top_gridview);
        gridView.setAdapter(topAdapter);
        // The listener reads from the same topAdapter the grid shows, so the clicked position
        // indexes straight into its list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopCardBean item = (TopCardBean) topAdapter.getItem(position);
                item.onClick(getContext(), PackageUtils.isGmPackage(getContext()));
                // Only ZeriBean cards hide the flag view of the tapped cell right away.
                if (item instanceof ZeriBean) {
                    View flag = view.findViewById(R.id.alc_card_top_flag);
                    flag.setVisibility(View.GONE);
                }
                Logger.debug("onItemClick:" + item.getTitle());
            }
        });
    }

    static class TopViewHolder {
        ImageView icon;
        ImageView flag;
        TextView title;
    }

    class TopAdapter extends BaseAdapter {
        /**
         * Built once per adapter; the isGmPackage result is passed to the factory along with the
         * context.
         */
        private ArrayList<TopCardBean> list = TopCardFactory.buildTopCards(getContext(), PackageUtils.isGmPackage(getContext()));

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The bean's hashCode is used as the row id.
            return list.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopCardBean data = list.get(position);

            TopViewHolder holder;
            // A cell is inflated once and its views cached in the tag; recycled cells reuse that
            // holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.alc_home_discover_top_gridview_item, null);
                holder = new TopViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.alc_dc_icon);
                holder.title = (TextView) convertView.findViewById(R.id.alc_dc_title);
                holder.flag = (ImageView) convertView.findViewById(R.id.alc_card_top_flag);
                convertView.setTag(holder);
            } else {
                holder = (TopViewHolder) convertView.getTag();
            }
            // A bean's own drawable comes first. A TopUmengBean without one shows the default
            // icon, then loads its path image over it when path is set.
            if (data.getIcon() != null) {
                holder.icon.setImageDrawable(data.getIcon());
            } else if (data instanceof TopUmengBean) {
                holder.icon.setImageResource(R.drawable.alc_discover_default_icon);
                final TopUmengBean topUmengBean = (TopUmengBean) data;
                if (topUmengBean.path != null)
                    ImageLoader.getInstance().displayImage(topUmengBean.path, holder.icon);
            }
            holder.title.setText(data.getTitle());
            // Visible only while the bean's flag is true, so after setFlag(false) the next getView
            // for that cell hides it.
            holder.flag.setVisibility(data.isFlag() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
