/*
 * Checks by class name whether the support-library notification classes are present at runtime.
 */
package oms.mmc.util;

/**
 * 运行环境中是否带有支持库的通知类
 */
public class VersionUtil {

    public static boolean hasNotificationCompatBuilder() {
        return hasClass("android.support.v4.app.NotificationCompat$Builder");
    }

    public static boolean hasNotificationManagerCompat() {
        return hasClass("android.support.v4.app.NotificationManagerCompat");
    }

    private static boolean hasClass(String name) {
        try {
            // When the class is found, Class.forName also initializes it; only
            // ClassNotFoundException is turned into false.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
