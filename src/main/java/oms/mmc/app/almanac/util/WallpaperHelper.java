/*
 * Returns the current system wallpaper from WallpaperManager as a Drawable.
 */
package oms.mmc.app.almanac.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

public class WallpaperHelper {
    public static Drawable getWallpaperDrawable(Context context) {
        return WallpaperManager.getInstance(context).getDrawable();
    }
}
