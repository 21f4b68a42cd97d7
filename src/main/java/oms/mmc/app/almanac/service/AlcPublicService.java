/*
 * Handles desktop pop-up requests queued to an IntentService and dispatches on the "ext_data"
 * action extra. Festival requests open a festival dialog, notes requests a notes dialog, and
 * weather requests a weather dialog. Each kind is gated by its own preference, and all but
 * festivals are skipped for Gm packages. When DesktopNotifier says pop-ups should not show now,
 * notes are stored through JishiManager and weather payloads through WeatherRecordStore, and the
 * later temp-check and weather-check actions replay them. sendWeatherNotify and showDesktopNotify
 * form the shared path that copies extras onto the dialog's launch intent.
 */
package oms.mmc.app.almanac.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velviria.almanac.db.jishi.JishiManager;
import oms.mmc.util.Logger;

import java.util.List;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.receiver.weather.DesktopNotifier;
import oms.mmc.app.almanac.receiver.weather.WeatherRecord;
import oms.mmc.app.almanac.receiver.weather.WeatherRecordStore;
import oms.mmc.app.almanac.ui.desktopnotify.DesktopNotifyJieRiJieQiDialog;
import oms.mmc.app.almanac.ui.desktopnotify.DesktopNotifyNotesDialog;
import oms.mmc.app.almanac.ui.desktopnotify.DesktopNotifyWeatherDialog;
import oms.mmc.app.almanac.ui.note.bean.JieriJieqi;
import oms.mmc.app.almanac.util.FestivalHelper;
import oms.mmc.app.almanac.util.PackageUtils;

import org.json.JSONObject;

public class AlcPublicService extends AlcBaseIntentService {

    public AlcPublicService() {
        super(AlcPublicService.class.getSimpleName());
    }

