/*
 * Full-screen city search dialog. Every non-empty change of the query text calls searchCity, which
 * asks WeatherDataManager for matching cities. On a non-empty reply it converts each City to a
 * CityInfo and replaces the list adapter's items. Rows show a city's path, or its name when the
 * path is empty, and carry the CityInfo as their view tag. The back image dismisses the dialog,
 * and item clicks go to the listener the owner passes to setOnItemClickListener.
 */
package oms.mmc.app.almanac.weather.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.adapter.EmptyItemViewFactory;
import oms.mmc.app.adapter.ListAdapter;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.model.City;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks.CityListCallback;

public class CitySearchDialog extends Dialog {
    /**
     * Assigned at the end of the constructor; searchCity reads it only after the user types, while
     * createView uses its own parameter instead.
     */
    Context context;
    ImageView backImage;
    SearchView searchView;
    View rootView;
    ListView cityList;
    private ListAdapter<CityInfo> adapter;
    public CitySearchDialog(Context context){
        super(context,R.style.WeatherSearchDialog);
        setContentView(createView(context));
        // Sizes the window to the whole display in pixels, so a 1080 by 1920 screen yields a 1080
        // by 1920 dialog.
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp =dialogWindow.getAttributes();
        int w = display.widthPixels;
        int h = display.heightPixels;
        //设置宽高
        lp.height=h;
        lp.width=w;
        dialogWindow.setAttributes(lp);
        this.context = context;
    }
    private View createView(Context context){
        rootView = View.inflate(context,R.layout.alc_dialog_weather_search,null);
        backImage = (ImageView) rootView.findViewById(R.id.backImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setQueryHint(context.getString(R.string.alc_city_hint_search));
        // Expands the search field at once so the user can type without first tapping the search
        // icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Returning false leaves submit to SearchView's default handling; searches run on
                // text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Clearing the text sends no request, so the list keeps the last results.
                if(!TextUtils.isEmpty(text)){
                    searchCity(text);
                }
                return false;
            }
        });
        cityList = (ListView) rootView.findViewById(R.id.alc_city_choice_list);
        adapter = new ListAdapter<CityInfo>(getLayoutInflater(),new CityListAdapter());
        cityList.setAdapter(adapter);
        return rootView;
    }
    private void searchCity(String keyword){
        WeatherDataManager.getInstance(context).searchCity(keyword, new CityListCallback() {
            @Override
            public void onCityList(List<City> cityList) {
                // A null or empty reply, like any error below, leaves the current rows untouched;
                // a non-empty reply replaces them rather than appending.
                if(cityList!=null&&cityList.size()>0){
                    List<CityInfo> list = new ArrayList<CityInfo>();
                    for(City city:cityList){
                        list.add(CityInfo.searchToCity(city));
                    }
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onError(HttpError error) {

            }
        });
    }
    /**
     * The listener's view argument carries the row's CityInfo as its tag, set in bindView; this
     * works any time after construction because createView has already found cityList.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        cityList.setOnItemClickListener(onItemClickListener);
    }
    private class CityListAdapter extends EmptyItemViewFactory<CityInfo> {

        @Override
        public View createView(LayoutInflater inflater, int position, CityInfo item) {
            View contentView = inflater.inflate(R.layout.alc_setting_list_item, null);
            return contentView;
        }

        @Override
        public void bindView(View v, int position, CityInfo data) {
            super.bindView(v, position, data);
            v.setTag(data);
            TextView tv = ((TextView) v.findViewById(R.id.list_item_select_textview));

            StringBuilder cb = new StringBuilder();
            // The path is preferred over the bare city name; if both are empty the row shows empty
            // text.
            if (!TextUtils.isEmpty(data.path)) {
                cb.append(data.path);
            }else if (!TextUtils.isEmpty(data.city)) {
                cb.append(data.city);
            }
            tv.setText(cb);
        }
    }
}
