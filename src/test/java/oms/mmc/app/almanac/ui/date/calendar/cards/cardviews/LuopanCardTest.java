/*
 * Builds the compass card directly, binds it to a fixed day's almanac data, and checks the 喜神
 * label. It then checks that a click starts LuoPanActivity carrying that day's calendar.
 * StringResources is initialised with the activity before the data is loaded.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velviria.util.StringResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.luopan.LuoPanActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar's compass card: the day's directions, and a click opens the compass for that day.
 */
@RunWith(RobolectricTestRunner.class)
public class LuopanCardTest {

    @Test
    public void cardShowsTheDirectionsAndOpensTheCompass() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        StringResources.init(activity);
        Calendar day = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so the day starts at local midnight.
        day.clear();
        day.set(2024, Calendar.FEBRUARY, 10);
        AlmanacData data = AlmanacDataLoader.load(activity, day);

        LuopanCard card = new LuopanCard(activity);
        View view = card.createView(activity.getLayoutInflater(), null, 0, data);
        card.bindView(view, null, 0, data);
        // The label is the fixed prefix, a space, then the direction string from the data.
        assertEquals("喜神 " + data.xishenfwStr,
                ((TextView) view.findViewById(R.id.alc_card_luopan_xishen_text)).getText().toString());

        view.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LuoPanActivity.class.getName(), opened.getComponent().getClassName());
        // Compared with equals, so the extra must carry the same instant and calendar settings as
        // data.solar.
        assertEquals(data.solar, opened.getSerializableExtra("ext_data"));
    }
}
