/*
 * Shows one city's weather page inside a WeatherDetailActivity pager, built from a CityInfo and a
 * pager position that createArguments packs and onCreate reads back. onViewCreated binds views
 * once through initViews, then shows the guide and ad; page 0 loads at once, and other pages load
 * the first time setUserVisibleHint reports them visible. Each load goes through loadAll into five
 * loaders that ask WeatherDataManager for one section each and switch that section's progress bar,
 * no-data text and content from callbacks. EventBus events drive a forced refresh for a matching
 * city and a share of the current weather. rootLayout is kept across view recreation, so a reused
 * view skips rebinding.
 */
package oms.mmc.app.almanac.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.lzy.widget.PullZoomView;
import com.velviria.base.http.error.HttpError;
import com.velviria.util.StringResources;
import com.velviria.common.ChineseConverter;
import com.velviria.core.share.ShareManager;
import com.velviria.core.share.listener.ShareListener;
import com.velviria.core.share.model.ShareContent;
import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.CodeEvent;
import oms.mmc.app.almanac.busevent.StringFlagEvent;
import oms.mmc.app.almanac.lifecycle.Reloadable;
import oms.mmc.app.almanac.module.bean.AppItem;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.module.bean.ItemGroup;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.util.UmengConfig;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.weather.adapter.LifeGuideAdapter;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.AirResponse;
import oms.mmc.app.almanac.weather.model.HourlyForecast;
import oms.mmc.app.almanac.weather.model.LimitResponse;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.model.SunInfo;
import oms.mmc.app.almanac.weather.model.Suggestion;
import oms.mmc.app.almanac.weather.model.WeatherAlarm;
import oms.mmc.app.almanac.weather.model.WeatherDaliy;
import oms.mmc.app.almanac.weather.model.WeatherDetailItem;
import oms.mmc.app.almanac.weather.model.WeatherNow;
import oms.mmc.app.almanac.weather.utils.WeatherCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.app.almanac.weather.view.AirQualityDialog;
import oms.mmc.app.almanac.weather.view.WeatherGuideDialog;
import oms.mmc.app.almanac.weather.view.WeatherLineChartView;
import oms.mmc.app.almanac.weather.view.WeatherSunView;
import oms.mmc.app.almanac.ui.date.huangli.guide.GuideWeatherPage;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.util.Logger;

/**
 * Pager page for one city, whose fields hold views bound by initViews plus load state; the host
 * must be a WeatherDetailActivity, because onAttach casts to it.
 */
