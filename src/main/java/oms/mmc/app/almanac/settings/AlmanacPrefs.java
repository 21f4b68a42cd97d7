/*
 * Static helpers over three SharedPreferences files (the default preferences, the private
 * alc_preference file and the app_fisrt file), plus a read-only table of defaults in the
 * alc_default_preference XML resource. Most setting getters read alc_preference and, when the key
 * is absent, fall back to the XML default through readDefaultSetting. Message, ad, timing and
 * notification flags live in the default preferences with defaults written in the code. Keep each
 * setter and its getter on the same file, because keys with the same name in different files are
 * independent. Every write except setIntPref uses commit and blocks until it is written;
 * setIntPref uses apply.
 */
package oms.mmc.app.almanac.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import org.xmlpull.v1.XmlPullParser;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.R;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.util.Logger;

// shared prefs 管理

public class AlmanacPrefs implements CommonData {
    static int defaultVersion = 0;

    /**
     * Keys the flag by the current version code string in the default preferences, so each new
     * version code reads false until markCardVersion stores true under it; the log records only
     * how long the version code lookup took.
     */
    public static boolean hasCardVersion(Context context) {
        long startTime = System.currentTimeMillis();
        String info = String.valueOf(AppInfoUtil.getVersionCode(context));
        Logger.log("UpdateCardVersion", "耗时:" + (System.currentTimeMillis() - startTime));

        SharedPreferences default_pref = getDefaultPrefs(context);
        return default_pref.getBoolean(info, false);
    }

    public static void markCardVersion(Context context) {
        String info = String.valueOf(AppInfoUtil.getVersionCode(context));
        SharedPreferences default_pref = getDefaultPrefs(context);
        default_pref.edit().putBoolean(info, true).commit();
    }

    // 是否更新公告
    public static boolean isUpdateNote(Context context) {
        // Reads false until setUpdateNote writes the flag.
        SharedPreferences pref = getDefaultPrefs(context);
        return pref.getBoolean("alc_update_note", false);
    }

    /**
     * Reads false until setHomeAdShown stores true.
     */
    public static boolean isHomeAdShown(Context context) {
        SharedPreferences pref = getDefaultPrefs(context);
        return pref.getBoolean("home_ad_ishow", false);
    }

    /**
     * Stored in alc_preference; page 0 when never set.
     */
    public static int getJokePage(Context context) {
        return getAlcPrefs(context).getInt("alc_joke_page", 0);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The file name is used exactly as spelled; a different name would open a new empty file
     * without the first_install flag.
     */
    public static SharedPreferences getAppFirstPrefs(Context context) {
        return getSharedPrefsByName(context, "app_fisrt");
    }

    private static SharedPreferences getAlcPrefs(Context context) {
        return context.getSharedPreferences("alc_preference", Context.MODE_PRIVATE);
    }

    /**
     * Kept in alc_preference under the literal key "1.0"; 0 when nothing is stored.
     */
    public static int getStoredVersion(Context context) {
        SharedPreferences alc_prefs = getAlcPrefs(context);
        return alc_prefs.getInt("1.0", 0);
    }

    /**
     * Returns the XML default for the key, or defaultValue when the XML has no matching item or
     * parsing fails.
     */
    public static int getIntSetting(Context context, String key, int defaultValue) {
        Integer i = readDefaultSetting(context, key, Integer.class);
        return i != null ? i.intValue() : defaultValue;
    }

    /**
     * Scans the defaults XML from the start on every call, stops at the first item whose key
     * attribute equals key, and converts its value by the requested type.
     */
    public static <T> T readDefaultSetting(Context context, String key, Class<T> type) {
        int event;

        /* 从XML中读取默认值 */
        XmlResourceParser parser = context.getResources().getXml(R.xml.alc_default_preference);
        try {
            // Only start tags named item are compared; an item without a key attribute throws, and
            // the catch below turns that into a null result.
            for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG
                        && parser.getName().equals("item")
                        && parser.getAttributeValue(null, "key")
                        .equals(key)) {

                    // Boolean and integer values are read by position from the item's second
                    // attribute, whatever its name, while strings are read by the attribute named
                    // value; any other type skips the item and the scan goes on.
                    if (type == Boolean.class) {
                        return type.cast(parser.getAttributeBooleanValue(1, false));
                    } else if (type == Integer.class) {
                        return type.cast(parser.getAttributeIntValue(1, 0));
                    } else if (type == String.class) {
                        // If the value attribute is missing, String.valueOf turns the null into
                        // the text "null".
                        return type.cast(String.valueOf(parser.getAttributeValue(null, "value")));
                    }
                }
            }
        } catch (Exception e) {
            // A failure is printed and the method falls through to return null, so callers use
            // their own defaults.
            e.printStackTrace();
        } finally {
            // Closes the parser on every path, including the early returns above.
            parser.close();
        }

