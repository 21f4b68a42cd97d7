/*
 * Morning receiver that starts DailyService once a day while local push is enabled in
 * AlmanacPrefs. The alarm scheduling, morning window and once-per-day check all come from
 * AlcBaseReceiver.
 */
package oms.mmc.app.almanac.receiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.service.DailyService;

public class DailyReceiver extends AlcBaseReceiver {

    @Override
    protected boolean isEnabled(Context context) {
        return AlmanacPrefs.isLocalPush(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void handleAction(Context context, Intent intent) {
        // 启动daily
        Intent service = new Intent(context, DailyService.class);
        context.startService(service);
    }

}
