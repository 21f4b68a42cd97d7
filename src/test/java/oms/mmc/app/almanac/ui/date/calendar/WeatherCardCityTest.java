/*
 * Checks that the weather card on home's calendar, with no city kept, starts CityChoiceActivity
 * for a result, and that the city handed back is stored in CityCache. The setup repeats
 * MonthCalendarTest.openCalendar's resets by hand because it opens on the current time rather than
 * a February 2024 day. It also clears the kept cities before home starts.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.settings.AlmanacPrefs;

import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardViewManager;
import oms.mmc.app.almanac.weather.CityChoiceActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.weather.utils.CityCache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import oms.mmc.app.almanac.ServerTest;

/**
 * The calendar's weather card without a city opens the city choice; the city it hands back (under
 * "cityinfo", request 596) is kept, so the card then shows that city's weather.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherCardCityTest extends ServerTest {

    @Test
    public void cityPickedFromTheCardIsKept() {
        // Home's calendar on today (other days show no weather card) with 今日 and 天气, as in a new process,
        // and no city kept.
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(CardViewManager.class, "instance", null);
        AlmanacDataLoader.reset(context);
        AlmanacPrefs.markCardVersion(context);
        AlmanacPrefs.setString(context, "cards", "0,1,");
        // commit writes synchronously, so the empty list is in place before home reads it.
        CityCache.getCityPrefs(context).edit().putString("city_cache_key", "[]").commit();  // no city yet
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Today, because only today's calendar shows the weather card.
        ActivityLauncher.openHomeCalendarTab(from, System.currentTimeMillis());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MonthCalendarTest.cardView(home, Card.CType.WETH).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CityChoiceActivity.class.getName(), started.intent.getComponent().getClassName());

        CityInfo city = new CityInfo();
        city.cityId = "WBJ001";
        city.city = "北京";
        // The result intent carries only the "cityinfo" extra, a CityInfo with just an id and a
        // name.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("cityinfo", city));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one city is kept, the one handed back.
        assertEquals(1, CityCache.loadCities(home).size());
        assertEquals("WBJ001", CityCache.loadCities(home).get(0).cityId);
    }
}
