/*
 * Turns raw almanac calculations for a date into display-ready almanac records: lunar names,
 * stem-branch text, festivals, solar terms, sunrise data, hour-by-hour luck and Pengzu sayings. A
 * lazily created singleton holds the calculation factory, the festival manager and a set of
 * unlockable picture ids, all set up once by init in the constructor. createAlmanacData fills one
 * record from a HuangLi. getAlmanacData, getWeekAlmanacList and getAlmanacList first ask the
 * factory for HuangLi values, and the list methods then run each one through buildAlmanacData to
 * choose the short label for the day cell. release tears the shared state down and clears the
 * singleton, so a later getInstance builds a fresh one.
 */
package oms.mmc.app.almanac.data;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.velviria.alg.huangli.HuangLiUtils;
import com.velviria.alg.huangli.core.HuangLi;
import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarCache;
import com.velviria.alg.lunar.LunarData;
import com.velviria.alg.lunar.LunarUtils;
import com.nlf.calendar.Holiday;
import com.velviria.feast.core.Feast;
import com.velviria.feast.core.FeastManager;
import com.velviria.util.StringResources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.lbs.LocationHelper;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;
import oms.mmc.asset.AssetHelper;
import oms.mmc.tool.astronomical.calendar.AstronomicalCalendar;
import oms.mmc.tool.astronomical.calendar.LunarInfoList;
import oms.mmc.util.Logger;

public class AlmanacDataFactory {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile AlmanacDataFactory instance;

    /**
     * Both stay -1 until init reads them from LocaleUtils; they then pick the language and region
     * used by the almanac and festival factories.
     */
    private int language = -1;
    private int countryCode = -1;

    /**
     * Cached once per instance so getGanZhiName can avoid a resource lookup on every call; the
     * static getGanZhiString fetches the arrays each time instead.
     */
    private String[] tianGanNames = StringResources.getStringArray(R.array.oms_mmc_tian_gan);
    private String[] diZhiNames = StringResources.getStringArray(R.array.oms_mmc_di_zhi);

    /**
     * Stored as the application context so the singleton does not hold on to whatever Activity
     * first asked for it.
     */
    private Context appContext;       // ApplicationContext.
    private HuangLiFactory huangLiFactory;
    private FeastManager feastManager;
    private LunarTextResources lunarTextResources;

    /**
     * 内存缓存数据
     */
    public LruCache<String, CalendarDay[][]> cache;

    /**
     * Ids of festival and solar-term pictures that count as unlocked; filled by init from a
     * resource array and emptied and nulled by release.
     */
    private HashSet<Integer> caiTuUnlockIds;

    /**
     * Private, so instances come only from getInstance; init must run here, because every other
     * method relies on the factories it creates.
     */
    private AlmanacDataFactory(Context context) {
        appContext = context.getApplicationContext();

        // The LruCache here uses its default size of one per entry, so this caps the cache at 2048
        // month grids rather than at a byte count.
        int maxSize = 2048;
        cache = new LruCache<String, CalendarDay[][]>(maxSize);

        init();
    }

    /**
     * Joins the heavenly-stem and earthly-branch names for a sixty-cycle day index with a "#"
     * separator, so callers can split the two parts again.
     */
    public static String getGanZhiString(int cyclicalDay) {
        return StringResources.getStringArray(R.array.oms_mmc_tian_gan)[Lunar.getTianGanIndex(cyclicalDay)] + "#"
                + StringResources.getStringArray(R.array.oms_mmc_di_zhi)[Lunar.getDiZhiIndex(cyclicalDay)];
    }

    private String formatString(int res, Object... args) {
        return StringResources.getString(res, args);
    }

