/*
 * Copies the stored language and region from AlmanacPrefs into LocaleUtils' static fields, which
 * later text look-ups read, so it has to run before a widget builds its texts.
 */
package com.velviria.utils;

import android.content.Context;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.LocaleUtils;

/**
 * Set-up a widget provider needs before it draws: the stored language and region, which the
 * widget texts are chosen by.
 */
public class Initializer {

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        LocaleUtils.languageMode = AlmanacPrefs.getLanguage(app);
        LocaleUtils.regionIndex = AlmanacPrefs.getRegion(app);
    }
}
