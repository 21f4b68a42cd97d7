/*
 * Shows weather for each saved city as a page in a ViewPager with a row of indicator dots, and has
 * buttons for refreshing, sharing, the city manager and adding a city. Cities come from CityCache.
 * When none are saved, a location request is made, after asking for the coarse location permission
 * on API 23 and up, and the cache is reread once the location listener reports. showCities
 * rebuilds the pages when an "alc_city_sort" broadcast arrives from CityManagerActivity, when a
 * city is chosen under request 596, or when a location result comes in. Pages are driven through
 * EventBus, with StringFlagEvent carrying the city title and CodeEvent the share position.
 */
package oms.mmc.app.almanac.weather;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.util.StringResources;
import de.greenrobot.event.EventBus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.CodeEvent;
import oms.mmc.app.almanac.busevent.StringFlagEvent;
import oms.mmc.app.almanac.lifecycle.Reloadable;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.module.lbs.ILocation;
import oms.mmc.app.almanac.module.lbs.ILocationClient;
import oms.mmc.app.almanac.module.lbs.LocationCallback;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.dialog.RateDialog;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AppStatus;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.weather.adapter.CityPagerAdapter;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.app.almanac.weather.utils.WeatherCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;

public class WeatherDetailActivity extends AlcBaseActivity implements View.OnClickListener, Reloadable {

    private ViewPager viewPager;
    private CityPagerAdapter pagerAdapter;
    private TextView cityNameView;
    private TextView addTipView;
    private ImageView refreshView;
    private ImageView shareView;
    private ImageView locationImg;
    private ImageView backImg;
    private LinearLayout menuRightLayout;
    private LinearLayout cityNameLayout;
    private LinearLayout returnLayout;

    private RateDialog versionControl;
    private LocationClientManager locationHelper;

    /**
     * Shared by the location listener, the broadcast receiver and onClick; the refresh button
     * indexes it by pager position, relying on it being the list last given to showCities.
     */
    private List<CityInfo> cities = new ArrayList<>();

    private void tintIcon(ImageView iv) {
        iv.setColorFilter(StringResources.getColor(R.color.alc_hl_color_red_first));
    }

