/*
 * Builds HuangLi days from the calendar library. init must run once with an Android Context; it
 * stores the application context and adds the later holiday rows to the library. create then
 * returns a factory whose language decides whether library texts are converted to traditional
 * characters. getHuangLi, getHuangLiList and getWeek reduce their date to local midnight and pass
 * each day to compute, which reads every almanac value from the library's lunar object and turns
 * names into the indexes listed above. flyStars and getFeixingNumbers derive the nine-palace grids
 * from a centre star.
 */
package com.velviria.alg.huangli.core;

import android.content.Context;

import com.nlf.calendar.Fu;
import com.nlf.calendar.I18n;
import com.nlf.calendar.LunarTime;
import com.nlf.calendar.NineStar;
import com.nlf.calendar.ShuJiu;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.HolidayUtil;
import com.nlf.calendar.util.LunarUtil;
import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.common.ChineseConverter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Computes a day's almanac (HuangLi) with cn.6tail:lunar.
 * <p>
 * Index conventions of the HuangLi fields (the app's string arrays follow them):
 * directions (xishenfw, guishenfw, yinguishenfw, caishenfw, shengmenfw, stemDirections) 0..7 =
 * 正南 西南 正西 西北 正北 东北 正东 东南; animalfw (煞) 0..3 = 东 南 西 北; jianchu 0..11 from 建;
 * xingxiu 0..27 from 角; xingshen and jinfujing 0..11 from 青龙 (the day's 黄道/黑道 god); liuyao
 * 0..5 from 先胜; wuhou 0..71 from 蚯蚓结 (冬至's first); luHu a branch, luJin a stem or -1.
 */
public class HuangLiFactory {

    static {
        // This block runs first during class initialisation, ahead of the static block below that
        // reads LunarUtil's position tables.
        I18n.init();
    }

    /** First and last day the app shows: 1901-01-01 .. 2049-12-31. */
    public static final Calendar BASE_CALENDAR = day(1901, 0, 1);
    public static final Calendar minCalendar = BASE_CALENDAR;
    public static final Calendar maxCalendar = day(2049, 11, 31);
    /**
     * Millisecond bounds are taken at local midnight, because day() clears every time field.
     */
    public static final long BASE_MILLIS = BASE_CALENDAR.getTimeInMillis();
    public static final long minTimeInMillis = BASE_MILLIS;
    public static final long maxTimeInMillis = maxCalendar.getTimeInMillis();

    /** Read by the huangli asset loader. */
    public static Object applicationContext;

    /** Directions of 喜神, 福神, 财神, 阳贵, 阴贵 by the day's stem. */
    public static final int[][] stemDirections = new int[10][5];

    /**
     * Trigrams in the direction order 0..7 listed above; direction() returns a trigram's position
     * here, so 离 gives 0 (正南), 巽 gives 7 (东南), and an unknown name gives -1.
     */
    private static final String DIRECTION_GUA = "离坤兑乾坎艮震巽";
    private static final String SHA_DIRECTION = "东南西北";
    /**
     * The 28 mansions in order from 角, so a mansion's position in this string is its xingxiu
     * index.
     */
    private static final String XIU = "角亢氐房心尾箕斗牛女虚危室壁奎娄胃昴毕觜参井鬼柳星张翼轸";
    /** Cells of the 3x3 grid (south on top) as directions; -1 the centre. */
    private static final int[] CELL_DIRECTION = {7, 0, 1, 6, -1, 2, 5, 4, 3};
    /**
     * Base nine-palace square, row by row with south on top and star 5 in the centre; flyStars
     * shifts every cell of it.
     */
    private static final int[] LUO_SHU = {4, 9, 2, 3, 5, 7, 8, 1, 6};

    static {
        // The library's position tables are indexed by stem from 1, hence i + 1 for stem i; the
        // five columns follow the order in the stemDirections comment.
        for (int i = 0; i < 10; i++) {
            stemDirections[i][0] = direction(LunarUtil.POSITION_XI[i + 1]);
            stemDirections[i][1] = direction(LunarUtil.POSITION_FU[i + 1]);
            stemDirections[i][2] = direction(LunarUtil.POSITION_CAI[i + 1]);
            stemDirections[i][3] = direction(LunarUtil.POSITION_YANG_GUI[i + 1]);
            stemDirections[i][4] = direction(LunarUtil.POSITION_YIN_GUI[i + 1]);
        }
    }

    /**
     * Holiday arrangements from 2024 on, in the library's row format (day, name index, work flag,
     * target day), as lunar-javascript 1.7.7 holds them; cn.6tail:lunar 1.6.3 ends with 2023.
     */
    private static final String HOLIDAYS_SINCE_2024 = "202312300120240101202312310120240101202401010120240101202402041020240210202402101120240210"
            + "202402111120240210202402121120240210202402131120240210202402141120240210202402151120240210"
            + "202402161120240210202402171120240210202402181020240210202404042120240404202404052120240404"
            + "202404062120240404202404072020240404202404283020240501202405013120240501202405023120240501"
            + "202405033120240501202405043120240501202405053120240501202405113020240501202406084120240610"
            + "202406094120240610202406104120240610202409145020240917202409155120240917202409165120240917"
            + "202409175120240917202409296020241001202410016120241001202410026120241001202410036120241001"
            + "202410046120241001202410056120241001202410066120241001202410076120241001202410126020241001"
            + "202501010120250101202501261020250129202501281120250129202501291120250129202501301120250129"
            + "202501311120250129202502011120250129202502021120250129202502031120250129202502041120250129"
            + "202502081020250129202504042120250404202504052120250404202504062120250404202504273020250501"
            + "202505013120250501202505023120250501202505033120250501202505043120250501202505053120250501"
            + "202505314120250531202506014120250531202506024120250531202509287020251001202510017120251001"
            + "202510027120251001202510037120251001202510047120251001202510057120251001202510067120251001"
            + "202510077120251001202510087120251001202510117020251001202601010120260101202601020120260101"
            + "202601030120260101202601040020260101202602141020260217202602151120260217202602161120260217"
            + "202602171120260217202602181120260217202602191120260217202602201120260217202602211120260217"
            + "202602221120260217202602231120260217202602281020260217202604042120260405202604052120260405"
            + "202604062120260405202605013120260501202605023120260501202605033120260501202605043120260501"
            + "202605053120260501202605093020260501202606194120260619202606204120260619202606214120260619"
            + "202609206020261001202609255120260925202609265120260925202609275120260925202610016120261001"
            + "202610026120261001202610036120261001202610046120261001202610056120261001202610066120261001"
            + "202610076120261001202610106020261001";

    /** 0 简体, 1 繁体 (the library's texts are converted), 2 English. */
    private final int language;
    private final StreamProvider streamProvider;

    private HuangLiFactory(int language, StreamProvider provider) {
        this.language = language;
        this.streamProvider = provider;
    }

    public static void init(Context context) {
        // Storing the application context keeps a shorter-lived Context, such as an Activity, from
        // being held by this static field.
        applicationContext = context.getApplicationContext();
        // Adds the HOLIDAYS_SINCE_2024 rows to the library's holiday data; this must happen before
        // holidays from 2024 on are looked up.
        HolidayUtil.fix(HOLIDAYS_SINCE_2024);
    }

    public static HuangLiFactory create(int language, StreamProvider provider) {
        return new HuangLiFactory(language, provider);
    }

    /** Nothing to free: the library keeps its tables statically. */
    public void release() {
    }

    public HuangLi getHuangLi(Calendar calendar, Options options) {
        // Rebuilds the date from year, month and day, so the hour is dropped and the caller's
        // Calendar is never stored in the result.
        Calendar cal = day(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return compute(cal);
    }

    /** 42 days (six weeks) from the date given, the month grid's first cell. */
    public List<HuangLi> getHuangLiList(Calendar start, Options options) {
        return getDays(start, 42);
    }

    /** Seven days from the date given. */
    public List<HuangLi> getWeek(Calendar start, Options options) {
        return getDays(start, 7);
    }

    private List<HuangLi> getDays(Calendar start, int count) {
        List<HuangLi> list = new ArrayList<HuangLi>(count);
        // Starts at the start date's local midnight; cal.add below rolls over month and year ends,
        // so 31 January is followed by 1 February.
        Calendar cal = day(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < count; i++) {
            // Each day gets a clone because cal keeps advancing; without it every HuangLi would
            // share one Calendar that ends on the last date.
            list.add(compute((Calendar) cal.clone()));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    private static Calendar day(int year, int month, int date) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes milliseconds and every other field, so two calls for one date give equal
        // getTimeInMillis in the default time zone.
        cal.clear();
        cal.set(year, month, date, 0, 0, 0);
        return cal;
    }

    private static int direction(String gua) {
        return DIRECTION_GUA.indexOf(gua);
    }

    private String text(String s) {
        // Only language 1 converts; for 0 and 2 the library's simplified text is returned
        // unchanged.
        return language == 1 ? ChineseConverter.toTraditional(s) : s;
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            if (sb.length() > 0) {
                sb.append('#');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Returns the position counted from from, so with from = 1 the library's entry at 1 becomes
     * index 0; returns -1 when the value is absent or appears only before from.
     */
    private static int indexOf(String[] array, String value, int from) {
        for (int i = from; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i - from;
            }
        }
        return -1;
    }

    private HuangLi compute(Calendar cal) {
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int dd = cal.get(Calendar.DAY_OF_MONTH);
        // The library counts months from 1, Calendar from 0.
        Solar solar = Solar.fromYmd(y, m + 1, dd);
        com.nlf.calendar.Lunar l = solar.getLunar();

        HuangLi h = new HuangLi();
        h.solar = cal;
        h.lunar = LunarUtils.solarToLunar(cal);
        h.solarYear = y;
        h.solarMonth = m;
        h.solarDay = dd;
        h.week = cal.get(Calendar.DAY_OF_WEEK);
        h.isWeekEnd = h.week == Calendar.SATURDAY || h.week == Calendar.SUNDAY;

        h.lunarYear = h.lunar.getLunarYear();
        h.lunarMonth = h.lunar.getLunarMonth();
        h.lunarDay = h.lunar.getLunarDay();
        h.maxLunarDays = LunarUtils.getLunarMonthDays(h.lunarYear, h.lunarMonth);
        h.cyclicalYear = h.lunar.getCyclicalYear();
        h.cyclicalMonth = h.lunar.getCyclicalMonth();
        h.cyclicalDay = h.lunar.getCyclicalDay();
        h.cyclicalTime = h.lunar.getCyclicalTime();

        // 冲煞
        h.animal = Lunar.getDiZhiIndex(h.cyclicalDay);
        h.animalzc = (h.animal + 6) % 12;
        // -1 when the library's 煞 text is not one of 东南西北.
        h.animalfw = SHA_DIRECTION.indexOf(l.getDaySha());
        // Index 0..59 of the clashing gan-zhi, built from its stem and branch.
        int chong = LunarUtil.getJiaZiIndex(l.getDayChongGan() + l.getDayChong());
        // Lunar year as a gan-zhi value, e.g. 2024 gives 2020 % 60 = 40 (甲辰); adding 60 keeps the
        // remainder non-negative.
        int yearCyclical = ((h.lunarYear - 4) % 60 + 60) % 60;
        // Age counted from 1 in the birth year: with year 40 and chong 0 (甲子) it is 41, which
        // matches a 1984 birth in 2024; the result stays in 1..60.
        h.animalns = (yearCyclical - chong + 60) % 60 + 1;

        // 节气
        h.jieqi = Lunar.indexOfJieQi(l.getJieQi());
        // Terms 2m and 2m + 1 are the 节 and 气 of Calendar month m, e.g. January (0) gives 小寒 and
        // 大寒.
        h.jieInMonth = Lunar.getSolarTermCalendar(y, m * 2);
        h.qiInMonth = Lunar.getSolarTermCalendar(y, m * 2 + 1);
        Fu fu = l.getFu();
        ShuJiu jiu = l.getShuJiu();
        // Only the first day of a 伏 or 九 period sets fujiu, and a 伏 start takes precedence over a
        // 九 start.
        if (fu != null && fu.getIndex() == 1) {
            h.fujiu = fu.getName();
        } else if (jiu != null && jiu.getIndex() == 1) {
            h.fujiu = jiu.getName();
        }

        // 宜忌
        List<String> yi = new ArrayList<String>(l.getDayYi());
        List<String> ji = l.getDayJi();
        // At least one other item is required, so a day whose only 宜 is 馀事勿取 still becomes
        // YIJI.YU_SHI_WU_QU through YIJI.of. For example, [祭祀, 馀事勿取] leaves yidata 祭祀 and sets
        // yidataExt.
        if (yi.size() > 1 && YIJI.YU_SHI_WU_QU.text.equals(yi.get(yi.size() - 1))) {
            yi.remove(yi.size() - 1);
            h.yidataExt = YI_EXT.YU_SHI_WU_QU;
        }
        h.yidata = YIJI.of(yi);
        h.jidata = YIJI.of(ji);
        // Only String results are converted; a YIJI constant is left as it is, with its simplified
        // text.
        if (h.yidata instanceof String) {
            h.yidata = text((String) h.yidata);
        }
        if (h.jidata instanceof String) {
            h.jidata = text((String) h.jidata);
        }

        // 建除, 星宿, 值神, 六曜, 物候, 禄
        h.jianchu = indexOf(LunarUtil.ZHI_XING, l.getZhiXing(), 1);
        h.xingxiu = XIU.indexOf(l.getXiu());
        h.xingshen = indexOf(LunarUtil.TIAN_SHEN, l.getDayTianShen(), 1);
        // jinfujing always holds the same index as xingshen.
        h.jinfujing = h.xingshen;
        h.liuyao = indexOf(LunarUtil.LIU_YAO, l.getLiuYao(), 0);
        h.wuhou = indexOf(LunarUtil.WU_HOU, l.getWuHou(), 0);
        String lu = l.getDayLu();
        // luHu is the branch in the first character of the 禄 text; luJin is the stem in the
        // character after its first space, or -1 when there is no space.
        h.luHu = indexOf(LunarUtil.ZHI, lu.substring(0, 1), 1);
        int jin = lu.indexOf(' ');
        h.luJin = jin < 0 ? -1 : indexOf(LunarUtil.GAN, lu.substring(jin + 1, jin + 2), 1);

        // 方位
        h.xishenfw = direction(l.getDayPositionXi());
        h.guishenfw = direction(l.getDayPositionYangGui());
        h.yinguishenfw = direction(l.getDayPositionYinGui());
        h.caishenfw = direction(l.getDayPositionCai());
        h.taishen = text(l.getDayPositionTai());

        // 时辰吉凶
        List<LunarTime> times = l.getTimes();
        // Only the first twelve entries of getTimes are read, one per shichen from 子; 吉 gives 1
        // and anything else -1.
        h.shichenxiongji = new int[12];
        for (int i = 0; i < 12; i++) {
            h.shichenxiongji[i] = "吉".equals(times.get(i).getTianShenLuck()) ? 1 : -1;
        }
        h.jishen = text(join(l.getDayJiShen()));
        h.xiongshen = text(join(l.getDayXiongSha()));

        // 九宫飞星 (the day's stars), 生门 where the eighth star flies
        h.feixing = new int[3][3];
        int[] cells = flyStars(l.getDayNineStar());
        // Stays 5 (东北) when star 8 lands in the centre, which happens when the centre star is 8:
        // (5 - 5 + 7) % 9 + 1 = 8.
        h.shengmenfw = 5;
        for (int i = 0; i < 9; i++) {
            // Cell i goes to row i / 3 and column i % 3, so the grid keeps the row-by-row order
            // with south on top.
            h.feixing[i / 3][i % 3] = cells[i];
            if (cells[i] == 8 && CELL_DIRECTION[i] >= 0) {
                h.shengmenfw = CELL_DIRECTION[i];
            }
        }

        // 麒麟日, 凤凰日 by season and mansion; 探病忌日 by the day's gan-zhi
        int season = "寅卯辰巳午未申酉戌亥子丑".indexOf(l.getMonthZhi()) / 3;
        String xiu = l.getXiu();
        h.isQilin = xiu.equals(String.valueOf("井尾牛壁".charAt(season)));
        h.isFenghuang = xiu.equals(String.valueOf("危昴胃毕".charAt(season)));
        h.isTanbing = Arrays.asList("壬寅", "壬午", "庚午", "甲寅", "乙卯", "己卯").contains(l.getDayInGanZhi());
        return h;
    }

    /** Stars of the nine cells (row by row, south on top) with star n in the centre. */
    static int[] flyStars(NineStar center) {
        // The library's star index is 0-based, so n runs 1..9.
        int n = center.getIndex() + 1;
        int[] cells = new int[9];
        for (int i = 0; i < 9; i++) {
            // Shifts each base star by n - 5 and wraps into 1..9; the second % 9 keeps negative
            // sums positive. With n = 1, the top-left base 4 gives -1 % 9 = -1, then 8, then 9;
            // the centre 5 gives 1.
            cells[i] = ((LUO_SHU[i] - 5 + n - 1) % 9 + 9) % 9 + 1;
        }
        return cells;
    }

    /** Year and month stars of a lunar date's palaces as two nine-digit numbers. */
    public static int[] getFeixingNumbers(Lunar lunar) {
        // The library wants a 1-based month; the Lunar getter returns Calendar's 0-based one.
        com.nlf.calendar.Lunar l = Solar.fromYmd(lunar.getSolarYear(), lunar.getSolarMonth() + 1, lunar.getSolarDay()).getLunar();
        return new int[]{digits(flyStars(l.getYearNineStar())), digits(flyStars(l.getMonthNineStar()))};
    }

    /**
     * Reads the nine cells as decimal digits, top-left first, so the base square gives 492357816;
     * nine digits from 1..9 always stay below Integer.MAX_VALUE.
     */
    private static int digits(int[] cells) {
        int n = 0;
        for (int c : cells) {
            n = n * 10 + c;
        }
        return n;
    }

    /** Which parts the app wants of a day. */
    public static class Options {
        public boolean yiJi = true;
        public boolean shiChen = true;
        public boolean chongSha = true;
        public boolean fangWei = true;
        public boolean xingShen = true;
        public boolean jianChuXingXiu = true;
    }

    /** Opens the data files of a language. */
    public interface StreamProvider {
        InputStream openStream(String name);
    }

    /** A day whose 宜 or 忌 is this one phrase alone. */
    public enum YIJI {
        ZHU_SHI_BU_YI("诸事不宜"), YU_SHI_WU_QU("馀事勿取");

        private final String text;

        YIJI(String text) {
            this.text = text;
        }

        /** The library writes 无 for an empty list. */
        static Object of(List<String> items) {
            // A lone 无 becomes the empty string, a lone phrase matching a constant becomes that
            // constant, and anything else, including an empty list, becomes the '#'-joined text.
            if (items.size() == 1 && "无".equals(items.get(0))) {
                return "";
            }
            if (items.size() == 1) {
                for (YIJI v : values()) {
                    if (v.text.equals(items.get(0))) {
                        return v;
                    }
                }
            }
            return join(items);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** What follows the day's 宜 list. */
    public enum YI_EXT {
        YU_SHI_WU_QU
    }
}
