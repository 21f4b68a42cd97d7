/*
 * Keeps a weather toolbar showing the current weather for one city, and lets a tap open either the
 * weather detail or the city chooser. init registers for location results and checks permissions
 * before locating. bindView hands over the toolbar root, and refresh looks up the child views and
 * loads the first cached city. loadCity requests the current weather, which showWeather renders.
 * Location results, permission results and the chooser's activity result all lead back to refresh
 * or loadCity. The String field city records the loaded city; while it is empty, the permission
 * paths still start a location update.
 */
package oms.mmc.app.almanac.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.module.lbs.ILocation;
import oms.mmc.app.almanac.module.lbs.ILocationClient;
import oms.mmc.app.almanac.module.lbs.LocationCallback;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.HourlyForecast;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.model.WeatherAlarm;
import oms.mmc.app.almanac.weather.model.WeatherNow;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.util.Logger;

/**
 * 天气顶部控制器
 */
public class WeatherToolbarController implements View.OnClickListener, LocationCallback {
    /**
     * Root passed to bindView; refresh dereferences it, so bindView must come before refresh,
     * loadCity or a successful location result.
     */
    private View                 toolbarView;
    /**
     * Must be an Activity: requestPermissions casts it, and the permission dialog is built on it.
     */
    private Context              context;

    private TextView             tempText, locationText;
    private ImageView            iconView;

    private HourlyForecast       weatherData;

    /**
     * Last city given to loadCity, with its "市" intact; null or empty means none loaded, which
     * decides onClick's target and whether permission paths start locating.
     */
    private String               city          = null;
    private boolean              requesting;

    private LocationClientManager locationClient;
    private WeatherDataManager weatherFetcher;

    /**
     * 初始化需传入Activity context
     */
    public WeatherToolbarController(Context context){
        // Only stores the context; init must run before any method that touches locationClient or
        // weatherFetcher.
        this.context = context;
    }

    public void init(){
        locationClient = LocationClientManager.getInstance(context.getApplicationContext());
        // Registered before checkPermissionsAndLocate, so the result of the location request it
        // starts reaches onLocationResult.
        locationClient.addListener(this);
        weatherFetcher = WeatherDataManager.getInstance(context.getApplicationContext());
        // 初始化需要检查权限
        checkPermissionsAndLocate();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // 返回选中的城市
        if (requestCode == 596){
            // Code 596 marks a returned city choice carried as a CityInfo under "cityinfo";
            // anything else, or a missing extra, is ignored.
            if (data != null){
                final CityInfo info = (CityInfo) data.getSerializableExtra("cityinfo");
                if (info != null){
                    loadCity(info);
                    // Stored after the display update, so the chosen city joins the list that
                    // refresh later reads from.
                    CityCache.addCity(context, info);
                }
            }
        }
    }