    /**
     * 检测可期的气象弹窗并弹出
     */
    private void checkWeatherNotify() {
        // The pending record is removed before parsing, so a malformed record is dropped instead
        // of being retried on every check.
        WeatherRecordStore store = new WeatherRecordStore(getBaseContext());
        WeatherRecord record = store.getCurrentRecord();
        if (record != null) {
            try {
                store.removeRecord(record.recordId);
                store.close();
                JSONObject j = new JSONObject(record.actionContent);
                JSONObject e = j.getJSONObject("extra");
                // Only a payload whose id is 12 and whose extra.situation is weather_emergency
                // produces a pop-up; any other record is consumed without one.
                if (j.optInt("id") == 12 && "weather_emergency".equals(e.optString("situation"))) {
                    sendWeatherNotify(record.title, record.content, e.optString("cityid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleWeatherNotifyIntent(Intent intent) {
        String title = intent.getStringExtra("ext_data_1");
        String content = intent.getStringExtra("ext_data_2");
        String actionContent = intent.getStringExtra("ext_data_3");
        try {
            JSONObject j = new JSONObject(actionContent);
            JSONObject e = j.getJSONObject("extra");
            // When pop-ups are not allowed right now, the raw payload is stored unchanged for
            // checkWeatherNotify to read on action_desktop_weather_check_key.
            if (!DesktopNotifier.shouldShowDesktopNotify(getBaseContext())) {
                WeatherRecordStore store = new WeatherRecordStore(getBaseContext());
                store.insert(title, content, actionContent);
                store.close();
            } else {
                if (j.optInt("id") == 12 && "weather_emergency".equals(e.optString("situation"))) {
                    sendWeatherNotify(title, content, e.optString("cityid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches cls as a new task carrying the source intent's extras when pop-ups are allowed.
     * isClearJishii marks a notes intent: it is deleted from JishiManager when shown and inserted
     * there when pop-ups are blocked, so a deferred note is kept until a later check displays it.
     */
    private void showDesktopNotify(Intent intent, Class<? extends Activity> cls, boolean isClearJishii) {
        Logger.info("DestopTestLog", "是否有前台程序" + !DesktopNotifier.shouldShowDesktopNotify(this));
        // An intent without extras is never shown, and while pop-ups are allowed it is not stored
        // either.
        if (intent.getExtras() != null && DesktopNotifier.shouldShowDesktopNotify(this)) {
            Intent i = new Intent(getBaseContext(), cls);
            if (isClearJishii) {
                JishiManager.deleteFromIntent(getBaseContext(), intent);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtras(intent.getExtras());
            getBaseContext().startActivity(i);
        } else {
            if (!DesktopNotifier.shouldShowDesktopNotify(this) && isClearJishii) {
                Logger.info("DesktopNotify", "有应用在前台，保存日程延时");
                JishiManager.insertFromIntent(getBaseContext(), intent);
            }
        }
    }

    private void sendWeatherNotify(String title, String content, String cityId) {
        // showDesktopNotify copies only this intent's extras, so the component set here is not
        // used; ext_data carries the weather action key along with the extras.
        Intent intent = new Intent(getBaseContext(), AlcPublicService.class);
        intent.putExtra("action_desktop_weather_notify_title", title);
        intent.putExtra("action_desktop_weather_notify_content", content);
        intent.putExtra("action_desktop_weather_notify_city_id", cityId);
        intent.putExtra("ext_data", "action_desktop_weather_notify_key");
        showDesktopNotify(intent, DesktopNotifyWeatherDialog.class, false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // ext_data selects the branch, and an empty value stops the service.
            String action = intent.getStringExtra("ext_data");
            if (TextUtils.isEmpty(action)) {
                stopSelf();
            } else {
                Logger.info("DesktopNotify", "AlcPublicService DesktopNotify==" + action);
                if (AlmanacPrefs.getBooleanOr(getBaseContext(), "notify_festival_window", true)&& "oms.mmc.desktop.notity".equals(action)) {
                    boolean openState = false;
                    // The outer check defaults to true, but Gm packages re-read the same key with
                    // a false default, so there the festival pop-up needs the preference
                    // explicitly set to true.
                    if (PackageUtils.isGmPackage(getBaseContext())) {
                        openState = AlmanacPrefs.getBooleanOr(getBaseContext(), "notify_festival_window", false);
                    } else {
                        openState = AlmanacPrefs.getBooleanOr(getBaseContext(), "notify_festival_window", true);
                    }
                    if (openState) {
                        JieriJieqi jieriJieqi = FestivalHelper.getTodayFestival(getBaseContext());
                        Logger.info("DesktopNotify", "是否允许弹窗" + DesktopNotifier.shouldShowDesktopNotify(this));
                        Logger.info("DesktopNotify", "jieriJieqi=" + jieriJieqi);
                        if (jieriJieqi != null && DesktopNotifier.shouldShowDesktopNotify(this)) {
                            // Today is marked as notified before the festival dialog launches, and
                            // the JieriJieqi object itself is passed as ext_data.
                            oms.mmc.app.almanac.util.AlmanacPrefs.markDesktopNotifyToday(getBaseContext());
                            Intent i = new Intent(getBaseContext(), DesktopNotifyJieRiJieQiDialog.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("ext_data", jieriJieqi);
                            getBaseContext().startActivity(i);
                        }
                    }
                    // 气象弹窗
                } else if(AlmanacPrefs.getBooleanOr(getBaseContext(), "notify_bad_weather_window", true)
                		&& !PackageUtils.isGmPackage(getBaseContext()) && "action_desktop_weather_notify_key".equals(action)) {
                	handleWeatherNotifyIntent(intent);
                } else if (AlmanacPrefs.getBooleanOr(getBaseContext(), "notify_notes_window", true)
                        && !PackageUtils.isGmPackage(getBaseContext()) && "action_desktop_notes_notify_key".equals(action)) {
                    showDesktopNotify(intent, DesktopNotifyNotesDialog.class, true);
                } else if (AlmanacPrefs.getBooleanOr(getBaseContext(), "notify_notes_window", true)
                        && !PackageUtils.isGmPackage(getBaseContext()) && "action_desktop_temp_check_key".equals(action)) {
                    Logger.info("DesktopNotify", "service收到延时日程");
                    // Replays each due deferred note; showDesktopNotify deletes it from
                    // JishiManager when shown or inserts it again if pop-ups are still blocked.
                    List<Intent> intents = JishiManager.getDueIntents(getBaseContext());
                    Logger.info("DesktopNotify", "符合要求的延时任务有=" + intents.size());
                    for (int i = 0; i < intents.size(); i++) {
                        showDesktopNotify(intents.get(i), DesktopNotifyNotesDialog.class, true);
                    }
                } else if(AlmanacPrefs.getBooleanOr(getBaseContext(), "notify_bad_weather_window", true)
                		&& !PackageUtils.isGmPackage(getBaseContext()) && "action_desktop_weather_check_key".equals(action)) {
                	// Shows at most one stored weather record per check, the one returned by
                	// getCurrentRecord.
                	checkWeatherNotify();
                }
            }
        }
    }

}
