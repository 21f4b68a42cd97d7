/*
 * Activity where the user picks a city and hands it back as a result. Hot cities from a string
 * array fill a grid whose first cell triggers location lookup; hot and located cities are resolved
 * by name through WeatherDataManager.searchCity, which returns the first match, while rows of the
 * city list and of the search dialog carry a ready CityInfo that is returned directly. Every path
 * ends in returnResult, which puts the CityInfo under the extra "cityinfo", sets RESULT_OK and
 * finishes. One lazily created ProgressDialog is shown while a location or search request runs.
 */
package oms.mmc.app.almanac.weather;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.velviria.base.http.error.HttpError;

import oms.mmc.app.adapter.EmptyItemViewFactory;
import oms.mmc.app.adapter.ListAdapter;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.module.lbs.ILocation;
import oms.mmc.app.almanac.module.lbs.ILocationClient;
import oms.mmc.app.almanac.module.lbs.LocationCallback;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.ui.AlcLBSActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AppStatus;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.City;
import oms.mmc.app.almanac.weather.view.CitySearchDialog;
import oms.mmc.util.StringCrypto;

/**
 * 选择城市界面
 */
public class CityChoiceActivity extends AlcLBSActivity {
    private ListView cityListView;
    private ListAdapter<CityInfo> cityAdapter;
    private ListAdapter<CityInfo> hotCityAdapter;
    /**
     * Created on first showProgress and reused; hideProgress only dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Used both to request the permission and to recognise its result in
     * onRequestPermissionsResult.
     */
    private static final String[] LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Stays null until the first location request.
     */
    private LocationClientManager locationClient;


