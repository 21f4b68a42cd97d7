/*
 * Relays each broadcast with a non-empty action to PublicHolidayRemindService and
 * LunarRemindService. Each service gets its own explicit intent carrying only that action; extras
 * and data are not copied.
 */
package oms.mmc.app.almanac.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.service.LunarRemindService;
import oms.mmc.app.almanac.service.PublicHolidayRemindService;
import oms.mmc.util.Logger;

public class PublicRemindReceiver extends BroadcastReceiver implements CommonData{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Logger.e("[PublicRemindReceiver] receive action=>> " + action);
			if (!TextUtils.isEmpty(action)) {
				// Separate intents are used so each service receives its own copy of the action.
				Intent realIntent = new Intent(action);
				realIntent.setClass(context, PublicHolidayRemindService.class);
				context.startService(realIntent);
				Intent realIntent1 = new Intent(action);
				realIntent1.setClass(context, LunarRemindService.class);
				context.startService(realIntent1);
			}
		}
	}

}
