/*
 * Declares the lookup through which lunar calendar code gets each display name by index, so the
 * same calculations can show either built-in text or text supplied from app resources.
 */
package com.velviria.alg.lunar;

/**
 * Names of the lunar calendar (stems, branches, animals, days, months, solar terms, na yin...).
 * LunarData gives the built-in Chinese ones; the app supplies its own from resources.
 */
public interface LunarDataSource {

    String getGan(int key);

    String getZhi(int key);

    String[] getLunarMonthNames();

    String[] getLeapMonthNames();

    String getDay(int key);

    String getShi(int key);

    String getAnimal(int key);

    String getNayin(int key);

    String getRiGanWuxing(int key);

    String getRiZhiWuxing(int key);

    String getJieqi(int key);
}
