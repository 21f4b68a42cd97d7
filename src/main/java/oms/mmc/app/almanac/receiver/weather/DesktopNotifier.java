/*
 * Decides whether a desktop notification may be shown by checking, in order, whether a launcher
 * package is in front, whether the keyguard is up, and finally where this app's own package
 * stands. The launcher check collects home-category packages from PackageManager and hands them to
 * checkBackgroundMethod. That method dispatches on a BKGMETHOD_ code to the running-tasks check,
 * the application's activity count, or the /proc scan in AndroidProcessScanner. Every method here
 * is static and no state is kept between calls.
 */
package oms.mmc.app.almanac.receiver.weather;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import oms.mmc.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.receiver.weather.processutil.AndroidProcessScanner;
import oms.mmc.app.almanac.receiver.weather.processutil.models.AndroidAppProcess;

public class DesktopNotifier {

    /**
     * 在桌面或锁屏时返回true，否则返回前台检测结果的取反值
     *
     * @param context
     * @return
     */
    public static boolean shouldShowDesktopNotify(Context context) {
        // Starts true so the desktop and lock-screen branches show the notification; only the last
        // branch can clear it.
        boolean result = true;

        if (isDesktopShowing(context)) {
            Logger.log("DesktopNotifyLog", "在桌面");
        } else if (isKeyguardLocked(context)) {
            Logger.log("DesktopNotifyLog", "锁屏状态");
        } else {
            boolean isForeGround = isAppForeground(context);
            Logger.log("DesktopNotifyLog", "isForeGround = " + isForeGround);
            // isAppForeground returns false when this app's own package is found in front. So
            // result becomes false only when it reports true: on SDK 21+ when no foreground
            // process lists this package, on older releases when another package owns the top
            // task.
            if (isForeGround) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 按指定的方式检查进入桌面的是哪个包名
     *
     * @param method_activity
     * @param packageNames
     * @return
     */
    public static boolean checkBackgroundMethod(Context context, int method_activity, String... packageNames) {
        boolean result = false;
        // Codes 0, 2 and 5 match BKGMETHOD_GETRUNNING_TASK, BKGMETHOD_GETAPPLICATION_VALUE and
        // BKGMETHOD_GETLINUXPROCESS; any other code leaves result false. Code 2 ignores
        // packageNames entirely.
        switch (method_activity) {
            case 0:
                // getRunningTasks
                Logger.debug("DesktopNotifyLog", "BKGMETHOD_GETRUNNING_TASK=" + method_activity + ",packageNames" + Arrays.toString(packageNames));
                result = isTopActivityInPackages(context, packageNames);
                break;
            case 2:
                // getApplicationValue
                Logger.debug("DesktopNotifyLog", "BKGMETHOD_GETAPPLICATION_VALUE=" + method_activity + ",packageNames" + Arrays.toString(packageNames));
                // The cast requires the application context to be an AlmanacApplication, otherwise
                // a ClassCastException is thrown.
                result = hasApplicationPackages((AlmanacApplication) context.getApplicationContext());
                break;
            case 5:
                // 遍历/proc下的进程
                Logger.debug("DesktopNotifyLog", "BKGMETHOD_GETLINUXPROCESS=" + method_activity + ",packageNames" + Arrays.toString(packageNames));
                result = isLinuxProcessInPackages(context, packageNames);
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * 是否在某些包名的应用栈顶
     *
     * @param context
     * @param packageNames
     * @return
     */
    public static boolean isTopActivityInPackages(Context context, String... packageNames) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Fetches up to 100 tasks only to test for emptiness, then makes a second call for the
        // single top task; its package is compared with each name, and empty names are skipped.
        if (activityManager.getRunningTasks(100).size() > 0) {
            ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
            Logger.debug("DesktopNotifyLog", "getRunningTask方法包名 =" + topActivity.getPackageName());
            Logger.debug("DesktopNotifyLog", "getRunningTask传入参数" + Arrays.toString(packageNames));
            for (String packageName : packageNames) {
                if (!TextUtils.isEmpty(packageName) && packageName.equals(topActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 应用程序内是否还有activity存在
     *
     * @param myApp
     * @return
     */
    public static boolean hasApplicationPackages(AlmanacApplication myApp) {
        Logger.debug("DesktopNotifyLog", "getApplicationValue方法包数目 =" + myApp.getActivityCount());
        // True while the activity count reported by the application is above zero, e.g. 0 gives
        // false and 2 gives true.
        return myApp.getActivityCount() > 0;
    }


    /**
     * True when a home-category package is in front. Models whose name contains "Nexus", and API 21
     * and up, use the /proc scan instead of running tasks. An empty launcher list always gives false.
     */
    public static boolean isDesktopShowing(Context context) {
        List<String> launchers = getLauncherPackageNames(context);
        int methodValue = BKGMETHOD_GETRUNNING_TASK;
        // Example: API 19 on a model without "Nexus" in its name keeps the running-tasks check;
        // the same model on API 21 switches to the /proc scan.
        if (Build.MODEL.contains("Nexus") || Build.VERSION.SDK_INT > 20) {
            methodValue = BKGMETHOD_GETLINUXPROCESS;
        }
        return checkBackgroundMethod(context, methodValue, launchers.toArray(new String[]{}));
    }

    /**
     * 判断指定包名中是否有处于前台的linux进程
     *
     * @param context
     * @param packageNames
     * @return
     */
    public static boolean isLinuxProcessInPackages(Context context, String... packageNames) {
        List<AndroidAppProcess> apps = AndroidProcessScanner.listAndroidAppProcesses(context);
        // The scanner has already dropped processes that fail its filters, so only launchable
        // foreground processes are compared here; a match needs an equal package name and the
        // foreground flag.
        for (AndroidAppProcess app : apps) {
            Logger.debug("DesktopNotifyLog", "getLinuxCoreInfo方法的包名 =" + app.getPackageName() + "==" + app.foreground);
            for (String packageName : packageNames) {
                if (app.getPackageName().equals(packageName) && app.foreground) {
                    Logger.debug("桌面包名：" + packageName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否锁屏
     *
     * @param context
     * @return
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager instance = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The caller treats this flag as the lock screen being shown.
        boolean locked = instance.inKeyguardRestrictedInputMode();
        return locked;
    }

    /**
     * 获取桌面所有的包名
     *
     * @param context
     * @return
     */
    public static List<String> getLauncherPackageNames(Context context) {
        List<String> names = new ArrayList<String>();
        final PackageManager packageManager = context.getPackageManager();
        final Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // One name is added per resolved activity with no de-duplication, so a package with two
        // home activities appears twice and several installed launchers each contribute their
        // package.
        final List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
            System.out.println(ri.activityInfo.packageName);
        }
        Logger.debug("DesktopNotifyLog", "桌面应用名称，" + names.toString());
        return names;
    }

    /**
     * 检查我们的app是否处于前台，找到我们的包名时返回false
     *
     * @param context
     * @return
     */
    private static boolean isAppForeground(Context context) {
        // Starts true. On SDK 21+ it stays true unless this package appears in a foreground
        // process; before that the top task decides, and an empty task list gives false.
        boolean isForeGround = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //5.0之后不用getRunningTasks获得topActivity
        if (Build.VERSION.SDK_INT > 20) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // 前台app
                if (process.importance == 100) {
                    // 我们的app
                    for (String name:process.pkgList){
                        Logger.debug("DesktopNotifyLog", "使用别的方法获取得到的进程名字，" + name);
                        if (name.equals(context.getPackageName())) {
                            isForeGround = false;
                        }
                    }

                }
            }
        } else {
            // Pre-Lollipop path: the top activity of the most recent task is compared with this
            // app's package.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks.size() > 0) {
                ComponentName componentInfo = tasks.get(0).topActivity;
                Logger.debug("DesktopNotifyLog", "使用别的方法获取得到的进程名字componentInfo.getPackageName()，" + componentInfo.getPackageName());
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isForeGround = false;
                }else{
                    isForeGround = true;
                }
            }else{
                Logger.debug("DesktopNotifyLog", "使用别的方法获取得到的进程名字componentInfo没有获取到getPackageName");
                isForeGround = false;
            }
        }
        return isForeGround;
    }

    /**
     * Method codes for checkBackgroundMethod. A value without a matching case there falls to
     * default and yields false.
     */
    public static final int BKGMETHOD_GETLINUXPROCESS = 5;
    public static final int BKGMETHOD_GETAPPLICATION_VALUE = 2;
    public static final int BKGMETHOD_GETRUNNING_TASK = 0;

}
