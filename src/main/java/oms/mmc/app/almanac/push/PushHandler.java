/*
 * Push message handler that maps each action kind to an app behaviour. Inner URLs open in the
 * app's web browser activity unless they match an installed package, and plain URLs go to the
 * external browser. Market requests go to a web store page or to the market app, depending on
 * PackageUtils. Module codes are routed through ModuleRouter, while default and message actions
 * keep the base handler's behaviour.
 */
package oms.mmc.app.almanac.push;

import android.content.Context;
import android.content.Intent;

import com.velviria.core.action.messagehandle.MessageHandler;

import oms.mmc.app.almanac.module.ModuleRouter;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

public class PushHandler extends MessageHandler {

    @Override
    public void openDefault(Context context) {
        super.openDefault(context);
    }

    @Override
    public void openInnerUrl(Context context, String inner) {
        Logger.print("[push] openInnerUrl:" + inner);
        openWebPage(context, inner);
    }

    @Override
    public void openUrl(Context context, String url) {
        Logger.print("[push] openUrl:" + url);
        AppUtil.openBrowser(context, url);
    }

    /**
     * When pkg is null, the market entry for this app's own package is used. On the web-market
     * path a non-null pkg is opened through openLink as its store page URL.
     */
    @Override
    public void openMarket(Context context, String pkg) {
        if (PackageUtils.useWebMarket(context)) {
            if (pkg == null) {
                AppLauncher.openLink(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            } else {
                AppLauncher.openLink(context, "https://play.google.com/store/apps/details?id=" + pkg);
            }
        } else {
            if (pkg == null) {
                AppLauncher.openMarket(context, context.getPackageName());
            } else {
                AppLauncher.openMarket(context, pkg);
            }
        }
    }

    @Override
    public void openMessage(Context context, String messagecode) {
        super.openMessage(context, messagecode);
    }

    @Override
    public void openInnerModule(Context context, String modulecode) {
        Logger.log("AlcPushHandler", "openInnerMoudle:" + modulecode);
        ModuleRouter.open(context, modulecode);
    }

    public void openWebPage(Context context, String inner) {
        // When the package lookup for the string finds a match, the string goes to
        // AppLauncher.openLink instead of the in-app browser.
        if (PackageUtils.findPackage(context, inner) != null) {
            AppLauncher.openLink(context, inner);
        } else {
            String url = inner;
            // Parameters are added only when AlmanacConfig says this URL needs them; otherwise the
            // URL is passed on unchanged.
            if (AlmanacConfig.needsParams(inner)) {
                url = AlmanacConfig.appendParams(context, inner);
            }
            Intent intent = new Intent(context, AlcWebBrowserActivity.class);
            // The handler only receives a Context, which need not be an activity, and starting an
            // activity from a non-activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The final URL travels to the browser activity in the ext_data extra.
            intent.putExtra("ext_data", url);
            context.startActivity(intent);
        }
    }

}
