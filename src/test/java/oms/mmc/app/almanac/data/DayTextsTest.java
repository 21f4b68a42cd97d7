/*
 * Walks 120 days from 1 March 2024, loading each through AlmanacDataLoader.load. For each day it
 * compares the ready-made strings, and the wuhou and jinfujing array entries picked by their
 * indexes, with what com.nlf.calendar computes for that date. Two single-day tests check the
 * weekday and month captions and a 宜 list whose last item is 余事勿取.
 */
package oms.mmc.app.almanac.data;

import static org.junit.Assert.assertEquals;

import com.nlf.calendar.Solar;
import com.velviria.util.StringResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.SettingActivityTest;

/**
 * The texts the day screens read from the resources by the calendar core's indexes agree with
 * cn.6tail:lunar's own texts for the same day.
 */
@RunWith(RobolectricTestRunner.class)
public class DayTextsTest {

    @Before
    public void setUp() {
        // Runs before StringResources.init, so the resources are read under the language it sets.
        SettingActivityTest.pickSimplified();
        StringResources.init(RuntimeEnvironment.application);
    }

    private static AlmanacData load(Calendar day) {
        return AlmanacDataLoader.load(RuntimeEnvironment.application, day);
    }

    @Test
    public void directionsGodsAndPhenologyFollowTheLibrary() {
        String[] wuhou = StringResources.getStringArray(R.array.alc_data_wuhou);
        String[] jinfujing = StringResources.getStringArray(R.array.alc_data_jinfujing);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.MARCH, 1);
        // 120 days take in two whole 60-day stem-branch cycles, so every day pillar the index
        // lookups depend on is met at least twice.
        for (int i = 0; i < 120; i++) {
            AlmanacData data = load(day);
            // Calendar months are zero-based and Solar.fromYmd's are one-based, hence the + 1; the
            // at suffix names the failing day in each message.
            com.nlf.calendar.Lunar l = Solar.fromYmd(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH)).getLunar();
            String at = " on " + l.getSolar();
            assertEquals("喜神" + at, l.getDayPositionXiDesc(), data.xishenfwStr);
            assertEquals("财神" + at, l.getDayPositionCaiDesc(), data.caishenfwStr);
            assertEquals("阳贵" + at, l.getDayPositionYangGuiDesc(), data.guishenfwStr);
            assertEquals("值神" + at, l.getDayTianShen(), data.xingshenStr);
            // The jinfujing index picks from the app's array, which names the god the library
            // calls 天德 as 宝光.
            assertEquals("金符经" + at, l.getDayTianShen().replace("天德", "宝光"), jinfujing[data.jinfujing]);
            // The library writes 鸣鸠拂奇羽 for the classical 鸣鸠拂其羽, which the app shows.
            assertEquals("物候" + at, l.getWuHou().replace("拂奇羽", "拂其羽"), wuhou[data.wuhou]);
            assertEquals("煞" + at, l.getDaySha(), data.animalfwStr);
            assertEquals("建除" + at, l.getZhiXing(), data.jianChuStr);
            // The library gives only the mansion's character, so only the first character of
            // xingXiuStr is compared.
            assertEquals("星宿" + at, l.getXiu(), data.xingXiuStr.substring(0, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Test
    public void weekdayAndMonthTexts() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.MARCH, 1);
        AlmanacData data = load(day);
        assertEquals("星期五", data.weekCNStr);
        assertEquals("2024年3月", data.solarStr);
    }

    @Test
    public void yiListEndingInYuShiWuQuKeepsItAsAnItem() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.JANUARY, 4);
        AlmanacData data = load(day);
        // Six items joined by #, with 余事勿取 kept as the last item.
        assertEquals("祭祀#平治道涂#除服#成服#安葬#余事勿取", data.yidata.toString());
    }
}
