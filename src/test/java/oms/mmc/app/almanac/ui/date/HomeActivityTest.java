/*
 * Drives the app's start through Robolectric. splashThen builds SplashActivity from a given intent
 * and polls the application for the first activity it starts, which the tests then build or
 * inspect. Other tests build HomeActivity directly. They check the selected tab and fragment, and
 * that a second home opened and destroyed while the first is stopped leaves the first still
 * updating its date card. They also check that the almanac tab's load-more opens the treasury
 * screen, and that back presses show a rate dialog and then an exit dialog. The fixed 360 by 640
 * dp screen keeps layouts the same on every run.
 */
package oms.mmc.app.almanac.ui.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.GregorianCalendar;

import com.velviria.framework.recyclerview.ui.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.SplashActivity;
import oms.mmc.app.almanac.ui.date.calendar.fragment.CalendarFragment;
import oms.mmc.fortunetelling.gm.treasury.BaoKuBarActivity;

/**
 * The start (J1-J3): the launcher reaches home on the tab the intent names, on a first run too; push extras go to their target;
 * back on home offers the rate prompt, then the exit confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeActivityTest {

    /**
     * Returns the first activity intent the splash starts, or null if none appears within 400
     * rounds.
     */
    private Intent splashThen(Intent splash) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // The day data is warmed up on a background thread; the splash animation runs on the main one.
        Intent next = null;
        // The main looper's clock stays below the splash's ten-second fallback.
        for (int i = 0; i < 400 && next == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // 400 rounds of 20 ms move the looper 8 seconds at most, under the ten-second
            // fallback. The intent found therefore comes from the splash's normal path and not
            // from its timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void launcherReachesHomeOnTheNamedTab() {
        // A first run (fresh preferences): this GM build skips the guide.
        Intent splash = new Intent(Intent.ACTION_MAIN).putExtra("action_tab_type", "t_h_calendar");
        Intent home = splashThen(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The intent the splash produced is fed to HomeActivity, so it must carry the calendar tab
        // for the checks below to pass.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // idle runs the posted work that attaches the tab's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.alc_home_tab_calendar, ((RadioGroup) activity.findViewById(R.id.alc_home_tabs)).getCheckedRadioButtonId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.alc_home_content) instanceof CalendarFragment);
        assertEquals("t_h_calendar", activity.getCurrentTab());
    }

    @Test
    public void aSecondHomeOpenedAndClosedLeavesTheFirstWorking() {
        Intent calendar = new Intent().putExtra("action_tab_type", "t_h_calendar");
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, calendar).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first home is only paused and stopped, not destroyed, so it comes back through
        // restart and resume after the second one is gone.
        first.pause().stop();
        // home again from the launcher or a widget day, then closed
        Robolectric.buildActivity(HomeActivity.class, calendar).setup().pause().stop().destroy();
        first.restart().resume();
        TextView solarDate = first.get().findViewById(R.id.alc_card_today_solar_date);
        String before = solarDate.getText().toString();
        CalendarFragment cards = (CalendarFragment) first.get().getSupportFragmentManager().findFragmentById(R.id.alc_home_content);
        // Month 6 is July because GregorianCalendar counts months from 0. The date card text is
        // read before and after the selection, and any change counts as working.
        cards.onDateSelected(new GregorianCalendar(2026, 6, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, solarDate.getText().toString());
    }

    @Test
    public void theAlmanacTabsLoadMoreOpensTheTreasury() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("action_tab_type", "t_h_huangli")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshLayout pull = activity.findViewById(R.id.alc_home_huangli_pulllayout);
        // what a pull past the list's foot calls
        ReflectionHelpers.<PullToRefreshLayout.OnPullListener>getField(pull, "onPullListener").onLoadMore(pull);
        assertEquals(BaoKuBarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushExtrasOpenTheirTarget() {
        Intent splash = new Intent(Intent.ACTION_MAIN).putExtra("action", "102")
                .putExtra("actioncontent", "https://play.google.com/store/apps/details?id=oms.mmc.demo");
        Intent target = splashThen(splash);
        // The store web address given as actioncontent for action 102 must come out as a
        // market-scheme address with the same id.
        assertEquals("market://details?id=oms.mmc.demo", target.getDataString());
    }

    @Test
    public void backOffersTheRatePromptThenTheExitConfirmation() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first back press shows the rate dialog. Only after it is dismissed does the second
        // press show a different dialog.
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.dismiss();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotSame(rate, exit);
        assertTrue(exit.isShowing());
        // Clicking alc_yueli_exit_waive_btn in the exit dialog finishes the activity.
        exit.findViewById(R.id.alc_yueli_exit_waive_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