public class WeatherDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key for the pager position, written by createArguments and read in onCreate with a
     * default of -1.
     */
    private static final String ARG_LOCATION_PARCELABLE = "Weather_pager_pos";

    /**
     * Filled in onCreate from the arguments, with every "市" removed from city; that stripped name
     * is the key for every request, cache lookup and StringFlagEvent match.
     */
    public CityInfo cityInfo;

    /**
     * Obtained in onCreate through getInstance with the application context, and used by every
     * loader.
     */
    private WeatherDataManager weatherRequest;
    private LinearLayout xianxingContainer;
    private TextView airText;
    private TextView tempText;
    private TextView stateText;
    private TextView humidityText;
    private TextView updateTimeText;
    private TextView windText;
    private ImageView stateImage;
    private TextView xianxingText;
    private LinearLayout hourContainer;
    /**
     * Set on the first qualifying touch of the daily scroller so that the swipe is logged only
     * once per fragment instance; hourlyScrolled does the same for the hourly row.
     */
    private boolean dailyScrolled;
    private boolean hourlyScrolled;
    private GridView guideGrid;
    private LinearLayout detailLayout;
    private ImageView caishenImage;
    private TextView caishenTalkText;
    private ProgressBar hourlyProgressBar;
    private WeatherLineChartView lineChartView;
    private WeatherSunView sunView;

    private TextView feelsLikeText;
    private TextView comfortText;
    private TextView windSpeedText;
    private TextView pressureText;

    /**
     * Set by reload; setUserVisibleHint checks it, so becoming visible triggers at most one
     * automatic load.
     */
    public boolean dataLoaded;
    private ProgressBar dailyProgressBar;
    private ProgressBar detailProgressBar;

    /**
     * Cast from the context in onAttach; gives access to the toolbar and the city name view used
     * by the guide.
     */
    public WeatherDetailActivity activity;

    /**
     * Inflated once in onCreateView and returned again on later calls; a non-null value in
     * onCreate marks the instance as reused.
     */
    public ViewGroup rootLayout;
    private TextView dailyNoDataText;
    private TextView hourlyNoDataText;
    private TextView detailNoDataText;
    public View xianxingLine;
    public View adLine;
    public View adView;
    private HorizontalScrollView dailyScroll;
    private HorizontalScrollView hourlyScroll;
    /**
     * Set in onCreate when rootLayout already exists; onViewCreated then skips binding and
     * loading, and nothing sets it back to false.
     */
    public boolean viewReused;
    /**
     * Stays -1 until onCreate reads the arguments; position 0 loads as soon as its view is created
     * and also refreshes the sticky notification after hourly data is shown.
     */
    public int pagerPosition = -1;

    /**
     * Stores the city under the runtime class's simple name; onCreate reads it back under
     * CityInfo's simple name, so the two keys match when the passed object is a CityInfo itself.
     */
    public static Bundle createArguments(CityInfo cityInfo, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(cityInfo.getClass().getSimpleName(), cityInfo);
        bundle.putInt(ARG_LOCATION_PARCELABLE, position);
        return bundle;
    }

    /**
     * A null or empty list shows the no-data text and hides the scroller; otherwise one inflated
     * cell per forecast fills the row in list order, with time, icon and temperature.
     */
    private void showHourly(List<HourlyForecast> hourlyForecasts) {
        if (hourlyForecasts == null || hourlyForecasts.isEmpty()) {
            hourlyNoDataText.setVisibility(View.VISIBLE);
            hourlyScroll.setVisibility(View.INVISIBLE);
            hourlyProgressBar.setVisibility(View.INVISIBLE);

        } else {
            hourlyNoDataText.setVisibility(View.GONE);
            hourlyScroll.setVisibility(View.VISIBLE);
            // Clearing first keeps a reload from appending a second set of cells after the old
            // ones.
            hourContainer.removeAllViews();

            for (int i = 0; i < hourlyForecasts.size(); i++) {
                HourlyForecast dingShiForecast = hourlyForecasts.get(i);
                View inflate = LinearLayout.inflate(activity, R.layout.alc_item_weather_24hours, null);

                TextView tempTextView = (TextView) inflate.findViewById(R.id.alc_weather_24_temText);
                ImageView stateImageView = (ImageView) inflate.findViewById(R.id.alc_weather_24_stateImage);
                TextView timeTextView = (TextView) inflate.findViewById(R.id.alc_weather_24_timeText);
                timeTextView.setText(WeatherUtils.formatHour(dingShiForecast.time));
                stateImageView.setImageResource(WeatherFormatter.getWeatherIcon(getActivity(), dingShiForecast.code));
                tempTextView.setText(WeatherFormatter.formatTemperature(dingShiForecast.temperature));
                hourContainer.addView(inflate);
            }
            hourlyProgressBar.setVisibility(View.INVISIBLE);

            // Only the first pager page pushes its data to the sticky notification, and only after
            // a non-empty hourly list.
            if (pagerPosition == 0) {
                AlmanacNotifier.refreshWeatherSticky(getActivity());
            }
        }
    }

    /**
     * Returns without any change on a null result or an empty aqi, so an error callback, which
     * passes null, leaves whatever was shown before. For aqi "75", the level comes from
     * getAqiLevel, the background colour is looked up by name as "alc_air_text_color_" plus that
     * level, and the text becomes "75", two spaces, then the quality string.
     */
    private void showAirQuality(final AirResponse.AirResult result) {
        if (result == null || result.air == null || TextUtils.isEmpty(result.air.city.aqi)) {
            return;
        }
        airText.setVisibility(View.VISIBLE);
        rootLayout.findViewById(R.id.alc_weather_line).setVisibility(View.VISIBLE);
        int aqi = Integer.valueOf(result.air.city.aqi);
        int level = WeatherFormatter.getAqiLevel(aqi);
        // The separator line made visible above stays visible even when a non-positive aqi hides
        // the text.
        if (aqi <= 0) {
            airText.setVisibility(View.GONE);
        } else {
            String colorName = "alc_air_text_color_" + level;
            int resourceId = StringResources.getResources().getIdentifier(colorName, "color", getActivity().getPackageName());
            airText.setText(aqi + "  " + result.air.city.quality);
            airText.setBackgroundResource(resourceId);
        }
        // Replaces the container's listener on each call, so the dialog always opens with the
        // latest result passed here.
        rootLayout.findViewById(R.id.alc_weather_air_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EventLogger.logWeatherClicked(getActivity(), "空气质量");
                AirQualityDialog dialog = new AirQualityDialog(getActivity(), result);
                dialog.show();
            }
        });
    }

    /**
     * Does nothing unless the alarm's publish time falls on the same day as the current clock.
     * Otherwise it shows caishenImage, plays a 1500 ms entrance animation that hides
     * caishenTalkText at the start and shows the alarm title at the end, and wires taps on the
     * image and on the text.
     */
    private void showAlarm(final WeatherAlarm alarm) {
        long pubTime = WeatherUtils.parseTimeMillis(alarm.pubDate);
        boolean isToday = DateUtils.isSameDayMillis(System.currentTimeMillis(), pubTime);
        if (isToday) {
            caishenImage.setVisibility(View.VISIBLE);
            caishenImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visibility follows the flag's value before the flip: after the animation
                    // sets talkVisible to true, a first tap keeps the text visible and flips the
                    // flag to false, and the next tap hides it.
                    caishenTalkText.setVisibility(talkVisible ? View.VISIBLE : View.INVISIBLE);
                    talkVisible = !talkVisible;
                }
            });
            caishenTalkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeatherGuideDialog dialog = new WeatherGuideDialog(getActivity());
                    String title = StringResources.getString(R.string.alc_weather_alarm_title);
                    // Default icon for when no current-weather response has arrived yet; once
                    // currentWeather is set, its code picks the icon.
                    int iconRes = R.drawable.alc_weather_code_1;
                    if (currentWeather != null) {
                        iconRes = WeatherFormatter.getWeatherIcon(getActivity(), currentWeather.code);
                    }
                    String info = alarm.description;
                    // In language mode 1 the description, and below the title, are converted with
                    // ChineseConverter.toTraditional before display.
                    if (languageMode == 1) {
                        info = ChineseConverter.toTraditional(info);
                    }
                    dialog.setGuideInfo(iconRes, title, info);
                    dialog.show();
                }
            });
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    talkVisible=true;
                    caishenTalkText.setVisibility(View.VISIBLE);
                    String content = alarm.title;
                    if (languageMode == 1) {
                        content = ChineseConverter.toTraditional(content);
                    }
                    caishenTalkText.setText(content);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    caishenTalkText.setVisibility(View.INVISIBLE);
                }
            };
            EntranceAnimator.playEntranceAnimation(caishenImage, 1500L, listener);
        }
    }

    /**
     * Null tips or an empty limits list hide the container and its separator. Otherwise only the
     * first limit is used: plates ["1", "6"] join as "1、6", then the city, joined plates and memo
     * are concatenated and formatted into the alc_weather_top_xianxing string.
     */
    private void showLivingTips(LimitResponse livingTips) {
        if (livingTips == null) {
            setXianxingVisible(false);
        } else {
            List<LimitResponse.Limit> data = livingTips.limits;
            if (data.isEmpty()) {
                setXianxingVisible(false);
            } else {
                final LimitResponse.Limit limit = data.get(0);
                int length = limit.plates.size();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    if (i > 0) {
                        sb.append("、");
                    }
                    sb.append(limit.plates.get(i));
                }
                String info = cityInfo.city + sb.toString() + limit.memo;
                String text = StringResources.getString(R.string.alc_weather_top_xianxing, info);
                setXianxingVisible(true);
                xianxingText.setText(text);
            }
        }
    }

    /**
     * Builds six items in a fixed order (dressing, car washing, uv, flu, sport, travel), so
     * adapter positions 0 to 5 map to that order.
     */
    private void showLifeIndexes(Suggestion suggestion) {
        List<WeatherDetailItem> list = new ArrayList<WeatherDetailItem>();
        list.add(new WeatherDetailItem(suggestion.dressing.brief, suggestion.dressing.details));
        list.add(new WeatherDetailItem(suggestion.carWashing.brief, suggestion.carWashing.details));
        list.add(new WeatherDetailItem(suggestion.uv.brief, suggestion.uv.details));
        list.add(new WeatherDetailItem(suggestion.flu.brief, suggestion.flu.details));
        list.add(new WeatherDetailItem(suggestion.sport.brief, suggestion.sport.details));
        list.add(new WeatherDetailItem(suggestion.travel.brief, suggestion.travel.details));
        final LifeGuideAdapter adapter = new LifeGuideAdapter(activity, list);
        guideGrid.setAdapter(adapter);
        guideGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                WeatherGuideDialog guideWindow = new WeatherGuideDialog(getActivity());
                String info = adapter.getSummary(pos);
                String title = adapter.getTitle(pos);
                EventLogger.logWeatherClicked(getActivity(), title);
                // The click is logged with its title even when the summary is empty; only the
                // dialog is skipped in that case.
                if (TextUtils.isEmpty(info)) {
                    return;
                }
                guideWindow.setGuideInfo(adapter.getIcon(pos), title, info);
                guideWindow.show();
            }
        });
    }

    /**
     * A null value hides only the update-time text; temperature, wind, state and humidity keep
     * whatever they showed before.
     */
    private void showCurrentWeather(WeatherNow weatherNow) {
        if (weatherNow == null) {
            updateTimeText.setVisibility(View.GONE);
        } else {
            long tim = WeatherCache.getCacheTime(getActivity(), cityInfo.city, WeatherUtils.CacheKey.weather_now.name());
            // The cache time is divided by 1000, so formatRelativeTime gets seconds, not
            // milliseconds.
            String timeInfo = DateUtils.formatRelativeTime(getContext(), tim / 1000);
            String windInfo = StringResources.getString(R.string.alc_weather_top_fengxiang, weatherNow.windDirection, weatherNow.windScale);
            updateTimeText.setText(timeInfo);
            updateTimeText.setVisibility(View.VISIBLE);
            tempText.setText(WeatherFormatter.formatTemperature(weatherNow.temperature));
            windText.setText(windInfo);
            stateText.setText(weatherNow.text);
            humidityText.setText(WeatherFormatter.formatHumidity(weatherNow.humidity));
            stateImage.setImageResource(WeatherFormatter.getWeatherIcon(getActivity(), weatherNow.code));
        }
    }

    /**
     * Starts five independent requests with the same refresh flag; their callbacks can arrive in
     * any order, and each one touches only its own section, except that loadWeather and loadSun
     * share the detail section.
     */
    private void loadAll(boolean isRefresh) {
        loadWeather(isRefresh);
        loadAlarm(isRefresh);
        loadDaily(isRefresh);
        loadLifeIndex(isRefresh);
        loadSun(isRefresh);
    }

    /**
     * Covers four requests: current weather, hourly forecast, air quality and, for listed cities,
     * driving restriction. The hourly spinner is shown before any of them starts.
     */
    private void loadWeather(final boolean isRefresh) {
        hourlyNoDataText.setVisibility(View.GONE);
        hourlyProgressBar.setVisibility(View.VISIBLE);

        weatherRequest.fetchWeatherNow(isRefresh, cityInfo.city, new WeatherCallbacks.NowCallback() {

            // Shows the detail no-data state only when the detail layout is not already visible,
            // so data from loadSun or an earlier success stays on screen.
            public void onResult(HttpError e) {
                showCurrentWeather(null);
                if (detailLayout.getVisibility() != View.VISIBLE) {
                    detailProgressBar.setVisibility(View.GONE);
                    detailNoDataText.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                }
            }

            public void onResult(NowResponse.NowResult res) {

                if (res != null) {
                    WeatherNow weatherNow = res.now;
                    // Keeping the latest WeatherNow lets the alarm dialog pick its icon and lets a
                    // CodeEvent share current conditions.
                    currentWeather = weatherNow;
                    showCurrentWeather(weatherNow);
                    detailProgressBar.setVisibility(View.GONE);
                    detailNoDataText.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    showDetails(res.now);
                }
            }

        });
        weatherRequest.fetchWeatherHourly(isRefresh, cityInfo.city, new WeatherCallbacks.HourlyCallback() {
            @Override
            public void onResult(HttpError e) {
                // If hourly cells are already showing, an error only stops the spinner; otherwise
                // the no-data state appears.
                if (e != null) {
                    if (hourlyScroll.getVisibility() == View.VISIBLE) {
                        hourlyProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        showHourly(null);
                    }
                }
            }

            @Override
            public void onHourlyLoaded(List<HourlyForecast> hourlyForecasts) {
                if (!isDetached()&&hourlyForecasts!=null) {
                    showHourly(hourlyForecasts);
                }
            }
        });
        weatherRequest.fetchAirNow(isRefresh, cityInfo.city, new WeatherCallbacks.AirCallback() {

            @Override
            public void onResult(HttpError e) {
                // showAirQuality returns at once for null, so an error leaves the air text and its
                // click target as they were.
                if (!isDetached()) {
                    showAirQuality(null);
                }
            }

            public void onResult(AirResponse.AirResult res) {
                if (!isDetached()&&res!=null) {
                    showAirQuality(res);
                }
            }

        });
        // The restriction is fetched only when the stripped city name occurs as a substring of the
        // alc_weather_xianxing_city string; any other city hides the restriction row without a
        // request.
        if (!StringResources.getString(R.string.alc_weather_xianxing_city).contains(cityInfo.city)) {
            setXianxingVisible(false);
        } else {
            weatherRequest.fetchDrivingRestriction(isRefresh, cityInfo.city, new WeatherCallbacks.RestrictionCallback() {
                @Override
                public void onResult(HttpError e) {
                    if (!isDetached()) {
                        // An error keeps an already visible restriction and hides the row only
                        // when nothing was shown yet.
                        if (xianxingText.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        showLivingTips(null);
                    }
                }

                @Override
                public void onRestrictionLoaded(LimitResponse livingTips) {
                    if (!isDetached()&&livingTips!=null) {
                        showLivingTips(livingTips);
                    }
                }
            });

        }
    }

    /**
     * Binds every view field and listener; it must run before any loader, since they all use these
     * fields, which is why onViewCreated calls it before reload.
     */
    private void initViews() {
        pullZoomView = (PullZoomView) rootLayout.findViewById(R.id.pzv);
        View childView = pullZoomView.getChildAt(0);
        // Computed once here and captured by the listener below; it is not re-evaluated on later
        // scrolls.
        final boolean isScroolEnd = (pullZoomView.getScrollY() + pullZoomView.getHeight() >= childView
                .getMeasuredHeight()&&pullZoomView.isScrolledToEnd());
        pullZoomView.setOnScrollListener(new PullZoomView.OnScrollListener() {
            // 只触发一次重新加载
            boolean md = true;

            @Override
            public void onHeaderScroll(int l, int t) {
                super.onHeaderScroll(l, t);
            }

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                super.onScroll(l, t, oldl, oldt);
                // Past 100 pixels of scroll the toolbar gets its drawable background; at 100 or
                // less it turns transparent again.
                if (t > 100) {
                    activity.getToolbar().setBackgroundResource(R.drawable.alc_weather_toolbar_bg);
                } else {
                    activity.getToolbar().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void onContentScroll(int l, int t, int oldl, int oldt) {
                super.onContentScroll(l, t, oldl, oldt);
                // Asks the host to reload at most once, and only when the captured end-of-scroll
                // test was true and isGmPackage holds; hosts that do not implement Reloadable are
                // left alone.
                if (md&&isScroolEnd&&PackageUtils.isGmPackage(getActivity())) {
                    md=false;
                    FragmentActivity activity1 = getActivity();
                    if (activity1 instanceof Reloadable) {
                        Reloadable reloadable = (Reloadable) activity1;
                        reloadable.reload();
                    }
                }
            }
        });
        // Pull-to-zoom without parallax, with sensitivity 1.5 and a 500 ms zoom time.
        pullZoomView.setIsParallax(false);
        pullZoomView.setIsZoomEnable(true);
        pullZoomView.setSensitive(1.5f);
        pullZoomView.setZoomTime(500);
        dailyProgressBar = (ProgressBar) rootLayout.findViewById(R.id.alc_weather_15days_progressBar);
        hourlyProgressBar = (ProgressBar) rootLayout.findViewById(R.id.alc_weather_24hours_progressBar);
        detailProgressBar = (ProgressBar) rootLayout.findViewById(R.id.alc_weather_detail_progressBar);

        caishenTalkText = (TextView) rootLayout.findViewById(R.id.alc_weahter_caishenTalkText);
        caishenImage = (ImageView) rootLayout.findViewById(R.id.alc_weather_caishenImage);

        xianxingContainer = (LinearLayout) rootLayout.findViewById(R.id.alc_weather_top_xianxing_container);
        airText = (TextView) rootLayout.findViewById(R.id.alc_weather_kongqiText);
        tempText = (TextView) rootLayout.findViewById(R.id.alc_weather_tempText);
        stateText = (TextView) rootLayout.findViewById(R.id.alc_weather_stateText);
        humidityText = (TextView) rootLayout.findViewById(R.id.alc_weather_top_shidu_tv);
        updateTimeText = (TextView) rootLayout.findViewById(R.id.alc_weather_updateText);
        windText = (TextView) rootLayout.findViewById(R.id.alc_weather_top_fengli_tv);
        stateImage = (ImageView) rootLayout.findViewById(R.id.alc_weather_stateImage);
        xianxingText = (TextView) rootLayout.findViewById(R.id.alc_weather_top_xianxing_tv);
        hourContainer = (LinearLayout) rootLayout.findViewById(R.id.alc_weather_hourView);

        lineChartView = (WeatherLineChartView) rootLayout.findViewById(R.id.alc_weather_15_days_chartview);
        guideGrid = (GridView) rootLayout.findViewById(R.id.alc_weather_guideView);
        guideGrid.setFocusable(false);
        sunView = (WeatherSunView) rootLayout.findViewById(R.id.alc_weather_richu_view);
        detailLayout = (LinearLayout) rootLayout.findViewById(R.id.alc_weather_detail_Horizontal);
        comfortText = (TextView) rootLayout.findViewById(R.id.alc_weather_detail_tigan_tv);
        feelsLikeText = (TextView) rootLayout.findViewById(R.id.alc_weather_detail_nengjiandu_tv);
        windSpeedText = (TextView) rootLayout.findViewById(R.id.alc_weather_detail_fengsu_tv);
        pressureText = (TextView) rootLayout.findViewById(R.id.alc_weather_detail_qiya_tv);
        dailyNoDataText = (TextView) rootLayout.findViewById(R.id.alc_weather_15days_no_data);
        hourlyNoDataText = (TextView) rootLayout.findViewById(R.id.alc_weather_24_no_data);
        detailNoDataText = (TextView) rootLayout.findViewById(R.id.alc_weather_detail_no_data);
        xianxingLine = rootLayout.findViewById(R.id.alc_weather_top_xianxing_line);
        adLine = rootLayout.findViewById(R.id.alc_weather_top_ad_line);
        adView = rootLayout.findViewById(R.id.alc_weather_top_ad);

        // Tapping a no-data text retries that section with a forced refresh through onClick.
        dailyNoDataText.setOnClickListener(this);
        hourlyNoDataText.setOnClickListener(this);
        detailNoDataText.setOnClickListener(this);

        dailyScroll = (HorizontalScrollView) rootLayout.findViewById(R.id.alc_weather_15_scrollvew);
        // Returns false so the scroller still handles the touch; the listener only logs the first
        // swipe, on the two action codes it checks.
        dailyScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!dailyScrolled) {
                    if (motionEvent.getAction() == 0x7 || motionEvent.getAction() == 0x1) {
                        dailyScrolled = true;
                        EventLogger.logWeatherClicked(getActivity(), "15天天气滑动");
                    }
                }
                return false;
            }
        });

        hourlyScroll = (HorizontalScrollView) rootLayout.findViewById(R.id.alc_weather_24_scrollvew);
        hourlyScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!hourlyScrolled) {
                    if (motionEvent.getAction() == 0x7 || motionEvent.getAction() == 0x1) {
                        hourlyScrolled = true;
                        EventLogger.logWeatherClicked(getActivity(), "24小时天气滑动");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Bound in initViews and used only by the scroll listener setup there.
     */
    private PullZoomView pullZoomView;

    /**
     * Each empty field hides its item row and separator, though the text is still set afterwards;
     * feels-like and visibility share one separator, so either being empty hides it. comfortText
     * receives the formatted feels-like value and feelsLikeText the visibility value. Wind speed
     * "12" shows as "12km/h", while pressure is shown without an empty check.
     */
    private void showDetails(WeatherNow now) {
        if (TextUtils.isEmpty(now.feelsLike)) {
            rootLayout.findViewById(R.id.alc_weather_detail_yunliang_line).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.alc_weather_tigan_item_ll).setVisibility(View.GONE);
        }
        String ganmaoString = WeatherFormatter.formatTemperature(now.feelsLike);
        comfortText.setText(ganmaoString);

        if (TextUtils.isEmpty(now.visibility)) {
            rootLayout.findViewById(R.id.alc_weather_detail_yunliang_line).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.alc_weather_detail_nengjiandu_ll).setVisibility(View.GONE);
        }
        String nengjianduString = WeatherFormatter.formatVisibility(now.visibility);
        feelsLikeText.setText(nengjianduString);

        if (TextUtils.isEmpty(now.windSpeed)) {
            rootLayout.findViewById(R.id.alc_weather_fengsu_line).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.alc_weather_fengsu_item_ll).setVisibility(View.GONE);
        }
        String fengsuString = now.windSpeed + "km/h";
        windSpeedText.setText(fengsuString);
        String qiyaString = WeatherFormatter.formatPressure(now.pressure);
        pressureText.setText(qiyaString);
    }

    /**
     * Keeps the restriction container and its separator line in step.
     */
    private void setXianxingVisible(boolean isVisible) {
        xianxingContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        xianxingLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the ad row and its separator by the remote item group's enabled flag, then
     * fills it from the first item only: its title as text, its name as an image URL when
     * non-empty, and a tap that opens or downloads it under the "alc_weather_ad" tag.
     */
    private void loadAd() {
        ItemGroup itemGroup = UmengConfig.getWeatherTop(getActivity());
        boolean isVisible = itemGroup.isEnabled();
        adView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        adLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            List<AppItem> appItems = itemGroup.getItems();
            if (!appItems.isEmpty()) {
                final AppItem item = appItems.get(0);
                ImageView imageView = (ImageView) adView.findViewById(R.id.alc_weather_top_ad_icon);
                TextView textView = (TextView) adView.findViewById(R.id.alc_weather_top_ad_text);
                textView.setText(item.getTitle());
                if (!TextUtils.isEmpty(item.getName())) {
                    ImageLoader.getInstance().displayImage(item.getName(), imageView);
                }
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppItem.openOrDownload(getActivity(), "alc_weather_ad", item);
                    }
                });
            }
        }
    }

    /**
     * Set true when the alarm animation ends and flipped by each tap on caishenImage.
     */
    public boolean talkVisible;

    private void showGuide() {
        // Shown only on the first run for this key. The guide appears 300 ms later and is skipped
        // if getCityNameView returns no target.
        if (AlmanacPrefs.isFirstRun(getActivity(), "weather_gudie_0")) {
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Guards the delayed run against a missing root layout.
                    if (rootLayout != null) {
                        GuideWeatherPage guidePage = new GuideWeatherPage(getActivity());
                        View target = activity.getCityNameView();
                        if (target != null) {
                            guidePage.addClipItem(target, 2);
                            guidePage.show(rootLayout, android.view.Gravity.NO_GRAVITY, false);
                        }
                    }
                }
            }, 300L);
        }
    }

    /**
     * Hides the alarm image before the request, so an alarm from an earlier load is not left
     * showing. Errors are ignored, and only the first alarm in a non-empty list is passed to
     * showAlarm.
     */
    private void loadAlarm(final boolean isRefresh) {
        caishenImage.setVisibility(View.GONE);
        weatherRequest.fetchWeatherAlarm(isRefresh, cityInfo.city, new WeatherCallbacks.AlarmCallback() {
            @Override
            public void onResult(HttpError e) {

            }

            @Override
            public void onAlarmsLoaded(List<WeatherAlarm> weatherAlarms) {
                if (!isDetached()&&!weatherAlarms.isEmpty() && weatherAlarms.size() != 0) {
                    final WeatherAlarm alarm = weatherAlarms.get(0);
                    showAlarm(alarm);
                }
            }
        });
    }

    /**
     * Null until the first successful current-weather response; the share handler returns early
     * while it is null.
     */
    private WeatherNow currentWeather;

    /**
     * Hides the whole life-index block; used on error and on a null suggestion.
     */
    private void hideGuideItem() {
        rootLayout.findViewById(R.id.alc_weather_guide_item).setVisibility(View.GONE);
    }

    /**
     * Requests the daily series with the titleOne display option. An error stops the spinner and
     * keeps a visible chart, or shows the no-data text when the scroller is not yet visible;
     * success hands the list to the line chart.
     */
    private void loadDaily(final boolean isRefresh) {
        dailyProgressBar.setVisibility(View.VISIBLE);
        dailyNoDataText.setVisibility(View.GONE);
        weatherRequest.fetchWeatherDaily(isRefresh, cityInfo.city, WeatherUtils.DisplayTitles.titleOne, new WeatherCallbacks.DailyCallback() {
            @Override
            public void onResult(HttpError e) {
                if (!isDetached()) {
                    if (dailyScroll.getVisibility() == View.VISIBLE) {
                        dailyProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        dailyNoDataText.setVisibility(View.VISIBLE);
                        dailyScroll.setVisibility(View.INVISIBLE);
                        dailyProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onDailyLoaded(List<WeatherDaliy> weatherDaliies) {
                if (!isDetached()) {
                    dailyNoDataText.setVisibility(View.GONE);
                    dailyScroll.setVisibility(View.VISIBLE);
                    lineChartView.setData(weatherDaliies);
                    dailyScroll.setVisibility(View.VISIBLE);
                    dailyProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Has no progress bar of its own; an error or a null suggestion hides the block, and anything
     * else fills the grid.
     */
    private void loadLifeIndex(final boolean isRefresh) {
        weatherRequest.fetchLifeSuggestion(isRefresh, cityInfo.city, new WeatherCallbacks.SuggestionCallback() {
            @Override
            public void onResult(HttpError e) {
                if (!isDetached()) {
                    hideGuideItem();
                }

            }

            @Override
            public void onSuggestionLoaded(Suggestion suggestion) {
                if (!isDetached()) {
                    if (suggestion == null) {
                        hideGuideItem();
                    } else {
                        showLifeIndexes(suggestion);
                    }
                }
            }
        });
    }

    /**
     * Shares the detail section with the current-weather success path: either success makes
     * detailLayout visible, and an error shows no-data only when neither has. The sun view gets
     * the first entry of the list.
     */
    private void loadSun(final boolean isRefresh) {
        detailProgressBar.setVisibility(View.VISIBLE);
        detailNoDataText.setVisibility(View.GONE);
        weatherRequest.fetchSunRise(isRefresh, cityInfo.city, new WeatherCallbacks.SunCallback() {
            @Override
            public void onResult(HttpError e) {
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    detailProgressBar.setVisibility(View.GONE);
                } else {
                    detailProgressBar.setVisibility(View.GONE);
                    detailNoDataText.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSunList(List<SunInfo> sunInfos) {
                if (!isDetached()) {
                    detailProgressBar.setVisibility(View.GONE);
                    detailNoDataText.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    sunView.setWeatherSunsetSun(sunInfos.get(0));
                }
            }
        });
    }

    /**
     * Marks the page as loaded before starting a non-forced load of every section, so a later
     * visibility change will not load again.
     */
    public void reload() {
        dataLoaded = true;
        loadAll(false);
    }

    /**
     * Registration here pairs with the unregister in onDestroy, and lets the onEventMainThread
     * handlers below receive events.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (WeatherDetailActivity) context;
        EventBus.getDefault().register(this);
        Logger.debug("WeatherDetailFragment[weather] onAttach");
    }

    /**
     * Retries follow the section: the hourly no-data text reruns all of loadWeather (now, hourly,
     * air and restriction), while the detail no-data text reruns only loadSun.
     */
    @Override
    public void onClick(View v) {
        if (v == dailyNoDataText) {
            loadDaily(true);
        } else if (v == hourlyNoDataText) {
            loadWeather(true);
        } else if (v == detailNoDataText) {
            loadSun(true);
        }
    }

    /**
     * A non-null rootLayout means this instance already built its view, so arguments, language
     * mode and the request manager are not read again and only viewReused is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("WeatherDetailFragment[weather] onCreate :");
        if (rootLayout != null) {
            viewReused = true;
        } else {
            languageMode = LocaleUtils.getLanguageMode(getActivity());
            cityInfo = (CityInfo) getArguments().getSerializable(CityInfo.class.getSimpleName());
            pagerPosition = getArguments().getInt(ARG_LOCATION_PARCELABLE, -1);
            // replace removes every occurrence of "市", not just a trailing one.
            cityInfo.city = cityInfo.city.replace("市", "");
            Logger.debug("[weather] 城市名称:" + cityInfo.city);
            weatherRequest = WeatherDataManager.getInstance(getContext().getApplicationContext());
        }
    }

    /**
     * Inflates without a parent only the first time and returns the same root on every later call,
     * which is what lets a reused instance keep its bound views and data.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("WeatherDetailFragment[weather] onCreateView :");
        if (rootLayout == null) {
            rootLayout = (ViewGroup) inflater.inflate(R.layout.alc_fragment_weather_details, null);
        }
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Matches on the stripped city name and forces a full refresh only when the event's visible
     * flag is true; dataLoaded is neither checked nor set here.
     */
    public void onEventMainThread(StringFlagEvent event) {

        if (event.text.equals(cityInfo.city)) {
            if (event.visible) {
                loadAll(true);
            }
        }
    }

    /**
     * Shares only from the page whose position equals the event code, and only once current
     * weather is known. The image comes from the weather icon drawable, which must be a
     * BitmapDrawable for the cast; the title carries today's date as yyyy/MM/dd, and the share
     * text is the formatted content, a space, then the city URL.
     */
    public void onEventMainThread(CodeEvent event) {
        if (pagerPosition != event.code) {
            return;
        }
        if (currentWeather == null) {
            return;
        }
        int flagResId = WeatherFormatter.getWeatherIcon(getActivity(), currentWeather.code);
        Bitmap mapImage = ((BitmapDrawable) StringResources.getDrawable(flagResId)).getBitmap();
        String date = DateUtils.formatNow("yyyy/MM/dd");
        String shareTitle = StringResources.getString(R.string.alc_weather_share_title, date);
        String shareContent = StringResources.getString(R.string.alc_weather_share_content, cityInfo.city, currentWeather.text + WeatherFormatter.formatTemperature(
                currentWeather.temperature), WeatherFormatter.formatHumidity(currentWeather.humidity), currentWeather.windDirection);
        String shareUrl = StringResources.getString(R.string.alc_weather_share_url, cityInfo.cityId);
        ShareManager.init(getActivity());
        ShareContent params = new ShareContent();
        params.url = shareUrl;
        params.bitmap = mapImage;
        params.title = shareTitle;
        String weiboShareContent = shareContent + " " + shareUrl;
        params.text = weiboShareContent;
        ShareListener listener = new ShareListener() {

            @Override
            public void onSuccess(Platform platform) {
                ToastUtils.show(getActivity(), R.string.alc_share_success);
            }

            @Override
            public void onCancel(Platform platform) {
                ToastUtils.show(getActivity(), R.string.alc_share_cancel);
            }

        };
        ShareManager.getInstance().share(getActivity(), params, listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("WeatherDetailFragment[weather] onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("WeatherDetailFragment[weather] onResume rootLayout:" + (rootLayout == null));
    }

    /**
     * Skipped entirely for a reused view. The first pager page loads at once, and other pages wait
     * for setUserVisibleHint.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("WeatherDetailFragment[weather] onViewCreated :" + cityInfo.city + " ---" + pagerPosition);
        if (!viewReused) {
            initViews();
            showGuide();
            loadAd();
            if (pagerPosition == 0) {
                reload();
            }
        }
    }

    /**
     * May be called before the view exists, so the rootLayout check defers loading until there is
     * a layout; for example, the first swipe onto page 2 after its view is created calls reload,
     * and later swipes skip it because dataLoaded is true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("WeatherDetailFragment[weather] setUserVisibleHint :" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!dataLoaded && rootLayout != null) {
                reload();
            }
        }
    }

    /**
     * Set once in onCreate. Mode 1 sends alarm texts through ChineseConverter.toTraditional.
     */
    private int languageMode;
}