    private static final int REQUEST_CODE_PERMISSION = 100;

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults){
        // Proceeds on any non-empty result without reading the individual grant values, and only
        // locates when no city is loaded yet.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0){
            if (TextUtils.isEmpty(city)){
                locationClient.requestLocationUpdate(context.getApplicationContext());
            }
        }
    }

    /**
     * Posts the request to the Activity's UI thread; the reply is matched in
     * onRequestPermissionsResult by REQUEST_CODE_PERMISSION.
     */
    private void requestPermissions(final String[] permissions){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run(){
                ActivityCompat.requestPermissions((Activity) context, permissions,
                                                  REQUEST_CODE_PERMISSION);
            }
        });
    }

    public void bindView(View weatherView){
        toolbarView = weatherView;
        refresh();
    }

    public void showWeather(String city, WeatherNow weatherNow){
        // Runs before the null check, so the sticky notification is refreshed even when there is
        // no weather to show.
        AlmanacNotifier.refreshWeatherSticky(context);
        if (weatherNow != null){
            tempText.setVisibility(View.VISIBLE);
            locationText.setText(city);
            // Text is the formatted temperature, two spaces, then the condition text from the
            // response.
            String temp = WeatherFormatter.formatTemperature(weatherNow.temperature) + "  " + weatherNow.text;
            tempText.setText(temp);
            // Placeholder icon, kept when the response carries no weather code.
            int imgRes = R.drawable.alc_weather_code_99;
            if (!TextUtils.isEmpty(weatherNow.code)){
                imgRes = WeatherFormatter.getWeatherIcon(context, weatherNow.code);
            }
            iconView.setImageResource(imgRes);
            // Sent after every successful display.
            Intent in = new Intent("alc_city_sort");
            context.sendBroadcast(in);

        }
    }

    public void loadCity(CityInfo info){
        // Invalid info leaves the field and the view untouched.
        if (info.isValid()){
            city = info.city;
            // Removes every "市", so "北京市" becomes "北京"; the short form is shown and queried, while
            // the alarm request below gets info.city unchanged.
            final String cityName = city.replace("市", "");
            locationText.setText(cityName);
            weatherFetcher.getWeatherNowData(cityName, WeatherUtils.DisplayTitles.titleFour,
                    new WeatherCallbacks.NowCallback() {
                        @Override
                        public void onResult(HttpError error){
                            requesting = false;
                        }
                        @Override
                public void onResult(final NowResponse.NowResult result) {
                    // A null result leaves the toolbar as it was; the field city is read when the
                    // result arrives, so a later loadCity changes what is shown.
                    if(result!=null){
                        showWeather(city, result.now);
                        requesting = false;
                    }
                        }

                    });

            weatherFetcher.getWeatherAlarmData(info.city, WeatherUtils.DisplayTitles.titleFour,
                    new WeatherCallbacks.AlarmCallback() {
                        @Override
                        public void onResult(HttpError error){

                        }
                        @Override
                public void onAlarmsLoaded(final List<WeatherAlarm> alarms) {

                            
                        }
                    });
        }
    }

    /**
     * The located bean itself is not read: success only reruns refresh, which shows the first
     * cached city.
     */
    @Override
    public void onLocationResult(ILocation bean, ILocationClient.RESULT result){
        if (bean == null){
            showLocationFailure();
        }else{
            refresh();
            Logger.error("[weather]auto location success. now update the weath");
        }
    }

    /**
     * Needs init to have run, because locationClient is used without a null check here.
     */
    public void unregisterListener(){
        locationClient.removeListener(this);
    }

    public void registerListener(){
        if (locationClient != null){
            locationClient.addListener(this);
        }
    }

    public void release(){

    }

    /**
     * With a cached location it only reads that location. Otherwise, below Android M, it locates
     * directly. On M and up it first checks three permissions and explains any missing ones in a
     * dialog.
     */
    public void checkPermissionsAndLocate(){
        boolean shouldCheckPermissions = false;
        if (!locationClient.hasCache()){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                locationClient.requestLocationUpdate(context);
            }else{
                shouldCheckPermissions = true;
            }
        }else{
            locationClient.getLocation();
        }
        if (shouldCheckPermissions){
            final String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            // Only the permissions not yet granted are requested; if coarse location is already
            // granted, just the other two are asked for.
            final List<String> permissionsNeeded = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++){
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permissions[i]);
                }
            }
            if (!permissionsNeeded.isEmpty()){
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.alc_city_dialog_title);
                builder.setMessage(R.string.alc_permissions_tips);
                builder.setPositiveButton(R.string.alc_city_dialog_ok,
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog,
                                                                  int which){
                                                  dialog.dismiss();
                                                  requestPermissions(permissionsNeeded
                                                          .toArray(new String[permissionsNeeded.size()]));
                                              }
                                          });
                builder.setNegativeButton(R.string.alc_city_dialog_cancel,
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog,
                                                                  int which){
                                                  dialog.dismiss();
                                                  // Declining still locates when no city is loaded,
                                                  // since coarse location may already be granted.
                                                  if (TextUtils.isEmpty(city)){
                                                      locationClient.requestLocationUpdate(context);
                                                  }
                                              }
                                          });
                AlertDialog tipsDialog = builder.create();
                // Touching outside the dialog does not close it, so one of the two buttons is
                // normally used.
                tipsDialog.setCanceledOnTouchOutside(false);
                tipsDialog.show();
            }else{
                // Everything is already granted, so locating starts with no dialog.
                locationClient.requestLocationUpdate(context);
            }
        }
    }

    private void showLocationFailure(){
        // Guarded because a failed location result can arrive before bindView has run refresh.
        if (locationText != null){
            locationText.setText(R.string.alc_weather_location_fail);
        }
        WeatherUtils.showLocalFailDialog(context);
    }
    
    /**
     * Looks the child views up again on every call, resets the placeholder icon, then loads the
     * first cached city as the default.
     */
    public void refresh(){
        locationText = (TextView) toolbarView.findViewById(R.id.alc_toolbar_location);
        iconView = ((ImageView) toolbarView.findViewById(R.id.alc_toolbar_weather_icon));
        tempText = (TextView) toolbarView.findViewById(R.id.alc_toolbar_weather_temp_tv);

        locationText.setOnClickListener(this);
        tempText.setOnClickListener(this);
        iconView.setOnClickListener(this);
        iconView.setImageResource(R.drawable.alc_weather_code_99);

        // 读取默认城市
        List<CityInfo> list = CityCache.loadCities(context);
        // With no cached city the placeholder icon stays and no request is made.
        if (toolbarView != null && !list.isEmpty()){
            loadCity(list.get(0));
        }
    }

    @Override
    public void onClick(View v){
        final int id = v.getId();
        if (id == R.id.alc_toolbar_location || id == R.id.alc_toolbar_weather_icon
                || id == R.id.alc_toolbar_weather_temp_tv){

            // With a known city the detail screen opens, tagged with the source 黄历左上角; otherwise
            // the city chooser opens, and its result comes back through onActivityResult.
            if (weatherData != null || !TextUtils.isEmpty(city)){
                ActivityLauncher.openWeatherDetail(context, true, WeatherUtils.WeatherSource.黄历左上角.name());
            }else{
                ActivityLauncher.openCityChoice(context);
            }
         

        }
    }

}
