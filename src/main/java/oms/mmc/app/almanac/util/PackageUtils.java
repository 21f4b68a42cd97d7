package oms.mmc.app.almanac.util;

import android.content.Context;
import android.text.TextUtils;

public class PackageUtils {
    /**
     * @return Returns the package name of this application.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The Gm build is told apart only by this package-name prefix.
     */
    public static boolean isGmPackage(Context context) {
        return context.getPackageName().startsWith("oms.mmc.fortunetelling.gmpay");
    }

    /**
     * The free Google Play build (packages oms.mmc.fortunetelling.gm.*); the paid gmpay builds and
     * the CN build are not.
     */
    public static boolean isFreeVersion(Context context) {
        return context.getPackageName().startsWith("oms.mmc.fortunetelling.gm.");
    }

    /**
     * Returns the text after "id=" only for Play detail URLs in the Gm package, otherwise null.
     * Later query parameters stay in the result, e.g. "?id=a.b&hl=en" gives "a.b&hl=en".
     */
    public static String extractGooglePlayId(Context context, String url) {
        String id = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("https://play.google.com/store/apps/details?id")) {
                if (isGmPackage(context)) {
                    try {
                        id = url.split("id=")[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return id;
    }
}