    /**
     * Builds a full record and then replaces lunarDayStr with the short label shown for the day,
     * in priority order: a sanfu period name beats festivals, festivals beat the solar term, and
     * the term beats the plain lunar day name. isLunarDay is true only when the plain lunar name
     * is used.
     */
    private AlmanacData buildAlmanacData(HuangLi huangli, AlmanacOptions options, FeastManager.Params feastParam, String[] oms_mmc_lunar_day) {
        long start = System.currentTimeMillis();
        AlmanacData data = createAlmanacData(huangli.solar, huangli, options, feastParam);

        Logger.log("AlmanacDataFactory", "耗时2:" + (System.currentTimeMillis() - start));
        data.isLunarDay = false;
        String jieQiStr = null;
        // A jieqi of -1 means no solar term falls on this day, so jieQiStr stays null.
        if (huangli.jieqi != -1) {
            jieQiStr = Lunar.getJieQiString(huangli.jieqi, lunarTextResources);
        }
        // Starts from the first festival's name. A type-2 festival anywhere in the list then wins
        // and ends the loop. Any non-null entry met before one, while the first festival is not
        // type 2, switches the label to the solar term. Example: festivals of types [1, 2] on a
        // solar-term day give the term first, then the second festival's name.
        if (data.festivalList.size() > 0) {
            List<Feast> jiers = data.festivalList;
            Feast bigger = jiers.get(0);
            data.lunarDayStr = bigger.name;
            Logger.debug("[datafactory] jieri:" + bigger.name);

            // 节日判别，区分大小节日
            for (Feast jr : jiers) {
                if (jr != null) {
                    if (jr.festivalType == 2) {
                        data.lunarDayStr = jr.name;
                        break;
                    } else if (!TextUtils.isEmpty(jieQiStr) && 2 != bigger.festivalType) {
                        // 第一个节日不是类型 2 且有节气时，则显示节气
                        data.lunarDayStr = jieQiStr;
                    }
                }
            }
        } else if (!TextUtils.isEmpty(jieQiStr)) {
            data.lunarDayStr = jieQiStr;
        } else {
            // The first day of a lunar month shows the month name instead of a day name. Month
            // values above 12 mark leap months: lunarMonth 13 gives month 12, which reads index 0
            // of the leap-month array.
            data.isLunarDay = true;
            if (data.lunarDay == 1) {
                int month = data.lunarMonth - 1;
                if (month < 12) {
                    data.lunarDayStr = getStringArray3(R.array.oms_mmc_lunar_month)[month];
                } else {
                    data.lunarDayStr = getStringArray3(R.array.oms_mmc_leap_month)[month - 12];
                }
            } else {
                // lunarDay is 1-based, hence the minus one when indexing the day-name array passed
                // in by the caller.
                data.lunarDayStr = oms_mmc_lunar_day[data.lunarDay - 1];
            }
        }

        // Checked last, so a sanfu period name overrides any label chosen above; getSanJiuFuPrefix
        // returns null when fujiu matches none of the three names.
        String sanjiuFu = getSanJiuFuPrefix(data.fujiu);
        if (!TextUtils.isEmpty(sanjiuFu)) {
            data.lunarDayStr = sanjiuFu;
        }
        return data;
    }

    /**
     * Double-checked locking: the unsynchronized check keeps the common path lock-free, and the
     * second check inside the lock stops two threads from both building an instance. Only the
     * first caller's context is used.
     */
    static AlmanacDataFactory getInstance(Context context) {

        if (instance == null) {
            synchronized (AlmanacDataFactory.class) {
                if (instance == null) {
                    instance = new AlmanacDataFactory(context);
                    logMessage("[instance] code="+instance.language);
                }
            }
        }

        return instance;
    }

    public static void logMessage(String msg) {
        Logger.log("[almanac]", msg);
    }

    /**
     * Gives the stem-branch name of each of 13 two-hour periods of a day. Slot i is sampled at
     * hour i*2, minute 18, and slot 12 at 23:18, so it falls in the late hour that crosses
     * midnight. Example: i = 5 samples 10:18. month is the 0-based Calendar month.
     */
    public static String[] getCyclicalTimeStrings(int year, int month, int date) {

        Calendar cal = Calendar.getInstance();
        String[] times = new String[13];
        for (int i = 0; i < 13; i++) {
            int h = i * 2;
            if (i == 12) {
                h = 23;
            }
            cal.set(year, month, date, h, 18);

            times[i] = Lunar.getCyclicalString(LunarUtils.fromCalendar(cal).getCyclicalTime());
        }
        return times;
    }

