/*
 * Opens one of the login module's screens from an integer code, so callers choose a page without
 * referring to the activity classes. Codes 2, 5 and 6 read the stored account from the UserSession
 * singleton before starting their screen. Any code outside 1 to 6 starts nothing.
 */
package oms.mmc.liba_login.model;

import android.app.Activity;
import android.content.Context;

import oms.mmc.liba_login.AccountActivity;
import oms.mmc.liba_login.BindEmailActivity;
import oms.mmc.liba_login.BindPhoneActivity;
import oms.mmc.liba_login.FindActivity;
import oms.mmc.liba_login.ModifyActivity;
import oms.mmc.liba_login.RegisterActivity;

public class LoginRouter {
    /**
     * 判断跳转到那个页面
     *
     * @param moduleName 模块页面
     * @param ctx        上下文
     */
    public static void openPage(int moduleName, Context ctx) {
        switch (moduleName) {
            case 1:
                AccountActivity.start(ctx);
                break;
            case 2:
                ModifyActivity.start(ctx, UserSession.getInstance(ctx).getUserInfo());
                break;
            case 3:
                FindActivity.start(ctx);
                break;
            case 4:
                RegisterActivity.start(ctx);
                break;
            case 5:
                // The phone-binding screen can only be started from an Activity, so code 5 does
                // nothing when ctx is any other kind of Context.
                if (ctx instanceof Activity) {
                    BindPhoneActivity.start((Activity) ctx,
                            UserSession.getInstance(ctx).getUsername(),
                            201);
                }
                break;
            case 6:
                BindEmailActivity.start(ctx, UserSession.getInstance(ctx).getUsername());
                break;
        }
    }
}
