/*
 * Converts between second-based timestamps and text using SimpleDateFormat in the device's default
 * time zone.
 */
package oms.mmc.liba_login.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * dateStr"2018-01-01 11"，返回秒数，解析失败返回0
     */
    public static long parseToSeconds(String dateStr) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            // The pattern stops at the hour, so the minutes and seconds of the parsed time are
            // always zero. Dividing the millisecond value by 1000 gives seconds.
            return date.getTime() / 1000L;
        }

        return 0L;
    }

    /**
     * 格式化时间戳（秒）
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(timestamp * 1000);
        return sdf.format(date);
    }


}
