/*
 * Supplies LunarData's lunar names from the app's string arrays, which are read once when the
 * object is made, so a change of app language needs a new instance. The getters index the arrays
 * directly, so a key outside an array's bounds throws ArrayIndexOutOfBoundsException.
 */
package oms.mmc.app.almanac.data;

import android.content.Context;
import android.content.res.Resources;

import com.velviria.alg.lunar.LunarData;

import oms.mmc.app.almanac.R;

/**
 * Lunar names from the app's resources (so they follow the app's language); what the resources
 * do not carry (shichen and na yin names) comes from the library through LunarData.
 */
public class LunarTextResources extends LunarData {

    private final String[] gan;
    private final String[] zhi;
    private final String[] animals;
    private final String[] days;
    private final String[] months;
    private final String[] leapMonths;
    private final String[] riGanWuxing;
    private final String[] riZhiWuxing;
    private final String[] jieqi;

    public LunarTextResources(Context context) {
        Resources res = context.getResources();
        gan = res.getStringArray(R.array.oms_mmc_tian_gan);
        zhi = res.getStringArray(R.array.oms_mmc_di_zhi);
        animals = res.getStringArray(R.array.oms_mmc_animals);
        days = res.getStringArray(R.array.oms_mmc_lunar_day);
        months = res.getStringArray(R.array.oms_mmc_lunar_month);
        leapMonths = res.getStringArray(R.array.oms_mmc_leap_month);
        riGanWuxing = res.getStringArray(R.array.oms_mmc_rigan_wuxing);
        riZhiWuxing = res.getStringArray(R.array.oms_mmc_rizhi_wuxing);
        jieqi = res.getStringArray(R.array.oms_mmc_jieqi);
    }

    @Override
    public String getGan(int key) {
        // The key is the position in the oms_mmc_tian_gan array; getZhi and the other getters work
        // the same way on their own arrays.
        return gan[key];
    }

    @Override
    public String getZhi(int key) {
        return zhi[key];
    }

    @Override
    public String[] getLunarMonthNames() {
        // Returns the array itself, not a copy, so a caller's change to it shows in every later
        // call.
        return months;
    }

    @Override
    public String[] getLeapMonthNames() {
        // Returns the same array every time, like getLunarMonthNames.
        return leapMonths;
    }

    @Override
    public String getDay(int key) {
        return days[key];
    }

    @Override
    public String getAnimal(int key) {
        return animals[key];
    }

    @Override
    public String getRiGanWuxing(int key) {
        return riGanWuxing[key];
    }

    @Override
    public String getRiZhiWuxing(int key) {
        return riZhiWuxing[key];
    }

    @Override
    public String getJieqi(int key) {
        return jieqi[key];
    }
}
