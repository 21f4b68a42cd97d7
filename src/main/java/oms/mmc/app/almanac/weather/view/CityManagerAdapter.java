/*
 * Backs the city management list, which holds ordered city rows with the default city at index 0
 * and a fixed "add" row kept last. getView inflates a new row each time. A row with no cached
 * current weather, or with the force flag set, starts a request, and bindCityItem fills the row
 * when the result arrives. Deleting a row, reordering with moveCity and picking a default with
 * setDefaultCity change cityItems in place and notify the registered CityListListener; reorders
 * and default changes also set the changed flag.
 */
package oms.mmc.app.almanac.weather.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.base.http.error.HttpError;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks.NowCallback;
import oms.mmc.app.almanac.weather.model.CityItem;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.model.WeatherNow;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;

public class CityManagerAdapter extends BaseAdapter {

    public interface CityListListener {

        /**
         * 城市已删除事件。
         *
         * @param cityInfo 已删除的城市
         */
        void onCityRemoved(CityInfo cityInfo);

        /**
         * 城市列表顺序已更改，包括拖动重排和设为默认城市。
         */
        void onCitiesChanged();
    }

    private Context context;
    /**
     * Index where a dragged row was dropped; getView hides the row at this index while moved is
     * set and showDragged is false.
     */
    private int dragEndPosition = -1;
    private boolean moved = false;
    private boolean showDragged = false;
    private ArrayList<CityItem> cityItems;
    /**
     * Sentinel row for adding a city, compared by identity in getView and kept at the end of
     * cityItems by setCities and addCity.
     */
    private CityItem addItem;
    private CityListListener listener;
    /**
     * Set by moveCity and setDefaultCity and read through hasChanged; deleting a row does not set
     * it.
     */
    private boolean changed;

    public CityManagerAdapter(Context context) {
        this.context = context;
        this.cityItems = new ArrayList<CityItem>();
        this.addItem = new CityItem();

        cityItems.add(addItem);
    }