    /**
     * Every result hides the progress dialog, then asks for confirmation: a found city is searched
     * only if the user presses OK, while a failure passes a null city, so OK merely closes the
     * dialog.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(ILocation location, ILocationClient.RESULT result) {
            com.nostra13.universalimageloader.utils.L.d("定位回调 result=" + result, new Object[0]);
            hideProgress();
            if (location != null) {
                showConfirmDialog(location.getCity(), getString(R.string.alc_city_location) + location.getCity());
                com.nostra13.universalimageloader.utils.L.d("定位回调 location=" + location.toJson(), new Object[0]);
            } else {
                showConfirmDialog(null, getString(R.string.alc_city_local_fail));
                com.nostra13.universalimageloader.utils.L.d("定位回调 location=null", new Object[0]);
            }
        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.alc_title_citychoice);
        trackEvent("weathear", "选择城市");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // When AppStatus reports the app not running, the default weather detail screen is opened
        // before this activity finishes.
        if (itemId == android.R.id.home) {
            if (!AppStatus.isRunning()) {
                ActivityLauncher.openWeatherDetailDefault(this);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is matched by permission name, not by request code 100, and only the first
        // entry is checked; a denial does nothing and leaves the user on this screen.
        if (permissions.length > 0 && LOCATION_PERMISSIONS[0].equals(permissions[0])) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showProgress();
                locationClient.requestLocation(getApplicationContext(), locationCallback);
            }
        }
    }

    private void showConfirmDialog(final String city, String message) {
        // Showing a dialog on a finishing activity can fail with a window error, so the dialog is
        // skipped then.
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setNegativeButton(getString(R.string.alc_city_dialog_cancel), null)
                    .setPositiveButton(getString(R.string.alc_city_dialog_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (city != null) {
                                searchCity(city);
                            }
                        }
                    }).setTitle(getString(R.string.alc_city_dialog_title)).setMessage(message).create();
            dialog.show();
        }
    }

    private void returnResult(CityInfo cityInfo) {
        Intent data = new Intent();
        // The caller reads the city from the extra named "cityinfo".
        data.putExtra("cityinfo", cityInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initViews() {
        setContentView(R.layout.alc_activity_city_choice);
        GridView hotCityGridView = (GridView) findViewById(R.id.alc_city_hot_grid);
        hotCityAdapter = new ListAdapter<>(getLayoutInflater(), new HotCityAdapter());

        hotCityGridView.setAdapter(hotCityAdapter);
        hotCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the location cell; every other cell is a hot city whose name is
                // searched.
                if (position == 0) {
                    requestLocation();
                } else {
                    // HotCityAdapter.bindView stores each cell's CityInfo as its view tag.
                    CityInfo ci = (CityInfo) view.getTag();
                    searchCity(ci.city);
                }
            }

        });
        findViewById(R.id.alc_city_search_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCitySearchDialog();
            }
        });

        // hot
        hotCityAdapter.setItems(buildHotCities());
        hotCityAdapter.notifyDataSetChanged();

        cityListView = (ListView) findViewById(R.id.alc_city_choice_list);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows already hold a complete CityInfo in their tag, so they are returned
                // without a search.
                CityInfo c = (CityInfo) view.getTag();
                returnResult(c);
            }

        });
        cityAdapter = new ListAdapter<>(getLayoutInflater(), new CityListAdapter());
        cityListView.setAdapter(cityAdapter);

    }

    private void searchCity(final String city) {
        showProgress();
        // A failed request only hides the progress; an empty or null list also leaves the user
        // here, and otherwise the first match is turned into a CityInfo and returned.
        WeatherDataManager.getInstance(getActivity()).searchCity(city, new WeatherCallbacks.CityListCallback() {

            @Override
            public void onError(HttpError response) {
                hideProgress();
            }

            @Override
            public void onCityList(List<City> cityList) {
                if (cityList != null && cityList.size() > 0) {
                    CityInfo cityInfo = CityInfo.searchToCity(cityList.get(0));
                    returnResult(cityInfo);
                }
                // finish only schedules teardown, so the dialog still exists to be dismissed here.
                hideProgress();
            }
        });
    }

    private List<CityInfo> buildHotCities() {
        List<CityInfo> galleryCityInfos = new ArrayList<>();
        String[] hots = getStringArrayById(this, R.array.alc_weather_hots);
        for (int p = 0; p < hots.length; p++) {
            CityInfo cityInfo = new CityInfo();
            // The id is the array index and every field except the name is an empty string, since
            // only the name is used, for display and for searchCity; the first entry sits in the
            // location cell.
            cityInfo.id = p;
            cityInfo.city = hots[p];
            cityInfo.code = "";
            cityInfo.country = "";
            cityInfo.district = "";
            cityInfo.lat = "";
            cityInfo.lon = "";
            cityInfo.province = "";
            galleryCityInfos.add(cityInfo);
        }
        return galleryCityInfos;
    }

    private void showCitySearchDialog() {
        final CitySearchDialog dialog = new CitySearchDialog(getActivity());
        // Search results carry their CityInfo as the row tag, so a tap closes the dialog and
        // returns that city.
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                CityInfo c = (CityInfo) view.getTag();
                returnResult(c);
            }

        });
        dialog.show();
    }

    private void requestLocation() {
        // Fetched once and kept, so later taps reuse the same client.
        if (locationClient == null) {
            locationClient = LocationClientManager.getInstance(getApplicationContext());
        }
        // Android 6.0 (API 23) 以下无需动态申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showProgress();
            locationClient.requestLocation(getApplicationContext(), locationCallback);
        } else {
            // Granted permission goes straight to the location request; otherwise the system
            // prompt is shown and the request continues in onRequestPermissionsResult.
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                showProgress();
                locationClient.requestLocation(getApplicationContext(), locationCallback);
            } else {
                ActivityCompat.requestPermissions(getActivity(), LOCATION_PERMISSIONS, 100);
            }
        }
    }

    private void showProgress() {
        if (progressDialog == null) {
            // Created once and reused, so repeated requests do not stack dialogs.
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // Dismissing only when showing makes extra calls harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class CityListAdapter extends EmptyItemViewFactory<CityInfo> {

        @Override
        public View createView(LayoutInflater inflater, int position, CityInfo data) {
            return inflater.inflate(R.layout.alc_setting_list_item, null);
        }

        @Override
        public void bindView(View view, int position, CityInfo data) {
            super.bindView(view, position, data);
            view.setTag(data);
            TextView textview = (TextView) view.findViewById(R.id.list_item_select_textview);
            StringBuilder sb = new StringBuilder();
            // A full path is preferred over the bare city name; with both empty the row shows no
            // text.
            if (!TextUtils.isEmpty(data.path)) {
                sb.append(data.path);
            } else if (!TextUtils.isEmpty(data.city)) {
                sb.append(data.city);
            }
            textview.setText(sb);
        }
    }

    private class HotCityAdapter extends EmptyItemViewFactory<CityInfo> {

        @Override
        public View createView(LayoutInflater inflater, int position, CityInfo data) {
            View rootView = inflater.inflate(R.layout.alc_item_city_choice_hot, null);
            return rootView;
        }

        @Override
        public void bindView(View view, int position, CityInfo data) {
            super.bindView(view, position, data);
            view.setTag(data);
            TextView nameView = (TextView) view.findViewById(R.id.alc_hot_item_name);
            // The name goes through StringCrypto.convert unless languageMode is 1, or languageMode
            // is 0 and getLanguageType returns 0; for example languageMode 2 converts, as does
            // languageMode 0 with a language type of 1.
            if (1 != LocaleUtils.languageMode && (LocaleUtils.languageMode != 0
                    || LocaleUtils.getLanguageType(getActivity()) != 0)) {
                nameView.setText(StringCrypto.convert(data.getCity()));
            } else {
                nameView.setText(data.getCity());
            }
            if (position == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.alc_weather_location_icon);
                if (drawable != null) {
                    // setCompoundDrawables uses the drawable's existing bounds, so they are set to
                    // its minimum size or the icon would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                nameView.setCompoundDrawables(drawable, null, null, null);
            } else {
                // Every other position explicitly clears the compound drawables so only the
                // location cell shows the icon.
                nameView.setCompoundDrawables(null, null, null, null);
            }
        }
    }
}
