/*
 * Routes a tapped message to an action by the numeric code in its extra data. Only codes 101 to
 * 110 with non-empty content are handled, and each case calls restartApp or a method on one shared
 * handler. The handler is created lazily on the first handled message and kept in a static field
 * for later calls. DefaultActionHandler supplies the concrete behaviour: a web page, the market,
 * the treasury screen, an app by id, or a module route.
 */
package oms.mmc.app.almanac.ui.message.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.core.action.model.AppInfo;
import com.velviria.core.action.util.AppUtils;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.message.bean.MessageItem;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.data.cache.CacheManager;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.module.ModuleRouter;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.util.AppUtil;

/**
 * 消息事件处理者
 *
 */
public class MessageActionDispatcher {

    /**
     * Shared across all calls; null until the first message with content and a code in range
     * arrives.
     */
    private static MessageHandler handler;

    public static void handleMessage(MessageItem item, Context context) {
        com.nostra13.universalimageloader.utils.L.i("MessageItem", item.toString());
        int action = item.getExtra().getAction();
        String actionContent = item.getExtra().getActionContent();
        // Empty or null content makes the whole message a no-op, even for code 101, which never
        // reads the content.
        if (!TextUtils.isEmpty(actionContent)) {
            if (action <= 110 && action >= 101) {
                if (handler == null) {
                    handler = new DefaultActionHandler();
                }
                // Codes inside the range that have no case here, such as 108 or 109, fall out of
                // the switch and do nothing.
                switch (action) {
                    case 101:
                        //重新启动
                        restartApp(context);
                        break;
                    case 102:
                        //跳到网页
                        actionContent += "#" + item.getTitle();
                        handler.openWeb(context, actionContent);
                        break;
                    case 103:
                        handler.openMarket(context, actionContent);
                        break;
                    case 104:
                        // 跳宝库吧
                        handler.openTreasury(context, actionContent);
                        break;
                    case 105:
                        handler.openAppById(context, actionContent);
                        break;
                    case 106:
                        try {
                            AppInfo model = AppInfo.fromJson(actionContent);
                            // The content is parsed as app info JSON. The app is launched only
                            // when it is not yet installed; otherwise a toast says it already
                            // exists, and a parse failure is printed and ignored.
                            if (!AppUtils.isInstalled(context, model)) {
                                handler.launchApp(context, actionContent);
                            } else {
                                ToastUtils.show(context, R.string.app_exist);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 107:
                        handler.openPointsStore(context, actionContent);
                        break;
                    case 110:
                        handler.openModule(context, actionContent);
                        break;
                }
            }
        }
    }

    private static class DefaultActionHandler extends MessageHandler {
        @Override
        public void openWeb(Context context, String uri) {
            // 跳转浏览器
            String endKey = "#";
            String url = uri.substring(0, uri.lastIndexOf(endKey));
            if (AlmanacConfig.isInnerUrl(url)) {
                url = AlmanacConfig.buildInnerUrl(context, url);
            }
            AlcWebBrowserActivity.openWithExtra(context, url,
                    uri.length() == url.length() + 1 ? null : uri.substring(uri.indexOf("#") + 1));
        }

        @Override
        public void openMarket(Context context, String packageName) {
            AppUtil.goMarket(context, packageName);
        }

        @Override
        public void openTreasury(Context context, String app) {
            // 宝库
            try {
                Class<?> clazz;
                // The treasury activity class is looked up by name, picking the gm or cn package
                // by the package check; if the class is absent the exception is printed and
                // nothing opens.
                if (PackageUtils.isGmPackage(context)) {
                    clazz = Class.forName("oms.mmc.fortunetelling.gm.treasury.BaoKuBarActivity");
                } else {
                    clazz = Class.forName("oms.mmc.fortunetelling.cn.treasury.BaoKuBarActivity");
                }
                Intent intent = new Intent(context, clazz);
                // Starting an activity from a context that is not an Activity requires the new
                // task flag.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void openAppById(Context context, String app) {
            if (PackageUtils.isGmPackage(context)) {
                AppLauncher.launchGm(context, app);
            } else {
                AppLauncher.launchCn(context, app);
            }
        }

        @Override
        public void openModule(Context context, String content) {
            ModuleRouter.open(context, content);
        }
    }

    /**
     * Broadcasts a locale change, clears the cache and resets the data loader so global data is
     * rebuilt, then starts the app's own launch intent.
     */
    private static void restartApp(Context context) {
        // 发送语言改变广播
        context.sendBroadcast(new Intent("oms.mmc.almanac.ACTION_LOCALE_CHANGED"));

        //清空缓存，使全局数据进行初始化
        CacheManager.getInstance().clear();
        AlmanacDataLoader.reset(context);

        // 重启应用
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // On Honeycomb and later, NEW_TASK with CLEAR_TASK removes the existing task before
        // launching; older versions lack CLEAR_TASK, so a restart broadcast is sent before the
        // launch intent is started.
        if (AppUtil.hasHoneycomb()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            context.sendBroadcast(new Intent("oms.mmc.action_restart_application"));
            context.startActivity(intent);
        }
    }
}