    /**
     * Caches daliy on the item so later getView calls bind without a new request. position must be
     * the item's current index, because it picks the default styling and is captured by the click
     * handlers.
     */
    private void bindCityItem(View view, final int position, WeatherNow daliy) {
        view.findViewById(R.id.alc_weather_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.alc_weather_add_layout).setVisibility(View.GONE);
        TextView cityName = (TextView) view.findViewById(R.id.alc_weather_location_text);
        ImageView stateImage = (ImageView) view.findViewById(R.id.alc_weather_state_image);
        TextView tempreatureText = (TextView) view.findViewById(R.id.alc_weather_tem_text);
        TextView stateText = (TextView) view.findViewById(R.id.alc_weather_state_text);
        TextView setDefaultText = (TextView) view.findViewById(R.id.alc_weather_defualt_text);
        ImageView deleteImage = (ImageView) view.findViewById(R.id.alc_weather_delete_image);
        final CityItem item = cityItems.get(position);
        item.setDaliy(daliy);
        cityName.setText(item.getCityInfo().city.replace("市", ""));
        int weatherIcon = WeatherFormatter.getWeatherIconRes(context, item.getDaliy().code);
        // An icon id of 0 means the weather code has no matching icon, so a fallback icon is
        // shown.
        if (weatherIcon != 0) {
            stateImage.setImageResource(weatherIcon);
        } else {
            stateImage.setImageResource(R.drawable.alc_weather_code_99);
        }
        tempreatureText.setText(WeatherFormatter.formatTemperature(item.getDaliy().temperature));
        stateText.setText(item.getDaliy().text);

        // Only rows other than index 0 get the handler that makes them the default.
        if (position == 0) {
            cityName.setTextColor(context.getResources().getColor(R.color.alc_weather_color_yellow));
            setDefaultText.setText(context.getString(R.string.alc_city_default_on));
            setDefaultText.setTextColor(Color.WHITE);
            setDefaultText.setBackgroundResource(R.drawable.alc_weather_city_defualt_on);
        } else {
            cityName.setTextColor(context.getResources().getColor(R.color.alc_weather_color_black));
            setDefaultText.setText(context.getString(R.string.alc_city_default_off));
            setDefaultText.setTextColor(context.getResources().getColor(R.color.alc_weather_color_gray));
            setDefaultText.setBackgroundResource(R.drawable.alc_weather_city_defualt_off);
            setDefaultText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultCity(position);
                }
            });
        }
        if (item.isEdit()) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.GONE);
        }
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing, and the default row at 0 can never be
                // removed; position is the index captured when the row was bound.
                if (listener != null) {
                    if (position == 0) {
                        Toast.makeText(context, "不能移除默認城市", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cityItems.remove(position);
                    notifyDataSetChanged();
                    listener.onCityRemoved(item.getCityInfo());
                }
            }
        });
    }

    /**
     * 设为默认城市
     */
    public void setDefaultCity(int position) {
        // Swaps the rows at position and 0 by inserting and then removing. With [A, B, C] and
        // position 2: add C at 0 gives [C, A, B, C], removing index 1 gives [C, B, C], add A at 2
        // gives [C, B, A, C], and removing index 3 gives [C, B, A]. Position 0 keeps the order but
        // still marks the list changed.
        CityItem mPositionItem = (CityItem) getItem(position);
        CityItem mDefaultItem = (CityItem) getItem(0);
        cityItems.add(0, mPositionItem);
        cityItems.remove(0 + 1);
        cityItems.add(position, mDefaultItem);
        cityItems.remove(position + 1);
        notifyDataSetChanged();
        changed = true;
        if (listener != null) {
            listener.onCitiesChanged();
        }
    }

    /**
     * 拖动移动城市
     */
    public void moveCity(int startPostion, int endPosition) {
        // Inserts the item at its target first, then removes the old entry, whose index depends on
        // direction. With [A, B, C, D], moving 0 to 2: add A at 3 gives [A, B, C, A, D], and
        // removing 0 gives [B, C, A, D]. Moving 3 to 1: add D at 1 gives [A, D, B, C, D], and
        // removing 4 gives [A, D, B, C].
        dragEndPosition = endPosition;
        CityItem item = (CityItem) getItem(startPostion);
        Log.e("log", "startPostion ==== " + startPostion);
        Log.e("log", "endPosition ==== " + endPosition);
        if (startPostion < endPosition) {
            cityItems.add(endPosition + 1, item);
            cityItems.remove(startPostion);
        } else {
            cityItems.add(endPosition, item);
            cityItems.remove(startPostion + 1);
        }
        moved = true;
        notifyDataSetChanged();
        changed = true;
        if (listener != null) {
            listener.onCitiesChanged();
        }
    }

    public void setCities(ArrayList<CityItem> cities) {
        // Takes the add row out and appends it again so it stays last; the adapter is not notified
        // here.
        cityItems.remove(addItem);
        cityItems.addAll(cities);
        cityItems.add(addItem);
    }

    public void addCity(CityItem addCity) {
        cityItems.remove(addItem);
        cityItems.add(addCity);
        cityItems.add(addItem);
    }

    public void setListener(CityListListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        // Every row, the add row included, gets the flag; getView still hides the add row's delete
        // icon.
        for (int i = 0; i < cityItems.size(); i++) {
            cityItems.get(i).setIsEdit(editMode);
        }
        notifyDataSetChanged();
    }

    public boolean hasChanged() {
        return changed;
    }

    public List<CityInfo> getCityInfos() {
        List<CityInfo> cityInfos = new ArrayList<CityInfo>();
        for (int i = 0; i < cityItems.size(); i++) {
            // Rows without city info are skipped; each of the others is copied into a new CityInfo
            // holding only cityId and city.
            if (cityItems.get(i).getCityInfo() != null) {
                CityInfo cityInfo = new CityInfo();
                cityInfo.cityId = cityItems.get(i).getCityInfo().cityId;
                cityInfo.city = cityItems.get(i).getCityInfo().city;
                cityInfos.add(cityInfo);
            }
        }
        return cityInfos;
    }

    @Override
    public int getCount() {
        return cityItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cityItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever rows move.
        return position;
    }

    public void setShowDragged(boolean showDragged) {
        this.showDragged = showDragged;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // convertView is never reused, so each pending request writes to the view it was started
        // for.
        final View v = LayoutInflater.from(context).inflate(R.layout.alc_item_city_manager, null);
        final CityItem item = cityItems.get(position);
        if (item != addItem) {
            WeatherNow daliy = item.getDaliy();
            // Clears the force flag at once so the next getView uses the cache; until the result
            // arrives the row shows only the city name.
            if (daliy == null || item.isForce()) {
                item.setIsForce(false);
                String cityName = item.getCityInfo().city.replace("市", "");
                TextView cityText = (TextView) v.findViewById(R.id.alc_weather_location_text);
                cityText.setText(cityName);
                WeatherDataManager.getInstance(context).getWeatherNowData(cityName, WeatherUtils.DisplayTitles.titleFive, new NowCallback() {
                    // Errors are ignored, so the row keeps showing only its name.
                    @Override
                    public void onResult(HttpError e) {
                    }

                    @Override
                    public void onResult(NowResponse.NowResult data) {
                        // Rows may have moved or been removed while the request was pending.
                        int currentPosition = cityItems.indexOf(item);
                        if (data != null && currentPosition >= 0) {
                            bindCityItem(v, currentPosition, data.now);
                        }
                    }
                });
            } else {
                bindCityItem(v, position, daliy);
            }
        } else {
            v.findViewById(R.id.alc_weather_layout).setVisibility(View.GONE);
            v.findViewById(R.id.alc_weather_add_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.alc_weather_delete_image).setVisibility(View.GONE);
        }
        // During a drag, the row at the drop index is left invisible so that only the dragged copy
        // shows there.
        if (moved && position == dragEndPosition && !showDragged) {
            v.setVisibility(View.INVISIBLE);
        }
        return v;
    }

}
