/*
 * Tests the compass screen under Robolectric with a simulated orientation sensor and a fixed day
 * passed in the intent. setUp sets the language and string resources, clears the day to midnight
 * and builds a TYPE_ORIENTATION sensor. open registers that sensor with the shadow sensor manager
 * before starting the activity, while openWithoutSensor starts without it. turn sends one event
 * carrying an azimuth, and the heading labels are read right after it without idling the looper.
 */
package oms.mmc.app.almanac.ui.luopan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velviria.util.StringResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.SettingActivityTest;
import oms.mmc.app.almanac.util.AlmanacPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The compass as LuoPanActivity joins the orientation sensor and the day's almanac.
 */
@RunWith(RobolectricTestRunner.class)
public class LuoPanActivityTest {

    private Calendar day;
    private Sensor sensor;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SettingActivityTest.pickSimplified();
        StringResources.init(context);
        day = Calendar.getInstance();
        // clear() zeroes every field, time of day included, so no part of the current time is left
        // in the day.
        day.clear();
        day.set(2024, Calendar.FEBRUARY, 10);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    }

    private LuoPanActivity open() {
        // The sensor has to be registered before the activity starts so that it finds one; without
        // it the unsupported dialog of the last test appears.
        sensors.addSensor(sensor);
        return openWithoutSensor();
    }

    private LuoPanActivity openWithoutSensor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuoPanActivity.class);
        // The Calendar itself goes in as a Serializable extra under "ext_data".
        intent.putExtra("ext_data", day);
        return Robolectric.buildActivity(LuoPanActivity.class, intent).setup().get();
    }

    private void turn(float azimuth) {
        // Only the first value, the azimuth, varies; the other two values and the timestamp stay
        // zero.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(0).setValues(new float[]{azimuth, 0f, 0f}).build());
    }

    @Test
    public void turningTheDeviceUpdatesTheHeading() {
        LuoPanActivity activity = open();

        turn(100f);
        // At 100° the direction label reads 乙, and the heading text joins the quarter name to the
        // degrees shown with one decimal.
        assertEquals("乙", ((TextView) activity.findViewById(R.id.alc_luopan_fangwei)).getText().toString());
        assertEquals("东 100.0°", ((TextView) activity.findViewById(R.id.alc_luopan_fangxiang)).getText().toString());

        turn(180f);
        assertEquals("午", ((TextView) activity.findViewById(R.id.alc_luopan_fangwei)).getText().toString());
    }

    @Test
    public void godsShowTheDirectionsOfTheDay() {
        LuoPanActivity activity = open();
        // The expected strings come from the same loader the screen uses, so these checks cover
        // how the dialogs title the values rather than the almanac figures themselves.
        AlmanacData data = AlmanacDataLoader.load(activity, day);

        // Index 2 opens the 喜神 dialog and index 4 the 财神 one, as the asserted titles show.
        activity.onJiShenClick(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("喜神：" + data.xishenfwStr,
                ((TextView) dialog.findViewById(R.id.dialog_title_text)).getText().toString());
        // 2024-02-10 is a 甲 day: 喜神 in the north-east
        assertTrue(data.xishenfwStr, data.xishenfwStr.contains("东北"));

        activity.onJiShenClick(4);
        assertEquals("财神：" + data.caishenfwStr,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_text)).getText().toString());
    }

    @Test
    public void firstVisitShowsTheGuideThenTheCalibrationHint() {
        LuoPanActivity activity = open();
        // The guide appears only after a delay, so the looper clock is advanced 600 ms before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());

        // tapping the guide away brings the calibration hint
        guide.getContentView().performClick();
        // The calibration hint is also shown after a delay once the guide is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CheckBox noMore = (CheckBox) hint.getContentView().findViewById(R.id.alc_luopan_correct_chk);
        // Checking the box writes no_more to the "luopan" preferences right away, with no save
        // step.
        noMore.setChecked(true);
        assertTrue(AlmanacPrefs.getPrefs(activity, "luopan").getBoolean("no_more", false));
    }

    @Test
    public void withoutSensorTheDialogClosesTheCompass() {
        LuoPanActivity activity = openWithoutSensor();
        // The unsupported dialog comes after a longer delay, so 1500 ms are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alc_luopan_title_unsupport),
                ((TextView) dialog.findViewById(R.id.alc_yueli_exit_text)).getText().toString());

        // The dialog's cancel button finishes the compass activity as well.
        dialog.findViewById(R.id.alc_yueli_exit_cancel_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