        // Null when no item matches.
        return null;
    }

    public static void setStoredVersion(Context context, int version) {
        SharedPreferences alc_prefs = getAlcPrefs(context);
        alc_prefs.edit().putInt("1.0", version).commit();
    }

    /**
     * Stored in the default preferences and read back by getLongPref.
     */
    public static void setLong(Context cxt, String key, long value) {
        SharedPreferences pref = getDefaultPrefs(cxt);
        pref.edit().putLong(key, value).commit();
    }

    /**
     * Writes alc_preference, the same file getStringPref reads first.
     */
    public static void setString(Context mContext, String key, String value) {
        getAlcPrefs(mContext).edit().putString(key, value).commit();
    }

    public static void setLocalPush(Context context, boolean isenable) {
        AlmanacPrefs.setBooleanPref(context, "enable_show_local_push", isenable);
    }

    @SuppressWarnings("unchecked")
    public static boolean getBooleanSetting(Context context, String key) {
        // False when the XML has no boolean default for the key.
        Boolean obj = readDefaultSetting(context, key, Boolean.class);
        return obj != null ? obj.booleanValue() : false;
    }

    /**
     * Reads alc_preference directly with the caller's default and never consults the XML defaults.
     */
    public static boolean getBooleanOr(Context ctx, String key, boolean defValue) {
        SharedPreferences pref = getAlcPrefs(ctx);
        return pref.getBoolean(key, defValue);
    }

    public static int getIntPref(Context context, String key, int def) {
        // Lookup order is alc_preference, then the XML default, then def; the XML is parsed on
        // every call, even when the key is stored, because the fallback argument is evaluated
        // before getInt runs.
        return getAlcPrefs(context).getInt(key, getIntSetting(context, key, def));
    }

    public static void setLanguage(Context context, int tempLanguage) {
        setIntPref(context, "language", tempLanguage);
    }

    public static String getStringSetting(Context context, String key) {
        return readDefaultSetting(context, key, String.class);
    }

    /**
     * Used by the huangli, local push, notify, weather, ganzhi and auto-update setters; their
     * is-getters read the same keys through getBooleanPref, so a flag that was never set takes its
     * XML default.
     */
    public static void setBooleanPref(final Context context, final String key, final boolean value) {
        getAlcPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void setLocalNotify(Context context, boolean isenable) {
        setBooleanPref(context, "enable_show_local_notify", isenable);
    }

    /**
     * Reads false until markFirstInstall has run, so true means the mark has already been written.
     */
    public static boolean isFirstInstall(Context cxt) {
        SharedPreferences pref = getAppFirstPrefs(cxt);
        return pref.getBoolean("first_install", false);
    }

    public static void markFirstInstall(Context cxt) {
        SharedPreferences pref = getAppFirstPrefs(cxt);
        pref.edit().putBoolean("first_install", true).commit();
    }

    public static void setRegion(Context cxt, int region) {
        setIntPref(cxt, "region", region);
    }

    /**
     * Unlike the other setters this uses apply, so it returns before the value reaches disk;
     * getters in the same process still see the new value at once.
     */
    public static void setIntPref(Context cxt, String key, int value) {
        SharedPreferences.Editor editor = getAlcPrefs(cxt).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLocalWeth(Context context, boolean isenable) {
        setBooleanPref(context, "enable_show_local_weth", isenable);
    }

    /**
     * Stored alc_preference value first, otherwise the XML boolean default, otherwise false.
     */
    public static boolean getBooleanPref(Context ctx, String key) {
        return getAlcPrefs(ctx).getBoolean(key, getBooleanSetting(ctx, key));
    }

    public static int getIntPrefDefault(Context context, final String key) {
        return getIntPref(context, key, 0);
    }

    public static boolean isLocalPush(Context context) {
        return getBooleanPref(context, "enable_show_local_push");
    }

    public static void setAnimation(Context context, int animation) {
        setIntPref(context, "animation", animation);
    }

    /**
     * Writes the default preferences, not alc_preference, so getIntPref does not see this value;
     * getIntPrefDefault20 reads this file.
     */
    public static void setIntPrefCommit(Context mContext, final String key, int value) {
        getDefaultPrefs(mContext).edit().putInt(key, value).commit();
    }

    @SuppressWarnings("unused")
    public static void setAutoUpdate(Context mContext, boolean enable) {
        AlmanacPrefs.setBooleanPref(mContext, "enable_auto_update", enable);
    }

    public static boolean isLocalNotify(Context context) {
        return getBooleanPref(context, "enable_show_local_notify");
    }

    /**
     * Returns null when neither alc_preference nor the XML holds the key.
     */
    public static String getStringPref(Context mContext, String key) {
        return getAlcPrefs(mContext).getString(key, getStringSetting(mContext, key));
    }

    public static void setInternationalHuangli(Context mContext, boolean isInternational) {
        setBooleanPref(mContext, "huangli_setting_internation", isInternational);
    }

    public static void setHomeMode(Context context, int mode) {
        setIntPref(context, "home_mode", mode);
    }

    public static boolean isLocalWeth(Context context) {
        return getBooleanPref(context, "enable_show_local_weth");
    }

    /**
     * Marks a message as read in the default preferences by storing 1 under message_ followed by
     * its id.
     */
    public static void markMessageRead(Context mContext, String id) {
        SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        default_prefs.edit().putInt("message_" + id, 1).commit();
    }

    public static void setNativeHuangli(Context mContext, boolean nativeHuangli) {
        setBooleanPref(mContext, "huangli_setting_native", nativeHuangli);
    }

    public static void setWeekHead(Context context, int head) {
        setIntPref(context, "week_head", head);
    }

    public static boolean isAutoUpdate(Context context) {
        return getBooleanPref(context, "enable_auto_update");
    }

    /**
     * The message cache and message count both live in the default preferences.
     */
    public static void setMessageCache(Context context, String cache) {
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        default_pref.edit().putString("Message_cache", cache).commit();
    }

    public static void setTraditionalHuangli(Context mContext, boolean traditional) {
        setBooleanPref(mContext, "huangli_setting_traditional", traditional);
    }

    public static void setMessageCount(Context context, int count) {
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        default_pref.edit().putInt("Message_count", count).commit();
    }

    /**
     * Language, region, animation and home mode all read alc_preference, then the XML default,
     * then 0.
     */
    public static int getLanguage(Context mContext) {
        return getIntPrefDefault(mContext, "language");
    }

    /**
     * Reads the default preferences and returns -1 when the key is absent.
     */
    public static long getLongPref(final Context context, final String key) {
        SharedPreferences default_prefs = getDefaultPrefs(context);
        return default_prefs.getLong(key, -1);
    }

    public static void setPushInfoEnable(Context context, boolean isEnable) {
        SharedPreferences default_prefs = getDefaultPrefs(context);
        default_prefs.edit().putBoolean("notify_push_info_enable", isEnable).commit();
    }

    public static void setJokePage(Context context, int page) {
        SharedPreferences alc_prefs = getAlcPrefs(context);
        alc_prefs.edit().putInt("alc_joke_page", page).commit();
    }

    public static int getRegion(Context mContext) {
        return getIntPrefDefault(mContext, "region");
    }

    /**
     * Reads the default preferences, not alc_preference, returns 20 when the key is absent, and
     * never consults the XML defaults.
     */
    public static int getIntPrefDefault20(Context context, final String key) {
        SharedPreferences default_prefs = getDefaultPrefs(context);
        return default_prefs.getInt(key, 20);
    }

    public static void setVoiceEnable(Context context, boolean isEnable) {
        SharedPreferences default_prefs = getDefaultPrefs(context);
        default_prefs.edit().putBoolean("notify_voice_enable", isEnable).commit();
    }

    public static int getAnimation(Context context) {
        return getIntPrefDefault(context, "animation");
    }

    public static SharedPreferences getSharedPrefsByName(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setJieqiHuangli(Context mContext, boolean isJieqi) {
        setBooleanPref(mContext, "huangli_setting_jieqi", isJieqi);
    }

    public static void setFoHuangli(Context mContext, boolean isFo) {
        setBooleanPref(mContext, "huangli_setting_fo", isFo);
    }

    public static boolean isInternationalHuangli(Context context) {
        return getBooleanPref(context, "huangli_setting_internation");
    }

    public static void setDaoHuangli(Context mContext, boolean isDao) {
        setBooleanPref(mContext, "huangli_setting_dao", isDao);
    }

    public static boolean isNativeHuangli(Context context) {
        return getBooleanPref(context, "huangli_setting_native");
    }

    public static void setShowGanzhi(Context mContext, boolean isOpen) {
        setBooleanPref(mContext, "show_ganzhi", isOpen);
    }

    public static boolean isTraditionalHuangli(Context context) {
        return getBooleanPref(context, "huangli_setting_traditional");
    }

    @SuppressWarnings("unused")
    public static void setWethBack(Context mContext, boolean isFrist) {
        setBooleanPref(mContext, "alc_key_weth_back", isFrist);
    }

    public static boolean isJieqiHuangli(Context context) {
        return getBooleanPref(context, "huangli_setting_jieqi");
    }

    @SuppressWarnings("unused")
    public static void setUpdateNote(Context mContext, boolean mFrist) {
        SharedPreferences pref = getDefaultPrefs(mContext);
        pref.edit().putBoolean("alc_update_note", mFrist).commit();
    }

    /**
     * Defaults to true, so push info counts as enabled until false is stored.
     */
    public static boolean isPushInfoEnable(Context context) {
        SharedPreferences default_prefs = getDefaultPrefs(context);
        return default_prefs.getBoolean("notify_push_info_enable", true);
    }

    public static void setHomeAdShown(Context context, boolean isShown) {
        SharedPreferences default_prefs = getDefaultPrefs(context);
        default_prefs.edit().putBoolean("home_ad_ishow", isShown).commit();
    }

    /**
     * Also defaults to true when never written.
     */
    public static boolean isVoiceEnable(Context context) {
        SharedPreferences default_prefs = getDefaultPrefs(context);
        return default_prefs.getBoolean("notify_voice_enable", true);
    }

    public static boolean isFoHuangli(Context context) {
        return getBooleanPref(context, "huangli_setting_fo");
    }

    public static boolean isDaoHuangli(Context context) {
        return getBooleanPref(context, "huangli_setting_dao");
    }

    public static int getHomeMode(Context context) {
        return getIntPrefDefault(context, "home_mode");
    }

    /**
     * Falls back to 1 only when neither alc_preference nor the XML defaults hold week_head.
     */
    public static int getWeekHead(Context context) {
        return getIntPref(context, "week_head", 1);
    }

    public static boolean isShowGanzhi(Context context) {
        return getBooleanPref(context, "show_ganzhi");
    }

    /**
     * Returns an empty string, not null, when no cache is stored.
     */
    public static String getMessageCache(Context context) {
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        return default_pref.getString("Message_cache", "");
    }

    public static int getMessageCount(Context context) {
        SharedPreferences default_prefs = AlmanacPrefs.getDefaultPrefs(context);
        int count = default_prefs.getInt("Message_count", 0);
        return count;
    }

    @SuppressWarnings("unused")
    public static boolean hasMessages(Context context) {
        return AlmanacPrefs.getMessageCount(context) > 0 || AlmanacPrefs.isZeriFirst(context);
    }

    /**
     * Defaults to true; markZeriShown stores false, after which this reads false.
     */
    public static boolean isZeriFirst(Context context) {
        SharedPreferences defaultPreferences = AlmanacPrefs.getDefaultPrefs(context);
        return defaultPreferences.getBoolean("alc_zeri_first", true);
    }

    public static void markZeriShown(Context context) {
        SharedPreferences defaultPreferences = AlmanacPrefs.getDefaultPrefs(context);
        defaultPreferences.edit().putBoolean("alc_zeri_first", false).commit();
    }

}