    /**
     * Hands the list to the pager and rebuilds one indicator dot per page. It then shows the first
     * city's name and jumps to the first page; the listener added here keeps the title, location
     * icon and dots in step with the selected page.
     */
    private void showCities(final List<CityInfo> cities) {
        setLoading(true);
        pagerAdapter.setCities(cities);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.indicatorLayout);
        layout.removeAllViews();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);

            if (viewPager.getCurrentItem() == i) {
                imageView.setBackgroundResource(R.drawable.alc_weather_indicator_pre);
            } else {
                imageView.setBackgroundResource(R.drawable.alc_weather_indicator_nor);
            }
            layout.addView(imageView, params);
        }
        if (!cities.isEmpty()) {
            CityInfo cityInfo = cities.get(0);
            cityNameView.setText(cityInfo.city);
        }
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String title = (String) pagerAdapter.getPageTitle(position);
                cityNameView.setText(title);

                // The false flag marks a page change, unlike the true posted by the refresh
                // button.
                EventBus.getDefault().post(new StringFlagEvent(title, false));

                // The location icon shows only on the first page.
                if (position == 0) {
                    locationImg.setVisibility(View.VISIBLE);
                } else {
                    locationImg.setVisibility(View.GONE);
                }
                // Every dot is reset first and then the selected one is highlighted, so only the
                // selected dot stays marked.
                for (int i = 0; i < layout.getChildCount(); i++) {
                    ImageView iv = (ImageView) layout.getChildAt(i);
                    iv.setBackgroundResource(R.drawable.alc_weather_indicator_nor);
                    if (position == i) {
                        iv.setBackgroundResource(R.drawable.alc_weather_indicator_pre);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initVersionControl() {
        // The rate dialog stored under "alc_key_back" is required: without it onCreate throws, and
        // reload uses this field.
        versionControl = (RateDialog) getVersionManager().getVersionControl(this, "alc_key_back");
        if (versionControl == null) {
            throw new IllegalArgumentException("必须指定KEY为'Version.Key.BACK'的版本控制");
        } else {
            versionControl.setActivity(this);
            versionControl.onCreate(this);
        }
    }

    private void initLocation() {
        // The listener is registered even when cities are cached, so a later location result still
        // rebuilds the pages; a location request is made only when the cache is empty.
        cities = CityCache.loadCities(this);
        locationHelper = LocationClientManager.getInstance(getApplicationContext());
        locationHelper.addListener(locationListener);
        if (cities.isEmpty()) {
            if (Build.VERSION.SDK_INT < 23) {
                //调用定位更新信息
                locationHelper.requestLocationUpdate(getApplicationContext());
            } else {
                //检查权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    //调用定位更新信息

                    locationHelper.requestLocationUpdate(getApplicationContext());
                } else {
                    // Request code 100 is answered in onRequestPermissionsResult, which then
                    // starts the update or shows the location-failure dialog.
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            }, 100);
                }
            }
        } else {
            showCities(cities);
        }
    }

    /**
     * Passing true shows the city name and right-hand menu and hides the add tip; false, used
     * after a failed location, shows only the add tip.
     */
    private void setLoading(boolean loading) {
        menuRightLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        cityNameLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        addTipView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void stopLocation() {
        if (locationHelper != null && locationListener != null) {
            locationHelper.removeListener(locationListener);
        }
    }

    private void openWeatherSetting() {
        WeatherUtils.showLocalFailDialog(getContext());
    }

    LocationCallback locationListener = new LocationCallback() {
        @Override
        public void onLocationResult(ILocation location, ILocationClient.RESULT result) {

            // Results that arrive while the activity is finishing are dropped. A null location
            // shows the failure dialog and the add tip; otherwise the cities are reread from the
            // cache rather than taken from the location.
            if (!isFinishing()) {
                if (location == null) {
                    openWeatherSetting();
                    setLoading(false);
                } else {
                    cities = CityCache.loadCities(getContext());
                    showCities(cities);
                }
            }

        }
    };

    private void initViews() {
        // The screen's own top row; the pages colour it when scrolled.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        cityNameView = (TextView) findViewById(R.id.alc_weather_city_name_tv);
        addTipView = (TextView) findViewById(R.id.alc_weather_tip_add_tv);
        returnLayout = (LinearLayout) findViewById(R.id.alc_weather_main_return);

        refreshView = (ImageView) findViewById(R.id.alc_weather_refresh);
        shareView = (ImageView) findViewById(R.id.alc_weather_share);
        backImg = (ImageView) findViewById(R.id.alc_weather_back_img);
        locationImg = (ImageView) findViewById(R.id.alc_weahter_location_img);
        cityNameLayout = (LinearLayout) findViewById(R.id.alc_weather_city_name_ll);
        menuRightLayout = (LinearLayout) findViewById(R.id.alc_weather_menu_right);
        tintIcon(shareView);
        tintIcon(backImg);
        tintIcon(refreshView);
        shareView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        returnLayout.setOnClickListener(this);
        cityNameView.setOnClickListener(this);
        addTipView.setOnClickListener(this);
        pagerAdapter = new CityPagerAdapter(getSupportFragmentManager(), this);
        // Up to 5 pages on each side of the current one stay created.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        IntentFilter filter = new IntentFilter("alc_city_sort");


        // Registered here and unregistered in onDestroy; CityManagerActivity sends this action
        // after saving a changed city list.
        registerReceiver(cityChangeReceiver, filter);
    }

    BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!isFinishing()) {
                // The field is refilled in place rather than replaced, then shown again.
                cities.clear();
                cities.addAll(CityCache.loadCities(getContext()));
                showCities(cities);
            }
        }
    };


    /**
     * Returns the layout around the city name, not the text view itself.
     */
    public View getCityNameView() {
        return findViewById(R.id.alc_weather_city_name_ll);
    }


    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 595 is the city manager's result: the tapped position, defaulting to 0, becomes the
        // current page unless that page is already shown.
        if (595 == requestCode && Activity.RESULT_OK == resultCode) {
            int position = data.getIntExtra("position", 0);
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position);
            }
        } else if (requestCode == 596 && Activity.RESULT_OK == resultCode) {
            // 596 brings a chosen city under "cityinfo"; the city is added to the cache and the
            // list is rebuilt from the cache.
            cities.clear();
            CityInfo info = (CityInfo) data.getSerializableExtra("cityinfo");
            if (info != null) {
                CityCache.addCity(this, info);
                cities.addAll(CityCache.loadCities(this));
                showCities(cities);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.alc_weather_city_name_tv) {
            Intent intent = new Intent(getContext(), CityManagerActivity.class);
            startActivityForResult(intent, 595);
            EventLogger.logWeatherClicked(this, "城市按钮");
        } else if (i == R.id.alc_weather_refresh) {
            // Nothing is refreshed when there are no cities. Otherwise WeatherCache decides from
            // the current city's name and the weather_now key whether the cached data is stale.
            // Fresh data only shows a toast; stale data spins the icon and posts the page title
            // with true to ask for a refresh.
            if (cities.isEmpty()) {
                return;
            }
            int position = viewPager.getCurrentItem();
            boolean needsRefresh = WeatherCache.needsRefresh(this, cities.get(position).city, WeatherUtils.CacheKey.weather_now.name());
            if (!needsRefresh) {
                Toast.makeText(this, R.string.alc_weather_data_new, Toast.LENGTH_SHORT).show();
            } else {
                Animation refreshAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alc_weather_refresh);
                refreshView.startAnimation(refreshAnim);
                EventLogger.logWeatherClicked(this, "刷新按钮");
                String title = (String) pagerAdapter.getPageTitle(position);
                EventBus.getDefault().post(new StringFlagEvent(title, true));
            }

        } else if (i == R.id.alc_weather_share) {
            // Sharing is handed off by posting the current pager position as a CodeEvent.
            int position = viewPager.getCurrentItem();
            EventLogger.logWeatherClicked(this, "分享按钮");
            EventBus.getDefault().post(new CodeEvent(position));
        } else if (i == R.id.alc_weather_main_return) {
            // When AppStatus reports the app is not alive, the home screen is opened before
            // finishing, so leaving this screen lands inside the app.
            if (!AppStatus.isAlive()) {
                ActivityLauncher.openHome(this);
            }
            finish();
        } else if (i == R.id.alc_weather_tip_add_tv) {
            ActivityLauncher.openCityChoice(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_weather_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        getTintManager().setStatusBarTintResource(R.color.oms_mmc_gray);

        // The optional "ext_data" extra is logged as the weather_source analytics event.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String string = bundle.getString("ext_data");
                if (!TextUtils.isEmpty(string)) {
                    MobclickAgent.onEvent(this, "weather_source", string);
                }
            }
        }
        // initViews must run before initLocation, which may call showCities and needs the pager
        // adapter and views; initVersionControl comes last and may throw.
        initViews();
        initLocation();
        initVersionControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews; the pager's cache is then cleared and the
        // location listener detached.
        unregisterReceiver(cityChangeReceiver);
        if (pagerAdapter != null) {
            pagerAdapter.clearCache();
        }
        stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches the location listener that onPause detached.
        if (locationHelper != null) {
            // Removing first keeps the listener from being added twice: on the first resume it is
            // still registered from initLocation.
            locationHelper.removeListener(locationListener);
            locationHelper.addListener(locationListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, is ignored; a denial shows
        // the same dialog as a failed location.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationHelper.requestLocationUpdate(getApplicationContext());
            } else {
                openWeatherSetting();
            }
        }
    }

    @Override
    public void reload() {
        // Reloadable hook that asks the rate dialog set up in initVersionControl to show itself.
        versionControl.tryShow();

    }

}
