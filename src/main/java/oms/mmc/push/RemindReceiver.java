/*
 * Broadcast entry point that forwards each intent to a newly created DateRemindReciver.
 */
package oms.mmc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oms.mmc.app.almanac.receiver.DateRemindReciver;

/**
 * 记事提醒的定时器入口：把收到的 intent 交给 DateRemindReciver，由它立即检查一次到期的提醒
 * （DateRemindService）并重新设好每分钟一次的闹钟。
 */
public class RemindReceiver extends BroadcastReceiver {

    /**
     * Static, so code that is not a receiver can run the same check with its own context and
     * intent.
     */
    public static void remind(Context context, Intent intent) {
        new DateRemindReciver().onReceive(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        remind(context, intent);
    }
}
