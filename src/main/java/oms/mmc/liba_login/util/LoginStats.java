/*
 * Reports login and user-center events to Umeng analytics through MobclickAgent. Each method sends
 * one fixed event ID with the caller's label as the value. Nothing is stored here; each helper is
 * a single static call that the screens make with their own Context.
 */
package oms.mmc.liba_login.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class LoginStats {

    public static void trackLoginFrom(Context context, String label) {
        MobclickAgent.onEvent(context, "login_from", label);
    }

    public static void trackLoginPath(Context context, String label) {
        MobclickAgent.onEvent(context, "login_path", label);
    }

    public static void trackLoginViewClick(Context context, String label) {
        MobclickAgent.onEvent(context, "login_view_click", label);
    }

    public static void trackUserCenterClick(Context context, String label) {
        MobclickAgent.onEvent(context, "usercenter_click", label);
    }

    public static void trackUserInfoModify(Context context, String label) {
        MobclickAgent.onEvent(context, "usercenter_info_modify", label);
    }


}
