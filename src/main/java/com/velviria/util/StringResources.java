/*
 * Keeps the application Context in a static field and reads every resource through it, so code
 * without a Context can still fetch strings, arrays, colours, drawables and sizes. init must run
 * before any getter: until then the field is null and every call fails with a
 * NullPointerException.
 */
package com.velviria.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 静态资源读取：Application 在 onCreate 里调用一次 init(Context)，之后任何地方都可以不带 Context 取资源。
 */
public class StringResources {

    private static Context context;

    public static void init(Context ctx) {
        // Only the application context is kept, so this static field never holds on to an
        // Activity.
        context = ctx.getApplicationContext();
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    public static String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    public static int[] getIntArray(int id) {
        return getResources().getIntArray(id);
    }

    public static int getInteger(int id) {
        return getResources().getInteger(id);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    /**
     * 尺寸的像素值
     */
    public static int getDimension(int id) {
        // getDimensionPixelSize rounds the dimension to whole pixels and does not let a non-zero
        // size round down to 0.
        return getResources().getDimensionPixelSize(id);
    }

    /** A name not found throws Resources.NotFoundException, so callers fall back in their catch. */
    public static int getIdentifier(String name, String defType, String defPackage) {
        int id = getResources().getIdentifier(name, defType, defPackage);
        // Resources.getIdentifier reports an unknown name as 0, so 0 is the sign to throw.
        if (id == 0) {
            throw new Resources.NotFoundException(defType + "/" + name);
        }
        return id;
    }
}
