/*
 * Finds today's festival and lists upcoming festivals from three sources: solar terms computed by
 * Lunar, per-region holiday text assets and the sanfu string array. getTodayFestival checks them
 * in that order and stops at the first match, so a solar term on the same day hides a holiday.
 * getUpcomingFestivals reads future holidays from the same asset through openHolidayAsset, adds
 * solar terms up to the year of the last holiday, and sorts the merged list by timestamp. Both
 * read the region and language mode from LocaleUtils.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import oms.mmc.app.almanac.data.LunarTextResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.velviria.util.StringResources;
import com.velviria.common.ChineseConverter;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.note.bean.JieriJieqi;
import com.velviria.alg.lunar.Lunar;

public class FestivalHelper {

    /**
     * The asset name joins the region and language digits, e.g. region 1 and mode 2 give
     * public_holiday_12.txt; a missing asset is logged and null is returned.
     */
    public static InputStream openHolidayAsset(Context context, int regionIndex, int languageMode) {
        String key = String.valueOf(regionIndex) + String.valueOf(languageMode);
        InputStream stream = null;
        try {
            stream = context.getResources().getAssets().open("public_holiday_" + key + ".txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static JieriJieqi getTodayFestival(Context context) {
        int regionIndex = LocaleUtils.regionIndex;
        int languageMode = LocaleUtils.getLanguageMode(context);
        // Regions above 6 fall back to 0, so only asset names with region 0 to 6 are opened.
        if (regionIndex > 6) regionIndex = 0;

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        String today = DateUtils.formatNow("yyyyMMdd");
        JieriJieqi festival = null;
        // 节气
        for (int i = 0; i < 24; i++) {
            Calendar jieqiTime = Lunar.getSolarTermCalendar(year, i);
            // Only the term falling on today's date is used; its timestamp is the term's exact
            // moment, not midnight.
            if (!DateUtils.isSameDay(now, jieqiTime)) continue;
            String jieqiName = Lunar.getJieQiString(i, new LunarTextResources(context));
            String jieqiDesc = StringResources.getStringArray(R.array.alc_jieqi_desc)[i];
            festival = new JieriJieqi();
            festival.setName(jieqiName);
            festival.setDesc(jieqiDesc);
            festival.setTimestamp(jieqiTime.getTimeInMillis() / 1000L);
            break;
        }

        if (festival == null) {
            // 节日
            InputStream stream = openHolidayAsset(context, regionIndex, languageMode);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    // Each line holds yyyyMMdd in the first 8 characters, a one-character
                    // separator, then the name and an optional description split by #.
                    String str = line.substring(0, 8);
                    String[] split = line.substring(9, line.length()).split("#");
                    String name = split[0].replace("#", "");
                    String desc = null;
                    if (split.length > 1) desc = split[1];
                    // The first line whose date equals today wins; later lines for the same day
                    // are ignored.
                    if (today.equals(str)) {
                        festival = new JieriJieqi();
                        festival.setName(name);
                        // Holiday and sanfu matches use the current time as their timestamp,
                        // because their sources carry only a day.
                        festival.setTimestamp(System.currentTimeMillis() / 1000L);
                        festival.setDesc(desc);
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (festival == null) {
            // 三伏
            String[] sanfu = StringResources.getStringArray(R.array.alc_sanfu_data);
            for (int i = 0; i < sanfu.length; i++) {
                // Each sanfu entry is yyyyMMdd#name with an optional #description; a missing
                // description becomes an empty string rather than null.
                String[] split = sanfu[i].split("#");
                String str = split[0];
                if (today.equals(str)) {
                    String name = split[1];
                    String desc = "";
                    if (split.length > 2)
                        desc = split[2];
                    festival = new JieriJieqi();
                    festival.setName(name);
                    festival.setDesc(desc);
                    festival.setTimestamp(System.currentTimeMillis() / 1000L);
                    break;
                }
            }
        }
        return festival;
    }

    public static List<JieriJieqi> getUpcomingFestivals(final Context context) {
        Calendar todayCalendar = Calendar.getInstance();
        // Start of today in seconds, converted back to millis and minus 1 ms, gives the last
        // millisecond of yesterday, so after() accepts entries dated today at midnight.
        long todayMillis = (DateUtils.dayStartSeconds(todayCalendar.getTimeInMillis() / 1000L) * 1000L - 1L);
        todayCalendar.setTimeInMillis(todayMillis); // 前一天
        List<JieriJieqi> list = new ArrayList<JieriJieqi>();

        JieriJieqi holiday = null;
        List<JieriJieqi> holidays = new ArrayList<JieriJieqi>();

        int regionIndex = LocaleUtils.regionIndex;
        int languageMode = LocaleUtils.getLanguageMode(context);
        if (regionIndex > 6) regionIndex = 0;

        Calendar date = null;
        BufferedReader bufferedReader = null;
        InputStream stream = null;
        try {
            // 节日
            stream = openHolidayAsset(context, regionIndex, languageMode);
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            date = Calendar.getInstance();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) break;
                // If parsing fails, the catch below leaves list without holidays. Entries already
                // collected in holidays still set the solar-term range.
                int year = Integer.valueOf(line.substring(0, 4));
                int month = Integer.valueOf(line.substring(4, 6));
                int day = Integer.valueOf(line.substring(6, 8));
                // clear() resets milliseconds and the other fields, so every holiday timestamp
                // lands exactly on local midnight.
                date.clear();
                date.set(year, month - 1, day, 0, 0, 0);
                String name = line.substring(9, line.length());
                if (name.contains("#")) {
                    String[] split = name.split("#");
                    name = split[0];
                }
                if (date.after(todayCalendar)) {
                    holiday = new JieriJieqi();
                    holiday.setTimestamp(date.getTimeInMillis() / 1000L);
                    // Names are converted to traditional characters only when the language mode is
                    // 2 and the region is 0.
                    if (languageMode == 2 && regionIndex == 0) {
                        name = ChineseConverter.toTraditional(name);
                    }
                    holiday.setName(name);
                    holidays.add(holiday);
                }
            }
            list.addAll(holidays);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }

        // 节气
        List<JieriJieqi> tmpList = new ArrayList<JieriJieqi>();
        // Solar terms are added only when at least one holiday was found; the range runs from the
        // current year through the year of the last collected holiday, inclusive.
        if (holidays.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            long timestamp = holidays.get(holidays.size() - 1).getTimestamp();
            calendar.setTimeInMillis(timestamp * 1000L);
            int i = todayCalendar.get(Calendar.YEAR);
            for (int j = calendar.get(Calendar.YEAR); i <= j; i++) {
                int k = 0;
                // In the current year the scan starts at index month*2, two terms per month; e.g.
                // Calendar.MONTH 5 starts at 10. after() still filters out terms already past.
                if (i == todayCalendar.get(Calendar.YEAR)) k = todayCalendar.get(Calendar.MONTH) * 2;
                while (k < 24) {
                    Calendar termTime = Lunar.getSolarTermCalendar(i, k);
                    if (termTime.after(todayCalendar)) {
                        JieriJieqi term = new JieriJieqi();
                        Calendar termDay = Calendar.getInstance();
                        termDay.setTimeInMillis(termTime.getTimeInMillis());
                        // Term times are truncated to midnight so they line up with holiday
                        // timestamps when sorted.
                        termDay.set(Calendar.HOUR_OF_DAY, 0);
                        termDay.set(Calendar.SECOND, 0);
                        termDay.set(Calendar.MINUTE, 0);
                        termDay.set(Calendar.MILLISECOND, 0);
                        term.setTimestamp(termDay.getTimeInMillis() / 1000L);
                        term.setName(Lunar.getJieQiString(k, new LunarTextResources(context)));
                        // Type 5 marks solar-term entries; holidays never set a type here.
                        term.setType(5);
                        tmpList.add(term);
                    }
                    k++;
                }
            }
        }
        // Sorting runs only when terms were added; otherwise the list keeps the asset's line
        // order.
        if (tmpList.size() > 0) {
            list.addAll(tmpList);
            Collections.sort(list, new Comparator<JieriJieqi>() {
                @Override
                public int compare(JieriJieqi o1, JieriJieqi o2) {
                    return compareJieqi(o1, o2);
                }

                private int compareJieqi(JieriJieqi first, JieriJieqi second) {
                    // Orders entries ascending by their timestamp in seconds.
                    long j0 = first.getTimestamp();
                    long j1 = second.getTimestamp();
                    long j = j0 - j1;
                    return (int) j;
                }
            });
        }
        return list;
    }
}
