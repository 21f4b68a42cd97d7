/*
 * Feeds a list of life-guide rows, each made of a title from a string array, an icon from a fixed
 * table and content from the given detail items. The title array decides the row count. The icon
 * table and the item list are indexed by the same position.
 */
package oms.mmc.app.almanac.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.util.StringResources;

import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.weather.model.WeatherDetailItem;

public class LifeGuideAdapter extends BaseAdapter {
    private String[] titles;
    private Context context;
    /**
     * Six icons, matched to titles by position; the title array must not be longer, or getIcon and
     * getView go out of range.
     */
    private int[] iconIds = {R.drawable.alc_weather_yifu, R.drawable.alc_weather_xiche,
                             R.drawable.alc_weather_ziwaixian, R.drawable.alc_weather_ganmao,
                             R.drawable.alc_weather_yundong, R.drawable.alc_weather_lvyou};

    /**
     * Indexed by row position, so it must hold at least as many entries as there are titles.
     */
    private List<WeatherDetailItem> items;

    public LifeGuideAdapter(Context context, List<WeatherDetailItem> items){
        this.context = context;
        titles = StringResources.getStringArray(R.array.alc_weather_life_big_tile);
        this.items = items;
    }

    public int getIcon(int position){
        return iconIds[position];
    }

    public String getTitle(int position){
        return titles[position];
    }

    public String getSummary(int position){
        return items.get(position).getSummary();
    }

    @Override
    public int getCount(){
        // Row count comes from the titles alone, not from items.
        return titles.length;
    }

    @Override
    public Object getItem(int position){
        return titles[position];
    }

    @Override
    public long getItemId(int position){
        // Every row reports id 0.
        return 0;
    }

    /**
     * Holds only the row root; the three child views are looked up again on each bind.
     */
    class ViewHolder {
        View itemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null){
            ViewHolder viewHolder = new ViewHolder();
            // Inflated without a parent, so the row's own layout parameters are not applied.
            viewHolder.itemView = LayoutInflater.from(context).inflate(R.layout.alc_item_weather_guide, null);
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        ((TextView) viewHolder.itemView.findViewById(R.id.alc_weather_life_title_tv)).setText(titles[position]);

        ((ImageView) viewHolder.itemView.findViewById(R.id.alc_weather_life_icon_img)).setImageResource(iconIds[position]);
        ((TextView) viewHolder.itemView.findViewById(R.id.alc_weather_life_content_tv)).setText(items.get(position).getContent());
        return convertView;
    }

}
