package oms.mmc.app.almanac.push;

import android.content.Intent;
import android.net.Uri;

/**
 * 推送内容是 Google Play 的应用页时，打开该应用在市场里的页面。
 */
public class PushIntentHelper {

    /**
     * @param id Play 上的应用 id（PackageUtils.extractGooglePlayId 取出的 "id=" 之后部分）
     */
    public static Intent createIntent(String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
    }
}
