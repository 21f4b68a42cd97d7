/*
 * Static helpers shared by the weather code. getLanguageTag supplies the language part of every
 * cache key, and dayLabel and formatHour turn timestamps into display text. showLocalFailDialog
 * offers city choice after a failed location lookup. The nested enums name the cache keys,
 * languages and sources, and DisplayTitles holds the strings passed with data requests, such as
 * titleTwo from the update service.
 */
package oms.mmc.app.almanac.weather.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.velviria.util.StringResources;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.LocaleUtils;

/**
 * Common static weather utilities
 */
public class WeatherUtils {
	
	/**
	 * These are public, non-final statics, so any code can reassign them for every later caller.
	 */
	public static class DisplayTitles {
		public static String titleOne = "天气详情";
		public static String titleTwo = "通知栏";
		public static String titleThree = "卡片";
		public static String titleFour = "主页左上角";
		public static String titleFive = "城市管理";
		public static String titleSix = "桌面插件";
		public static String titleSeven = "今日播报";
	}
	
	public enum WeatherLanguage {
		//zh_Hans简体中文，zh_Hant繁体中文，en英文，ja日语，de德语，fr法语
		zh_Hans, zh_Hant, en, ja, de, fr
	}
	
	public static String getLanguageTag(Context context) {
		// zh_Hant is the default for any language type other than 0, 1 or 2, so ja, de and fr are
		// never returned here.
		String res = WeatherLanguage.zh_Hant.toString();
		switch (LocaleUtils.getLanguageType(context)) {
		case 0:
			res = WeatherLanguage.zh_Hans.toString();
			break;
		case 1:
			res = WeatherLanguage.zh_Hant.toString();
			break;
		case 2:
			res = WeatherLanguage.en.toString();
			break;
	    }
		
		// Enum constants cannot contain hyphens, so the tag is hyphenated here; type 0 gives
		// "zh-Hans" and type 2 gives "en".
		return res.replace("_", "-");
	}

  public static String dayLabel(long currentTimeMillis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(currentTimeMillis);

    String text = "";
    // Today gets the "today" string; any other day, past or future, gets a weekday name from the
    // array, indexed through toWeekIndex.
    if (DateUtils.isSameDay(Calendar.getInstance(), calendar)) {
      text = StringResources.getString(R.string.almanac_yueli_today);
    } else {
      int weekIndex = DateUtils.toWeekIndex(calendar.get(Calendar.DAY_OF_WEEK));
      text = StringResources.getStringArray(R.array.almanac_week_weather)[weekIndex];
    }
    return text;
  }
	
	  public static String formatHour(String sunrise) {
		    // A timestamp with "T" between date and time is put into "yyyy-MM-dd HH:mm:ss" form
		    // before parsing; only the hour of day is kept for the formatted string.
		    String date = sunrise.replace("T", " ");
		    long timeMillis = DateUtils.parseTimestamp("yyyy-MM-dd HH:mm:ss", date);
		    Calendar c = Calendar.getInstance();
		    c.setTimeInMillis(timeMillis);
		    return StringResources.getString(R.string.alc_weather_hour_format, c.get(Calendar.HOUR_OF_DAY));
	  }
	  
    /**
     * 将日期字符串解析为毫秒时间，解析失败返回-1
     */
    public static long parseTimeMillis(String date) {
        long timeMillis = DateUtils.parseTimestamp("yyyy-MM-dd HH:mm:ss", date.replace("T", " "));

        // parseTimestamp's 0 is treated as a parse failure and reported as -1.
        if (timeMillis == 0) {
            return -1;
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return c.getTimeInMillis();
    }
    
    public static void showLocalFailDialog(final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alc_city_dialog_title);
		builder.setMessage(R.string.alc_city_local_fail);
		builder.setPositiveButton(R.string.alc_city_dialog_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The only button opens city choice and then closes the dialog.
						ActivityLauncher.openCityChoice(context);
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
    
    public enum WeatherSource {
    	通知栏天气,
    	黄历左上角,
    	万年历卡片,
    	桌面插件天气,
    	灾难天气通知
    }

    /**
     * The names are used as strings in cache keys and as the service's "ext_data" values, so
     * renaming a constant changes stored keys and leaves existing entries unread.
     */
    public enum CacheKey {
    	weather_now,
    	weather_daily,
    	weather_hourly,
    	weather_alarm,
    	air_now,
    	life_suggestion,
    	life_chinese_calendar,
    	life_driving_restriction,
    	geo_sun
    }
}
