/*
 * Turns the "#"-joined strings into display text or arrays, and works out a shichen's god from the
 * day's earthly branch; null input gives an empty result instead of failing.
 */
package oms.mmc.app.almanac.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.nlf.calendar.util.LunarUtil;
import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarData;

/**
 * Display forms of AlmanacData's raw strings, whose items are joined with "#" (yi/ji lists, gods,
 * "gan#zhi").
 */
public class AlmanacTextFormatter {

    /** Items shown with spaces between them. */
    public static String format(CharSequence raw) {
        return raw == null ? "" : raw.toString().replace('#', ' ');
    }

    /** Gan-zhi text without the separator, e.g. "甲#子" gives 甲子. */
    public static String formatGanZhi(String raw) {
        return raw == null ? "" : raw.replace("#", "");
    }

    public static String[] splitItems(CharSequence raw) {
        if (raw == null || raw.length() == 0) {
            return new String[0];
        }
        // split drops trailing empty items, so "a#b#" gives two items; the empty check above
        // returns no items where split would give one empty string.
        return raw.toString().split("#");
    }

    /** The 黄道/黑道 god of shichen (0..12) on a day of the given gan-zhi. */
    public static String getShichenXingshen(Context context, int cyclicalDay, int shichen) {
        String dayZhi = Lunar.DATA_ZHI[Lunar.getDiZhiIndex(cyclicalDay)];
        int offset = LunarUtil.ZHI_TIAN_SHEN_OFFSET.get(dayZhi);
        // shichen % 12 makes 12 the same as 0, so with offset 3 the index is (0+3)%12+1 = 4,
        // always in 1..12. The day's branch name must be a key of ZHI_TIAN_SHEN_OFFSET, since
        // unboxing a missing entry throws.
        return LunarData.text(LunarUtil.TIAN_SHEN[(shichen % 12 + offset) % 12 + 1]);
    }

    /** The festival picture as the day view draws it (null when there is none). */
    public static Bitmap processBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Returns an immutable ARGB_8888 copy and leaves the bitmap passed in as it was.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
