/*
 * Keeps Yunshi data, contacts text and a few timestamps in the private SharedPreferences file
 * alc_yunshi, and reads Yunshi entries back by day. setData stores a JSON string whose body array
 * holds one serialized YunshiBean per entry. findYunshiByTime scans that array for the first entry
 * whose date falls inside the day of the given time. Times here are Unix seconds, not
 * milliseconds. Every write uses commit, which blocks until the file is saved.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiBean;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运势助手类
 */
public class YunshiStore {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("alc_yunshi", Context.MODE_PRIVATE);
    }

    /**
     * time is in seconds, and dayStartSeconds and dayEndSeconds bound its day, with both ends
     * inclusive. Empty stored data or a missing body array returns null. Scanning stops at the
     * first match, so a later entry for the same day is never returned.
     */
    public static YunshiBean findYunshiByTime(Context context, long time) {
        String dataJson = getData(context);
        if (!TextUtils.isEmpty(dataJson)) {
            JSONObject json = JsonUtils.parseJson(dataJson);
            JSONArray array = json.optJSONArray("body");
            if (array == null) {
                return null;
            }

            long timeStart = DateUtils.dayStartSeconds(time);
            long timeEnd = DateUtils.dayEndSeconds(time);

            for (int i = 0, len = array.length(); i < len; i++) {
                YunshiBean temp = new YunshiBean();
                temp.toBean(array.optString(i));
                if (timeStart <= temp.date && temp.date <= timeEnd) {
                    return temp;
                }
            }
        }
        return null;
    }

    public static YunshiBean getTodayYunshi(Context context) {
        // Divides milliseconds by 1000 so the lookup uses seconds, like the stored dates.
        return findYunshiByTime(context, System.currentTimeMillis() / 1000);
    }

    public static boolean hasYunshiCard(Context context) {
        // True if any saved card has type YUNSHI; an empty card list gives false.
        List<Card> list = CardHelper.loadCards(context);
        for (Card c : list) {
            if (c.type == Card.CType.YUNSHI) {
                return true;
            }
        }
        return false;
    }

    public static void markCalendarOpenTime(Context context) {
        long time = System.currentTimeMillis() / 1000;
        getPreferences(context).edit().putLong("alc_yunshi_calendar_open_time", time).commit();
    }

    public static long getCalendarOpenTime(Context context) {
        // 0 means the time was never recorded.
        return getPreferences(context).getLong("alc_yunshi_calendar_open_time", 0L);
    }

    public static long getLongValue(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public static void putLongValue(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }


    public static String getData(Context context) {
        return getPreferences(context).getString("alc_yunshi_data", "");
    }

    public static void setData(Context context, String data) {
        getPreferences(context).edit().putString("alc_yunshi_data", data).commit();
    }

    public static void clearData(Context context) {
        // Stores the empty string, which findYunshiByTime treats as no data.
        setData(context, "");
    }

    public static int getVersion(Context context) {
        return getPreferences(context).getInt("alc_yunshi_version", 0);
    }

    public static void setVersion(Context context, int version) {
        getPreferences(context).edit().putInt("alc_yunshi_version", version).commit();
    }

    /**
     * 获取通讯录的数据
     *
     * @return 返回通讯录字符串拼接
     */
    public static String getContacts(Context context) {
        return getPreferences(context).getString("alc_yunshi_contacts", "");
    }

    /**
     * 设置通讯录拼接数据
     *
     * @param contactsTogether 通讯录拼接数据
     */
    public static void setContacts(Context context, String contactsTogether) {
        getPreferences(context).edit().putString("alc_yunshi_contacts", contactsTogether).commit();
    }

    /**
     * @return 分数等级，分数越低值越大：0（80分及以上）到 4（低于20分）
     */
    public static int scoreLevel(int score) {
        // A score of 55 is not below 40 but is below 60, so its level is 2. Scores of 80 and above
        // give 0, and any score below 20, negatives included, gives 4.
        return score < 20 ? 4 : score < 40 ? 3 : score < 60 ? 2 : score < 80 ? 1 : 0;
    }

}
