/*
 * Runs the weather screens end to end against a local HTTP server and compares what they show with
 * what that server answers for the same request. Each test saves cities through CityCache, builds
 * an activity, and then polls with waitFor. Between checks, waitFor idles the main looper so that
 * replies from background threads get delivered. Expected values come from ask, which calls the
 * server directly with the same query parameters, and private view fields are read by reflection.
 * setUp clears the static singletons and grants coarse location, so every test starts with fresh
 * managers bound to its own application.
 */
package oms.mmc.app.almanac.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velviria.base.http.error.HttpError;
import com.velviria.util.StringResources;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import oms.mmc.almanac.gm.impl.PingfenDialogAction;
import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.StringFlagEvent;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.module.lbs.bd.BdLocationClient;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.weather.api.AlcNetWorkFailFilter;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.model.SunInfo;
import oms.mmc.app.almanac.weather.model.WeatherDaliy;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.app.almanac.ServerTest;

/**
 * J17/J18: the weather screens against the weather stand-in (stubs/server WeatherApi).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherJobTest.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherJobTest extends ServerTest {
    /**
     * The application of the current test, fetched again in every setUp.
     */
    private Context context;

    /** What AlmanacApplication and AlcGMBaseApplication set up for these screens. */
    public static class App extends MMCApplication {
        @Override
        public void onCreate() {
            // Runs after the base setup, so StringResources and the two registrations are in place
            // before any activity of a test is built.
            super.onCreate();
            StringResources.init(this);
            getStatsHelper().register("alc_key_lbs_client", BdLocationClient.class);
            getStatsHelper().register("alc_key_back", PingfenDialogAction.class);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The singletons hold the application of an earlier test.
        reset(WeatherDataManager.class, "sInstance");
        // Both singletons are set to null through reflection, so the next getInstance builds a
        // fresh one for this test's application.
        reset(LocationClientManager.class, "instance");
        // Grants coarse location on the shadow application, so code that checks this permission
        // finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void detailShowsNowHourlyDailyAirAndSun() throws Exception {
        CityCache.addCity(context, city("北京", "WBJ001"));
        final WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        final WeatherDetailFragment page = page(activity);
        final View root = page.rootLayout;
        // All four parts must be filled before the checks: the temperature text, at least one
        // hourly row, and the two chart fields read by reflection.
        waitFor("the weather", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(root, R.id.alc_weather_tempText).length() > 0
                        && ((LinearLayout) root.findViewById(R.id.alc_weather_hourView)).getChildCount() > 0
                        && field(root.findViewById(R.id.alc_weather_15_days_chartview), "weatherDays") != null
                        && field(root.findViewById(R.id.alc_weather_richu_view), "sunsetInfo") != null;
            }
        });
        // This (GM) build asks for the air only on a refresh, which the refresh button posts once
        // the data is five minutes old.
        EventBus.getDefault().post(new StringFlagEvent("北京", true));
        waitFor("the air", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.alc_weather_kongqiText).getVisibility() == View.VISIBLE;
            }
        });

        // Expected values are read straight from the server's reply, so the test follows whatever
        // data that server holds.
        JSONObject now = ask("/v3/weather/now.json", "北京").getJSONObject("now");
        assertEquals(now.getString("temperature") + "°", text(root, R.id.alc_weather_tempText));
        assertEquals(now.getString("text"), text(root, R.id.alc_weather_stateText));
        assertEquals(now.getString("humidity") + "%", text(root, R.id.alc_weather_top_shidu_tv));

        LinearLayout hours = (LinearLayout) root.findViewById(R.id.alc_weather_hourView);
        JSONObject firstHour = ask("/v3/weather/hourly.json", "北京").getJSONArray("hourly").getJSONObject(0);
        // 24 and 14 match the hours and days parameters that ask sends with every request.
        assertEquals(24, hours.getChildCount());
        assertEquals(firstHour.getString("temperature") + "°", text(hours.getChildAt(0), R.id.alc_weather_24_temText));

        // The chart keeps its days in a private field; the unchecked cast is needed because
        // reflection returns Object.
        @SuppressWarnings("unchecked")
        List<WeatherDaliy> days = (List<WeatherDaliy>) field(root.findViewById(R.id.alc_weather_15_days_chartview), "weatherDays");
        JSONObject today = ask("/v3/weather/daily.json", "北京").getJSONArray("daily").getJSONObject(0);
        assertEquals(14, days.size());
        assertEquals(today.getString("date"), days.get(0).date);
        assertEquals(today.getString("high"), days.get(0).high);

        JSONObject air = ask("/v3/air/now.json", "北京").getJSONObject("air").getJSONObject("city");
        // The air text joins the aqi and the quality with two spaces between them.
        assertEquals(air.getString("aqi") + "  " + air.getString("quality"), text(root, R.id.alc_weather_kongqiText));
        // Clicking the air row opens a dialog, and that dialog's decor view shows the aqi again.
        root.findViewById(R.id.alc_weather_air_ll).performClick();
        assertEquals(air.getString("aqi"), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.alc_weather_air_quality_tv));

        SunInfo sun = (SunInfo) field(root.findViewById(R.id.alc_weather_richu_view), "sunsetInfo");
        JSONObject sunToday = ask("/v3/geo/sun.json", "北京").getJSONArray("sun").getJSONObject(0);
        assertEquals(sunToday.getString("sunrise"), sun.sunrise);
        assertEquals(sunToday.getString("sunset"), sun.sunset);

        // Writes the filled screen to a PNG for inspection; this step asserts nothing.
        save(activity, new File("target/screens/weather-detail.png"));
    }

    @Test
    public void unknownCityShowsNoData() throws Exception {
        // The test expects no section to get data for this id, so each section should fall back to
        // its no-data view.
        CityCache.addCity(context, city("火星", "MARS01"));
        WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        final View root = page(activity).rootLayout;
        waitFor("the no-data state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.alc_weather_24_no_data).getVisibility() == View.VISIBLE
                        && root.findViewById(R.id.alc_weather_15days_no_data).getVisibility() == View.VISIBLE
                        && root.findViewById(R.id.alc_weather_detail_no_data).getVisibility() == View.VISIBLE;
            }
        });
        // The hourly strip is hidden while its no-data view shows.
        assertEquals(View.GONE, root.findViewById(R.id.alc_weather_detail_Horizontal).getVisibility());
    }

    @Test
    public void cityAskedInTraditionalScriptGetsItsWeather() throws Exception {
        CityCache.addCity(context, city("广州", "WGZ001"));
        // languageMode is static, so the finally block puts it back to 0 and later tests run in
        // the default script.
        LocaleUtils.languageMode = 2; // traditional Chinese: the city is asked as 廣州
        try {
            WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
            final View root = page(activity).rootLayout;
            waitFor("the weather", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text(root, R.id.alc_weather_tempText).length() > 0;
                }
            });
            // The expected temperature is asked for in simplified script, so equality shows that
            // the traditional-script request reached the same city's data.
            assertEquals(ask("/v3/weather/now.json", "广州").getJSONObject("now").getString("temperature") + "°",
                    text(root, R.id.alc_weather_tempText));
        } finally {
            LocaleUtils.languageMode = 0;
        }
    }

    @Test
    public void failedRequestReachesOnErrorAndBacksOff() throws Exception {
        // Points the app at a base URL where the request fails, so the error callback runs instead
        // of the data callback.
        AlmanacConfig.setBaseUrl("http://127.0.0.1:1");
        final HttpError[] error = new HttpError[1];
        final boolean[] failed = {false};
        // Only the HttpError overload records anything; a success would leave failed false, and
        // the wait would time out.
        WeatherDataManager.getInstance(context).fetchWeatherNow(true, "北京", new WeatherCallbacks.NowCallback() {
            @Override
            public void onResult(HttpError e) {
                error[0] = e;
                failed[0] = true;
            }

            @Override
            public void onResult(NowResponse.NowResult data) {
            }
        });
        waitFor("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed[0];
            }
        });
        // One failure: the next request of this kind waits two minutes.
        assertEquals(AlcNetWorkFailFilter.IntervalTime.min_two,
                new AlcNetWorkFailFilter(context).getIntervalTime(WeatherUtils.CacheKey.weather_now));
    }

    @Test
    public void cityChoiceFindsACityBySearch() throws Exception {
        WeatherDetailActivity detail = detailWithBeijing();
        final CityChoiceActivity activity = openChoice(detail);
        // The search layout opens a dialog that holds the search view and its result list.
        activity.findViewById(R.id.alc_city_search_layout).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView) dialog.findViewById(R.id.searchView);
        // With submit false the text is only fed in; results arrive asynchronously, hence the wait
        // on the adapter count.
        search.setQuery("杭", false);
        final ListView list = (ListView) dialog.findViewById(R.id.alc_city_choice_list);
        waitFor("the search result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Clicking the first result picks 杭州, and assertChosen checks that it travels back and is
        // saved after 北京.
        click(list, 0);
        assertChosen(detail, activity, "杭州", "WHZ001");
    }

    @Test
    public void cityChoiceFindsACityByLocation() throws Exception {
        // This fix is what the later location step is expected to find, hence 上海 and WSH001 at the
        // end.
        LocationClient.setFix(new BDLocation(31.2304, 121.4737, "上海市", "上海市", "289", "南京东路"));
        WeatherDetailActivity detail = detailWithBeijing();
        final CityChoiceActivity activity = openChoice(detail);
        GridView hot = (GridView) activity.findViewById(R.id.alc_city_hot_grid);
        // Only an AlertDialog counts in the wait, so a dialog of another type shown earlier is
        // ignored.
        click(hot, 0);
        waitFor("the location dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog;
            }
        });
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertChosen(detail, activity, "上海", "WSH001");
    }

    @Test
    public void cityManagerDeletesAndReorders() throws Exception {
        CityCache.addCity(context, city("北京", "WBJ001"));
        CityCache.addCity(context, city("上海", "WSH001"));
        CityCache.addCity(context, city("广州", "WGZ001"));
        CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        oms.mmc.app.almanac.view.DragGridView grid =
                (oms.mmc.app.almanac.view.DragGridView) activity.findViewById(R.id.dragGridView);
        // Idling lets the grid fill with the three saved cities before its listener is used.
        shadowOf(Looper.getMainLooper()).idle();

        // A drag over another cell moves the city there: 广州 before 上海.
        Field listener = oms.mmc.app.almanac.view.DragGridView.class.getDeclaredField("moveListener");
        // moveListener is private, so it is read reflectively and called directly, the way a drag
        // over another cell would call it.
        listener.setAccessible(true);
        ((oms.mmc.app.almanac.view.DragGridView.OnItemMoveListener) listener.get(grid)).onItemMove(2, 1);
        // onItemMove(2, 1) moves the third city, 广州, to index 1, which gives 北京,广州,上海.
        assertEquals("北京,广州,上海", names(CityCache.loadCities(context)));

        // In edit mode the delete mark of a city removes it.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.alc_weather_action_edit));
        // The edit menu item goes straight to onOptionsItemSelected. The grid is then measured and
        // laid out by hand, so getChildAt returns real children with their delete marks.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // After the reorder, child 2 is 上海, so deleting it leaves 北京,广州.
        grid.getChildAt(2).findViewById(R.id.alc_weather_delete_image).performClick();
        assertEquals("北京,广州", names(CityCache.loadCities(context)));
    }

    @Test
    public void cityManagerAddsTheFirstCity() throws Exception {
        CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        ActivityLauncher.openCityChoice(activity);
        // The started intent is kept so that receiveResult can match the result to the request
        // that started it.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent chosen = new Intent().putExtra("cityinfo", city("北京", "WBJ001"));
        // A RESULT_OK carrying a cityinfo extra saves the first city on an empty list.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, chosen);
        assertEquals("北京", names(CityCache.loadCities(context)));
    }

    // ---- helpers ----

    /** The weather screen with a saved city (so it does not locate by itself). */
    private WeatherDetailActivity detailWithBeijing() {
        CityCache.addCity(context, city("北京", "WBJ001"));
        return Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
    }

    /** City choice as the weather screen opens it (request 596). */
    private static CityChoiceActivity openChoice(WeatherDetailActivity detail) {
        // openCityChoice starts the choice for a result; the shadow hands back that intent, which
        // then builds the real CityChoiceActivity.
        ActivityLauncher.openCityChoice(detail);
        Intent choose = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CityChoiceActivity.class, choose).setup().get();
    }

    /** The chosen city goes back to the weather screen, which saves it. */
    private void assertChosen(WeatherDetailActivity detail, final Activity choice, String name, String id)
            throws Exception {
        // The choice screen finishes once a city is picked, which can follow background work,
        // hence the polling.
        waitFor("the chosen city", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return choice.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        CityInfo chosen = (CityInfo) shadowOf(choice).getResultIntent().getSerializableExtra("cityinfo");
        assertEquals(name, chosen.city);
        assertEquals(id, chosen.cityId);
        // The result is passed back on the choice's own intent, the one the weather screen
        // started, so the shadow maps it to the original request.
        shadowOf(detail).receiveResult(choice.getIntent(), Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        // 北京 was saved first, so the chosen city must be appended after it.
        assertEquals("北京," + name, names(CityCache.loadCities(context)));
    }

    /**
     * Only the name and the id are filled; the other CityInfo fields keep their defaults.
     */
    private static CityInfo city(String name, String id) {
        CityInfo info = new CityInfo();
        info.city = name;
        info.cityId = id;
        return info;
    }

    /**
     * Joins names with commas in list order, for example [北京, 广州] gives "北京,广州". An empty list
     * gives "", and no leading comma appears because the builder starts empty.
     */
    private static String names(List<CityInfo> cities) {
        StringBuilder sb = new StringBuilder();
        for (CityInfo c : cities) {
            sb.append(sb.length() > 0 ? "," : "").append(c.city);
        }
        return sb.toString();
    }

    private static WeatherDetailFragment page(WeatherDetailActivity activity) {
        // Idling first lets the pager attach its fragments. pagerPosition 0 picks the first city
        // page among any neighbours, and no match fails as an AssertionError.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherDetailFragment && ((WeatherDetailFragment) f).pagerPosition == 0) {
                return (WeatherDetailFragment) f;
            }
        }
        throw new AssertionError("no weather page");
    }

    private static void click(AdapterView<?> view, int position) {
        // An AdapterView has no children until it is measured and laid out, so this pass makes
        // getChildAt(position) usable; position is also passed as the id.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        View item = view.getChildAt(position);
        view.performItemClick(item, position, position);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** What the weather stand-in answers for the city (results[0]). */
    private static JSONObject ask(String path, String city) throws Exception {
        // The same location, start, days and hours parameters go with every path, and the city
        // name is URL-encoded as UTF-8.
        URL url = new URL(server.baseUrl() + path + "?location=" + URLEncoder.encode(city, "UTF-8")
                + "&start=0&days=14&hours=24");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // The \A delimiter makes the scanner return the whole body as one token;
        // try-with-resources closes both the scanner and the stream.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // Every reply is expected to carry its data in results[0].
            return new JSONObject(s.next()).getJSONArray("results").getJSONObject(0);
        }
    }

    private static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass throws, and the error becomes an AssertionError.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // A null target sets the static field, so the next getInstance builds a new instance.
        f.set(null, null);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls for up to ten seconds. Each pass idles the main looper, checks the condition, then
        // sleeps 10 ms so background threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // The message names what never arrived.
        throw new AssertionError("timed out: " + what);
    }

    private static void save(Activity activity, File file) throws Exception {
        // mkdirs creates target/screens on the first run.
        file.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The bitmap has the same 1080 by 1920 size as the layout pass, so the whole decor view
        // fits in it.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
