/*
 * Holds one day's almanac as plain public fields. HuangLiFactory.compute creates an instance with
 * the no-argument constructor and fills the fields, and readers map the integer indexes onto
 * string arrays by the conventions in HuangLiFactory. The protected copy constructor lets a
 * subclass start from an already computed day.
 */
package com.velviria.alg.huangli.core;

import com.velviria.alg.lunar.Lunar;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One day's raw almanac values as HuangLiFactory computes them: dates, gan-zhi and the indexes
 * the app turns into text (see HuangLiFactory for what each index counts from).
 */
public class HuangLi implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local midnight of the day, as HuangLiFactory builds it from year, month and day alone.
     */
    public Calendar solar;
    public Lunar lunar;
    public int solarYear;
    /** Calendar's 0-based month. */
    public int solarMonth;
    public int solarDay;
    /** Calendar.DAY_OF_WEEK, 1 = Sunday. */
    public int week;
    public boolean isWeekEnd;

    public int lunarYear;
    /** 1..12, leap month + 12. */
    public int lunarMonth;
    public int lunarDay;
    /** Days of this lunar month (29 or 30). */
    public int maxLunarDays;

    /**
     * Gan-zhi values 0..59 with 0 = 甲子, copied from lunar; value % 10 is the stem and value % 12
     * the branch, as Lunar.getTianGanIndex and getDiZhiIndex compute them.
     */
    public int cyclicalYear;
    public int cyclicalMonth;
    public int cyclicalDay;
    public int cyclicalTime;

    /** Animal of the day's branch, the one it clashes with, sha direction and clash age. */
    public int animal;
    public int animalzc;
    public int animalfw;
    /**
     * 1..60: the age of someone born in the clashing gan-zhi year, counting the birth year as 1
     * (see HuangLiFactory.compute).
     */
    public int animalns;

    /** Solar term of the day (0 = 小寒), or -1; the moments of this month's 节 and 气. */
    public int jieqi = -1;
    public Calendar jieInMonth;
    public Calendar qiInMonth;
    /** 初伏/中伏/末伏 or 一九..九九 on the first day of one, else null. */
    public String fujiu;

    /** "#"-joined items, or a HuangLiFactory.YIJI when the day has only that one. */
    public Object yidata;
    public Object jidata;
    /** HuangLiFactory.YI_EXT or null. */
    public Object yidataExt;

    public int jianchu;
    public int xingxiu;
    public int xingshen;
    public int jinfujing;
    public int liuyao;
    public int wuhou;
    public int luHu;
    /**
     * Starts at -1, the value compute also stores when the day's 禄 text has no stem part after a
     * space.
     */
    public int luJin = -1;

    public int xishenfw;
    public int guishenfw;
    public int yinguishenfw;
    public int caishenfw;
    public int shengmenfw;

    /** Twelve shichen: 1 吉, -1 凶. */
    public int[] shichenxiongji;
    /** "#"-joined. */
    public String jishen;
    public String xiongshen;
    public String taishen;
    /** Day stars of the nine palaces, 3x3 with south on top. */
    public int[][] feixing;

    public boolean isPublicHoliday;
    public boolean isTiaoXiu;
    public boolean isHoliday;
    public boolean isQilin;
    public boolean isFenghuang;
    public boolean isTanbing;

    public HuangLi() {
    }

    /**
     * Copies field by field, so the Calendars, Lunar, arrays and 宜/忌 objects are shared with h
     * rather than duplicated; changing a cell of h.feixing also changes it in the copy.
     */
    protected HuangLi(HuangLi h) {
        solar = h.solar;
        lunar = h.lunar;
        solarYear = h.solarYear;
        solarMonth = h.solarMonth;
        solarDay = h.solarDay;
        week = h.week;
        isWeekEnd = h.isWeekEnd;
        lunarYear = h.lunarYear;
        lunarMonth = h.lunarMonth;
        lunarDay = h.lunarDay;
        maxLunarDays = h.maxLunarDays;
        cyclicalYear = h.cyclicalYear;
        cyclicalMonth = h.cyclicalMonth;
        cyclicalDay = h.cyclicalDay;
        cyclicalTime = h.cyclicalTime;
        animal = h.animal;
        animalzc = h.animalzc;
        animalfw = h.animalfw;
        animalns = h.animalns;
        jieqi = h.jieqi;
        jieInMonth = h.jieInMonth;
        qiInMonth = h.qiInMonth;
        fujiu = h.fujiu;
        yidata = h.yidata;
        jidata = h.jidata;
        yidataExt = h.yidataExt;
        jianchu = h.jianchu;
        xingxiu = h.xingxiu;
        xingshen = h.xingshen;
        jinfujing = h.jinfujing;
        liuyao = h.liuyao;
        wuhou = h.wuhou;
        luHu = h.luHu;
        luJin = h.luJin;
        xishenfw = h.xishenfw;
        guishenfw = h.guishenfw;
        yinguishenfw = h.yinguishenfw;
        caishenfw = h.caishenfw;
        shengmenfw = h.shengmenfw;
        shichenxiongji = h.shichenxiongji;
        jishen = h.jishen;
        xiongshen = h.xiongshen;
        taishen = h.taishen;
        feixing = h.feixing;
        isPublicHoliday = h.isPublicHoliday;
        isTiaoXiu = h.isTiaoXiu;
        isHoliday = h.isHoliday;
        isQilin = h.isQilin;
        isFenghuang = h.isFenghuang;
        isTanbing = h.isTanbing;
    }

    @Override
    public String toString() {
        // Adds 1 to the 0-based solarMonth, so 5 January 2024 prints as 2024-1-5 followed by the
        // lunar date's text.
        return solarYear + "-" + (solarMonth + 1) + "-" + solarDay + " " + lunar;
    }
}