    /**
     * 初始化参数信息
     */
    private synchronized void init() {
        // Language mode 3 is resolved below to a concrete language type before either factory is
        // created with it.
        language = LocaleUtils.getLanguageMode(appContext);
        countryCode = LocaleUtils.regionIndex;
        lunarTextResources = new LunarTextResources(appContext);

        if (language == 3) {
            language = LocaleUtils.getLanguageType(appContext);
        }
        logMessage("language:" + language + "countryCode:" + countryCode);
        // Sets a static flag on LunarData, so the choice of traditional text applies to every
        // later lunar formatting in the process, not just this instance.
        LunarData.traditional = language == 1;

        /**
         * 初始化黄历工厂
         */
        huangLiFactory = HuangLiFactory.create(language, new HuangLiFactory.StreamProvider() {
            @Override
            public InputStream openStream(String name) {
                InputStream is = null;
                try {
                    is = AssetHelper.openAsset(appContext, "data_hl.dt", name);
                } catch (Exception e) {
                }
                return is;
            }
        });

        /**
         * 初始化节日工厂
         */
        feastManager = FeastManager.create(language, countryCode);

        /**
         * 初始化xml配置彩图节日ID
         */
        caiTuUnlockIds = new HashSet<Integer>();

        // Copied into a HashSet so createAlmanacData can test ids with contains instead of
        // scanning the array.
        int[] unlockids = getIntArray(R.array.almanac_caitu_ids_unlock);
        for (int id : unlockids) {
            caiTuUnlockIds.add(id);
        }

    }

