/*
 * Looks up resource IDs by name at runtime through getIdentifier in the app's own package; a name
 * that doesn't exist gives 0.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;

public class ResourceIds {
    public static int getSolarIconId(Context context, int num) {
        // e.g. num 3 looks up the drawable alc_wdt_solar_3.
        String name = "alc_wdt_solar_" + num;
        return getResourceId(context, "drawable", name);
    }

    public static int getIdId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }
}
