/*
 * Works out which language and locale the app uses. The static languageMode field is shared
 * process-wide and holds the app's choice. getLanguageMode maps 1, 2 and 3 to codes 0, 1 and 2,
 * and otherwise derives the code from the device locale via getLanguageType. getLocaleForApp turns
 * the stored language preference into a Locale, and setLocale applies one to the resources and
 * refreshes the UI.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.velviria.core.uit.service.UITService;

import java.util.Locale;

import oms.mmc.app.almanac.ApplicationHolder;
import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.util.Logger;

public class LocaleUtils implements CommonData {

    public static int languageMode = 0; // 1：简体中文； 2：繁体中文

    /**
     * Region number read by FestivalHelper to choose holiday assets; it starts at 0.
     */
    public static int regionIndex = 0;

	public static int getLanguageType(Context context) {
        if (context == null) {
            // A null context falls back to the application instance.
            context = ApplicationHolder.getInstance().getApplication();
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        Logger.debug("[language] language:" + lang + "  country:" + country);
        // zh_CN gives 0, zh_HK and zh_TW give 1, and any English locale gives 2; every other
        // locale, including zh with other countries, gives 1.
        if (lang.equalsIgnoreCase("zh")) {
            // 简体
            if ("CN".equals(country)) {
                return 0;
            }
            // 繁体
            else if ("HK".equals(country) || "TW".equals(country)) {
                return 1;
            }
        } else if (lang.equals("en")) {
            // 英文
            return 2;
        }
        return 1;
    }

    public static void setLocale(Context ctx, Locale locale) {
		// A fresh Configuration holding only the locale is applied, then UITService.refresh
		// redraws the UI.
		Configuration mConfiguration = new Configuration();
        mConfiguration.locale = locale;
        ctx.getResources().updateConfiguration(mConfiguration, null);
        refreshUi(ctx);
	}

    /**
     * 获取app中使用的语言
     *
     * @return 0：简体中文；1：繁体中文；2：英文
     */
    public static int getLanguageMode(Context ctx) {
        int result;
        if (1 == languageMode) {
            result = 0;
        } else if (2 == languageMode) {
            result = 1;
        } else if (3 == languageMode) {
            result = 2;
        } else {
            result = LocaleUtils.getLanguageType(ctx);
        }
        return result;
    }

    public static Locale getLocaleForApp(Context ctx) {
        int languageMode = AlmanacPrefs.getLanguage(ctx);
        Locale locale;
        switch (languageMode) {
            default:
            case 0:
                locale = Locale.getDefault();
                // With preference 0 or an unknown value the device default is used; when it has no
                // country, Gm packages switch to traditional Chinese.
                if (TextUtils.isEmpty(locale.getCountry())) {
                    if (PackageUtils.isGmPackage(ctx)) {
                        locale = Locale.TRADITIONAL_CHINESE; // 当读不到语言环境情况下
                    }
                }
                break;
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 3:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    public static boolean isTraditionalChinese(Context ctx) {
        return getLanguageMode(ctx) == 1;
    }

    public static String getLocaleTag(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // e.g. zh with TW gives zh_TW, while English without a country gives en.
        return language + (TextUtils.isEmpty(country) ? "" : "_" + country);
    }

    private static void refreshUi(Context ctx) {
        UITService.refresh(ctx);
    }
}