    /**
     * An id of -1 is never special. Otherwise the id is compared in its decimal string form with
     * two resource string arrays, one of solar-term ids and one of major-holiday ids.
     */
    public static boolean isSpecialDay(int id) {
        if (id != -1) {
            String[] jieqiIds = StringResources.getStringArray(R.array.solar_terms_id);
            String[] holidayIds = StringResources.getStringArray(R.array.big_holiday_id);
            if (Arrays.asList(jieqiIds).contains(String.valueOf(id)) || Arrays.asList(holidayIds).contains(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same 13 sampling times as getCyclicalTimeStrings, but keeps only the heavenly-stem part of
     * each period's stem-branch.
     */
    public static String[] getShichenGanNames(int year, int month, int date) {
        Calendar cal = Calendar.getInstance();
        String[] strs = new String[13];
        for (int i = 0; i < 13; i++) {
            int h = i * 2;
            if (i == 12) {
                h = 23;
            }
            cal.set(year, month, date, h, 18);

            strs[i] = Lunar.getTianGanString(LunarUtils.fromCalendar(cal).getCyclicalTime());
        }
        return strs;
    }

    private String getString(int id) {
        return StringResources.getString(id);
    }

    private String[] getStringArray3(int resId) {
        return StringResources.getStringArray(resId);
    }

    private int[] getIntArray(int resId) {
        return StringResources.getIntArray(resId);
    }

    /**
     * Instance version of getGanZhiString that uses the arrays cached in the fields.
     */
    private String getGanZhiName(int cyclicalDay) {
        return tianGanNames[Lunar.getTianGanIndex(cyclicalDay)] + "#" + diZhiNames[Lunar.getDiZhiIndex(cyclicalDay)];
    }

    /**
     * Options passed to the calculation factory, plus flags this class reads itself: Pengzu
     * sayings, whether to skip the solar and weekday strings, and whether to add sunrise and
     * moonrise data from the cached location.
     */
    public static class AlmanacOptions {
        public HuangLiFactory.Options options;

        // 彭祖
        public boolean showPengzu;

        /**
         * 不取阳历信息
         */
        public boolean skipSolarInfo = false;

        /**
         * 使用位置信息
         */
        public boolean useLbs = false;

        /**
         * @param options 要解析的参数
         */
        public AlmanacOptions(HuangLiFactory.Options options) {
            this.options = options;
        }
    }

    /**
     * 根据黄历数据生成黄历信息
     *
     * @return 黄历信息
     */
    public AlmanacData createAlmanacData(Calendar solar, HuangLi huangLi, AlmanacOptions options, FeastManager.Params feastParameter) {
        // Works in fixed stages: the base date strings, the zodiac and month-size text, festivals
        // and public holidays, the picture id and solar-term text, optional location data, and
        // then one block for each flag set in options.options. Only a flag that is set fills its
        // group of fields.
        long st = System.currentTimeMillis();
        AlmanacData data = new AlmanacData(huangLi);

        // The stem repeats every 10 days and the branch every 12, so these remainders index the
        // day's stem and branch five-element arrays below.
        int tian = data.cyclicalDay % 10;
        int di = data.cyclicalDay % 12;

        data.lunarDayStr = Lunar.getLunarDayString(data.lunarDay, lunarTextResources);
        data.cyclicalDayStr = getGanZhiName(data.cyclicalDay);

        if (!options.skipSolarInfo) {
            // solarMonth is 0-based, as in Calendar, so one is added for display while the English
            // month array is indexed directly.
            data.solarStr = this.formatString(R.string.almanac_calendar_year_month, data.solarYear, data.solarMonth + 1);
            data.monthStrEn = this.getStringArray3(R.array.almanac_month_en)[data.solarMonth];

            data.lunarDateStr = Lunar.getLunarDateString(data.lunar);
            data.lunarMonthStr = Lunar.getLunarMonthString(data.lunarMonth, lunarTextResources);
            data.lunarYearStr = Lunar.getLunarYearString(data.lunarYear);

            data.cyclicalYearStr = Lunar.getCyclicalString(data.cyclicalYear, lunarTextResources);
            data.cyclicalMonthStr = Lunar.getCyclicalString(data.cyclicalMonth, lunarTextResources);
            data.cyclicalDayStr = this.getGanZhiName(data.cyclicalDay);
            data.cyclicalTimeStr = Lunar.getCyclicalString(data.cyclicalTime, lunarTextResources);

            // 纳音和五行
            data.nayinwuxingStr = Lunar.getNaYingWuXingFromCyclica(data.cyclicalDay, lunarTextResources);

            // 星期
            data.weekCNStr = this.getStringArray3(R.array.almanac_week_cn)[data.week - 1];
            data.weekENStr = this.getStringArray3(R.array.almanac_week_en)[data.week - 1];
            // 干支五行
            // 日天干五行
            data.tianGanWuXingStr = getStringArray3(R.array.oms_mmc_rigan_wuxing)[tian];
            // 日地支五行
            data.diZhiWuXingStr = getStringArray3(R.array.oms_mmc_rizhi_wuxing)[di];
        }

        Logger.log("AlmanacDataFactory", "耗时3:" + (System.currentTimeMillis() - st));
        // 农历带大小月
        int animalIndex = Lunar.getAnimalIndex(data.lunarYear);
        StringBuffer sb = new StringBuffer(Lunar.getAnimal(animalIndex, lunarTextResources)); // 生肖

        sb.append(this.getString(R.string.alc_base_year));
        sb.append(data.lunarMonthStr);

        // A lunar month of 30 days is marked as a long month; any other length is marked as short.
        if (data.maxLunarDays == 30) {
            sb.append("\u5927");
        } else {
            sb.append("\u5c0f");
        }
        data.lunarStr = sb.toString();

        //取节日和节气字符串值
        // 节日,取得第一个进行存储
        data.festivalList = feastManager.getFeasts(data, feastParameter);
        // the region's days off and make-up days
        Holiday holiday = feastManager.getHoliday(data.solarYear, data.solarMonth + 1, data.solarDay);
        // A holiday marked as a work day is a make-up working day; any other holiday entry is a
        // public day off. With no entry, both flags stay false.
        data.isTiaoXiu = holiday != null && holiday.isWork();
        data.isPublicHoliday = holiday != null && !holiday.isWork();

        int caitu = -1;
        // 节日彩图，查找第一个彩图进行解锁作参考
        if (data.festivalList.size() > 0) {
            // Only the first festival is considered for a picture. If its id is not in the unlock
            // set, there is no festival picture at all, even when a later festival's id is
            // unlocked.
            caitu = data.festivalList.get(0).id;

            // 是否有解锁彩图。找不到第一个彩图对应的id,则对于解锁也无效
            if (!caiTuUnlockIds.contains(caitu)) {
                caitu = -1;
            }
        }

        // jieQiStr starts as the sanfu or jiujiu period text, or empty; a solar term is appended
        // after it on a new line.
        if (!TextUtils.isEmpty(data.fujiu)) {
            data.jieQiStr = data.fujiu;
        } else {
            data.jieQiStr = "";
        }
        // 节气
        if (data.jieqi != -1) {
            StringBuffer jqSb = new StringBuffer().append(Lunar.getJieQiString(data.jieqi, lunarTextResources));
            Calendar time = null;
            // Even term indexes take their exact time from jieInMonth and odd ones from qiInMonth;
            // only the hour and minute are shown.
            if (data.jieqi % 2 == 0) {
                time = data.jieInMonth;
            } else {
                time = data.qiInMonth;
            }

            int hour = time.get(Calendar.HOUR_OF_DAY);
            int minute = time.get(Calendar.MINUTE);
            StringBuffer date = jqSb.append("(").append(this.formatString(R.string.almanac_jieqi_time, hour, minute)).append(")");
            if (!"".equals(data.jieQiStr)) {
                data.jieQiStr = data.jieQiStr + "\n";
            }
            data.jieQiStr = data.jieQiStr + date.toString();

            if (caitu == -1) {
                // Solar-term picture ids are 900 plus the term index, so term 3 gives 903. They
                // are used only when no festival picture was found and the id is unlocked.
                int jieqiCaituId = 900 + data.jieqi;
                if (caiTuUnlockIds.contains(jieqiCaituId)) {
                    caitu = jieqiCaituId;
                }
            }
        }

        data.caiTuId = caitu;

        // A day with an unlocked picture counts as a holiday; this also switches the hour
        // highlight colour below to red.
        if (caitu != -1) {
            data.isHoliday = true;
        }

        if (options.useLbs && LocationHelper.isLocationCached(appContext)) {
            double[] coordinates = LocationHelper.getCoordinatesInRadians(appContext);
            // A cached position of exactly (0, 0) is treated as no position, and the sunrise and
            // moonrise fields are left unset.
            if (coordinates[0] != 0 || coordinates[1] != 0) {

                // The time zone is derived from the longitude alone, then passed with the
                // coordinates to the astronomical calculation for this solar day.
                int gmtTimeZone = LocationHelper.longitudeToTimeZone(coordinates[0]);
                LunarInfoList info = AstronomicalCalendar.calculate(data.solarYear, data.solarMonth, data.solarDay, coordinates[0], coordinates[1], gmtTimeZone);
                data.richu = (String) info.s;
                data.riluo = (String) info.j;
                data.zhongtian = (String) info.z;
                data.yueluo = info.Mj;
                data.yuechu = info.Ms;
                data.yuezhong = info.Mz;

                data.tianliang = (String) info.c;
                data.tianhei = (String) info.h;

                data.sunTime = (String) info.sj; // 日出时分
                data.dayTime = (String) info.ch; // 昼长时间
            }
        }

        if (options.options.jianChuXingXiu) {
            // 建除
            String[] jianChu = this.getString(R.string.almanac_jianchu).split(" ");
            // 星宿
            String[] xingXiu = this.getString(R.string.almanac_xingxiu).split(" ");
            // 星宿名
            String[] titles = this.getString(R.string.almanac_xingxiu_full_title).split("#");

            data.xingXiuStr = xingXiu[data.xingxiu];
            data.xingXiuFullStr = titles[data.xingxiu];
            data.jianChuStr = jianChu[data.jianchu];
        }
        if (options.options.chongSha) {
            // 冲煞
            String[] animals = getStringArray3(R.array.oms_mmc_animals);
            // 冲煞范围
            data.animalfwStr = getStringArray3(R.array.almanac_chongsha_fanwei)[data.animalfw];
            // 冲煞年数
            data.animalnsStr = String.valueOf(data.animalns);
            // 正冲生肖
            data.animalzcStr = this.formatString(R.string.almanac_zhengchong, animals[data.animal], animals[data.animalzc]);
            // 冲煞对农历
            data.animalcsnsStr = this.formatString(R.string.almanac_chongsha, data.animalfwStr, data.animalnsStr);
        }
        if (options.options.xingShen) {
            // 逐日星神
            data.xingshenStr = getStringArray3(R.array.almanac_zhirixingshen)[data.xingshen];
        }
        // 吉神方位
        if (options.options.fangWei) {
            // 吉神方位
            String[] fws = getStringArray3(R.array.almanac_fanwei);
            // 喜神方位
            data.xishenfwStr = fws[data.xishenfw];
            // 贵神方位
            data.guishenfwStr = fws[data.guishenfw];
            // 阴贵神方位
            data.yinguishenfwStr = fws[data.yinguishenfw];
            // 财神
            data.caishenfwStr = fws[data.caishenfw];
            // 生门
            data.shengmenfwStr = fws[data.shengmenfw];
        }

        // Builds three aligned rows for the twelve two-hour periods: the luck markers, the period
        // stems and the branch names. When the date is today, the current period is coloured in
        // every row.
        if (options.options.shiChen) {
            Calendar cal = Calendar.getInstance();
            // 十二时辰吉凶：-1 凶，0 无，1 吉
            String xiong = this.getString(R.string.almanac_xiong);
            String ji = this.getString(R.string.almanac_ji);

            StringBuilder jiXiongSb = new StringBuilder();
            int[] shichenxiongji = data.shichenxiongji;
            // Records where each period's marker starts, because periods with value 0 add no text,
            // only the separating space, so positions cannot be computed from the index.
            int[] slotStarts = new int[shichenxiongji.length];
            for (int i = 0; i < shichenxiongji.length; i++) {
                slotStarts[i] = jiXiongSb.length();
                if (shichenxiongji[i] == -1) {
                    jiXiongSb.append(xiong);
                } else if (shichenxiongji[i] == 1) {
                    jiXiongSb.append(ji);
                }
                if (i != shichenxiongji.length - 1) {
                    jiXiongSb.append(" ");
                }
            }

            // 十二时辰干开始时刻
            String[] shichenganstr = getShichenGanNames(data.solarYear, data.solarMonth, data.solarDay);

            StringBuilder ganSb = new StringBuilder();

            for (String shiChenGan : shichenganstr) {
                ganSb.append(shiChenGan);
                ganSb.append(" ");
            }

            if (HuangLiUtils.isSameDay(cal, solar)) {
                int lunarTime = Lunar.getLunarTime(cal.get(Calendar.HOUR_OF_DAY));
                // Lunar time 12 is folded into slot 0, so the late hour before midnight and the
                // early hour after it highlight the same first period.
                if (lunarTime == 12) {
                    lunarTime = 0;
                }

                int color = R.color.alc_hl_color_red_first;
                if (!data.isHoliday) {
                    color = R.color.alc_hl_color_green_first;
                }
                SpannableString ganStr = new SpannableString(ganSb.toString().substring(0, ganSb.length() - 3));
                // Position lunarTime*2 colours one character, so the joined stems and the branch
                // resource are read as one character per period plus a separator.
                ganStr.setSpan(new ForegroundColorSpan(StringResources.getColor(color)), lunarTime * 2, lunarTime * 2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                data.shichenGanStr = ganStr;

                SpannableString jiXiongStr = new SpannableString(jiXiongSb);
                // A period with value 0 has no marker, so nothing is coloured in the luck row for
                // it.
                if (shichenxiongji[lunarTime] != 0) {
                    jiXiongStr.setSpan(new ForegroundColorSpan(StringResources.getColor(color)), slotStarts[lunarTime], slotStarts[lunarTime] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                data.shichenjixiongStr = jiXiongStr;

                SpannableString zhiStr = new SpannableString(this.getString(R.string.almanac_huangli_sier_shichen));
                zhiStr.setSpan(new ForegroundColorSpan(StringResources.getColor(color)), lunarTime * 2, lunarTime * 2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                data.shichenZhiStr = zhiStr;
            } else {
                data.shichenGanStr = new SpannableString(ganSb.toString().substring(0, ganSb.length() - 3));
                data.shichenjixiongStr = new SpannableString(jiXiongSb);
                data.shichenZhiStr = new SpannableString(this.getString(R.string.almanac_huangli_sier_shichen));
            }
        }

        if (options.options.yiJi) {
            // The factory may return an enum instead of a list of activities; its ordinal picks
            // the matching text from the alc_data_yiji_auto array.
            if (data.yidata instanceof HuangLiFactory.YIJI) {
                HuangLiFactory.YIJI yiData = (HuangLiFactory.YIJI) data.yidata;
                data.yidata = getStringArray3(R.array.alc_data_yiji_auto)[yiData.ordinal()];
            }
            if (data.jidata instanceof HuangLiFactory.YIJI) {
                HuangLiFactory.YIJI jijata = (HuangLiFactory.YIJI) data.jidata;
                data.jidata = getStringArray3(R.array.alc_data_yiji_auto)[jijata.ordinal()];
            }

            // The extra suitable text is appended only when the HuangLi's own yidata matches none
            // of the entries in alc_yiji_ji_items and extension data exists.
            boolean isJiData = true;
            String[] jiItems = appContext.getResources().getStringArray(R.array.alc_yiji_ji_items);
            for (String ji : jiItems) {
                if (ji.equals(huangLi.yidata)) {
                    isJiData = false;
                    break;
                }
            }

            if (isJiData && data.yidataExt != null) {
                HuangLiFactory.YI_EXT yidataExt = (HuangLiFactory.YI_EXT) data.yidataExt;
                data.yidata = data.yidata + getStringArray3(R.array.alc_data_yiji_ext)[yidataExt.ordinal()];
            }
        }

        // 彭祖
        if (options.showPengzu) {
            // get offset
            int ganIndex = Lunar.getTianGanIndex(huangLi.cyclicalDay);
            int zhiIndex = Lunar.getDiZhiIndex(huangLi.cyclicalDay);
            int jianChuIndex = huangLi.jianchu;

            data.pzGanLabel = StringResources.getStringArray(R.array.alc_pz_gan_label)[ganIndex];
            data.pzGanDesc = StringResources.getStringArray(R.array.alc_pz_gan_desc)[ganIndex];
            data.pzZhiLabel = StringResources.getStringArray(R.array.alc_pz_zhi_label)[zhiIndex];
            data.pzZhiDesc = StringResources.getStringArray(R.array.alc_pz_zhi_desc)[zhiIndex];
            // Full-width Chinese commas in the twelve-officer label are turned into spaces.
            data.pzJianchuLabel = StringResources.getStringArray(R.array.alc_pz_jianchu_label)[jianChuIndex].replaceAll("，", " ");
            data.pzJianchuDesc = StringResources.getStringArray(R.array.alc_pz_jianchu_desc)[jianChuIndex];
        }

        return data;
    }

    /**
     * Works on a copy so the caller's Calendar is never modified; the hour is set to 0 before
     * asking the factory, and the same copy is passed on as the solar date.
     */
    public AlmanacData getAlmanacData(Calendar solar, AlmanacOptions options, FeastManager.Params feastParameter) {
        // 阳历
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(solar.getTimeInMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);

        HuangLi huangli = huangLiFactory.getHuangLi(cal, options.options);
        return createAlmanacData(cal, huangli, options, feastParameter);
    }

    /**
     * Clears the process-wide lunar caches and the singleton reference, so any method called on
     * this instance afterwards hits the nulled fields; a later getInstance creates and initialises
     * a fresh one.
     */
    public synchronized void release() {
        caiTuUnlockIds.clear();
        caiTuUnlockIds = null;

        cache.evictAll();
        // 清楚内存
        LunarCache.clearCaches();

        // 释放资源
        huangLiFactory.release();
        huangLiFactory = null;
        // 释放节日资源
        feastManager.release();
        feastManager = null;
        // 释放单例
        instance = null;
    }

    /**
     * Returns the first two characters of the matching start, middle or end sanfu name when fujiu
     * equals one of them exactly; it returns null for an empty fujiu or any other text.
     */
    public String getSanJiuFuPrefix(String fujiu) {
        String sanjiuFu = null; // 三伏的大字
        if (!TextUtils.isEmpty(fujiu)) {
            String chufu = StringResources.getString(R.string.alc_sanjiu_chufu);
            String zhongfu = StringResources.getString(R.string.alc_sanjiu_zhongfu);
            String mofu = StringResources.getString(R.string.alc_sanjiu_mofu);

            if (chufu.equals(fujiu)) {
                sanjiuFu = chufu.substring(0, 2);
            } else if (zhongfu.equals(fujiu)) {
                sanjiuFu = zhongfu.substring(0, 2);
            } else if (mofu.equals(fujiu)) {
                sanjiuFu = mofu.substring(0, 2);
            }
        }
        return sanjiuFu;
    }

    /**
     * 获取这周的黄历数据列表
     */
    public List<AlmanacData> getWeekAlmanacList(Calendar calendar, AlmanacOptions options, FeastManager.Params feastParameter) {
        // Copied for the same reason as in getAlmanacData, though without resetting the hour. The
        // lunar day names are loaded once and shared by every buildAlmanacData call in the loop.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(calendar.getTimeInMillis());

        List<AlmanacData> almanacDatas = new ArrayList<AlmanacData>();
        String[] oms_mmc_lunar_day = this.getStringArray3(R.array.oms_mmc_lunar_day);
        HuangLiFactory.Options huangLiOptions = options.options;
        for (HuangLi huangli : huangLiFactory.getWeek(cal, huangLiOptions)) {
            Logger.debug("huangli->week:" + huangli.toString());
            AlmanacData data = buildAlmanacData(huangli, options, feastParameter, oms_mmc_lunar_day);
            almanacDatas.add(data);

        }
        return almanacDatas;
    }

    /**
     * Same flow as getWeekAlmanacList, but the range of days comes from the factory's
     * getHuangLiList instead of getWeek.
     */
    public List<AlmanacData> getAlmanacList(Calendar calendar, AlmanacOptions options, FeastManager.Params feastParameter) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(calendar.getTimeInMillis());

        String[] oms_mmc_lunar_day = this.getStringArray3(R.array.oms_mmc_lunar_day);
        List<AlmanacData> almanacDatas = new ArrayList<AlmanacData>();
        HuangLiFactory.Options huangLiOptions = options.options;
        for (HuangLi huangli : huangLiFactory.getHuangLiList(cal, huangLiOptions)) {
            AlmanacData data = buildAlmanacData(huangli, options, feastParameter, oms_mmc_lunar_day);
            almanacDatas.add(data);
        }
        return almanacDatas;
    }

}
