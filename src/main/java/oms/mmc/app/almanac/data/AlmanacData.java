/*
 * Extends a computed HuangLi day with the strings the screens show: solar and lunar dates,
 * cyclical names, gods and directions, shichen lines, Pengzu sayings and sun and moon times. The
 * fields are public and are set one by one from outside, so each string stays null until something
 * fills it.
 */
package oms.mmc.app.almanac.data;

import com.velviria.alg.huangli.core.HuangLi;
import com.velviria.feast.core.Feast;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the almanac as the screens show it: the HuangLi values plus the display texts
 * AlmanacDataFactory fills in.
 */
public class AlmanacData extends HuangLi {

    /**
     * A fixed serialVersionUID keeps serialized days readable across builds as long as the fields
     * stay the same.
     */
    private static final long serialVersionUID = 1L;

    public String solarStr;
    public String monthStrEn;
    public String weekCNStr;
    public String weekENStr;

    public String lunarStr;
    public String lunarYearStr;
    public String lunarMonthStr;
    public String lunarDayStr;
    public String lunarDateStr;
    /** True when lunarDayStr is the plain lunar day (no festival or term). */
    public boolean isLunarDay;

    public String cyclicalYearStr;
    public String cyclicalMonthStr;
    /** "gan#zhi". */
    public String cyclicalDayStr;
    public String cyclicalTimeStr;
    public String nayinwuxingStr;
    public String tianGanWuXingStr;
    public String diZhiWuXingStr;

    public String jieQiStr;
    /**
     * Starts as an empty list, so festivals can be added and the list read without a null check.
     */
    public List<Feast> festivalList = new ArrayList<Feast>();
    public int caiTuId = -1;

    public String jianChuStr;
    public String xingXiuStr;
    public String xingXiuFullStr;
    public String xingshenStr;

    public String animalfwStr;
    public String animalnsStr;
    public String animalzcStr;
    public String animalcsnsStr;

    public String xishenfwStr;
    public String guishenfwStr;
    public String yinguishenfwStr;
    public String caishenfwStr;
    public String shengmenfwStr;

    /**
     * Typed CharSequence rather than String, so readers must not assume a plain String.
     */
    public CharSequence shichenGanStr;
    public CharSequence shichenZhiStr;
    public CharSequence shichenjixiongStr;

    public String pzGanLabel;
    public String pzGanDesc;
    public String pzZhiLabel;
    public String pzZhiDesc;
    public String pzJianchuLabel;
    public String pzJianchuDesc;

    /** Sun and moon times at the user's place (filled only with a known location). */
    public String richu;
    public String riluo;
    public String zhongtian;
    public String tianliang;
    public String tianhei;
    public String sunTime;
    public String dayTime;
    public String yuechu;
    public String yueluo;
    public String yuezhong;

    /**
     * Starts from the given HuangLi values through the super constructor; every field declared
     * here begins as null, except festivalList and caiTuId.
     */
    public AlmanacData(HuangLi huangLi) {
        super(huangLi);
    }
}
