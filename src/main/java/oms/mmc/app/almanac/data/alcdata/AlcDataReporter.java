/*
 * Collects device, locale and app details into an AlcBaseData and posts them as a map through
 * ApiClient.postAnalytics. When push info is enabled, report needs the push token first. While the
 * token is empty, report reschedules itself on the main looper, and a static counter shared by
 * every call limits how many retries are scheduled. Once the data is complete, send flattens it
 * into the map and posts it. A response with status 1 stores the app's version code in prefs.
 * formatGmtOffset and appendNumber build the timezone text.
 */
package oms.mmc.app.almanac.data.alcdata;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.velviria.common.NetworkUtil;
import oms.mmc.util.Logger;
import com.velviria.core.callback.RequestCallback;
import com.velviria.core.utdid.UTDID;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.config.AppConfig;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlcDataReporter {


    /**
     * Private and only ever incremented, so the retry limit covers the whole process, not a single
     * report call.
     */
    private static int uploadRetries = 0;

    public static void report(Context context) {
        AlcBaseData basedata = new AlcBaseData();
        if (AlmanacPrefs.isPushInfoEnable(context)) {
            basedata.devicetoken = ((AlmanacApplication)(context.getApplicationContext())).getToken();

            // 令牌尚未就绪时延迟重试，最多三次
            if (TextUtils.isEmpty(basedata.devicetoken)) {
                // The counter values 0, 1 and 2 give delays of 5, 10 and 15 seconds. On the fourth
                // empty-token call nothing is scheduled, yet the counter still rises and the
                // method returns without sending.
                if (uploadRetries < 3) {
                    // The delayed runnable holds the application context rather than the context
                    // passed in, because it runs seconds later.
                    final Context applicationContext = context.getApplicationContext();
                    new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlcDataReporter.report(applicationContext);
                        }
                    }, (uploadRetries + 1) * 5 * 1000);

                }
                uploadRetries++;
                return;
            }
        }

        // Reached with a token, or with push info disabled, in which case devicetoken stays null
        // and the report is still sent.
        basedata.pluginid = context.getPackageName();
        basedata.channel = AppConfig.getChannel(context);
        basedata.language = Locale.getDefault().getLanguage();
        basedata.area = Locale.getDefault().getCountry();
        basedata.version = AppInfoUtil.getVersionName(context);
        basedata.system =  String.valueOf(Build.VERSION.SDK_INT);
        // getRawOffset leaves out daylight saving time, so a zone's summer offset is not reflected
        // here.
        basedata.timezone = formatGmtOffset(TimeZone.getDefault().getRawOffset());
        // umid and deviceid both get the UTDID value, and udid comes from DeviceUtil instead.
        basedata.umid = UTDID.getUtdid(context);
        basedata.udid = DeviceUtil.getUdid(context);
        basedata.deviceid = UTDID.getUtdid(context);
        basedata.module = Build.MODEL;
        basedata.netstatus = NetworkUtil.getNetworkType(context);

        send(context, basedata);
    }

    private static void send(Context context, AlcBaseData basedata) {
        Logger.d(basedata.toString());
        Map<String, Object> params = new HashMap<>();
        params.put("pluginid", basedata.pluginid);
        params.put("udid", basedata.udid);
        params.put("deviceid", basedata.deviceid);
        params.put("umid", basedata.umid);
        params.put("devicetoken", basedata.devicetoken);

        params.put("version", basedata.version);
        params.put("module", basedata.module);
        params.put("language", basedata.language);
        params.put("area", basedata.area);
        params.put("language", basedata.language);
        params.put("system", basedata.system);
        // Autoboxed to an Integer, so the map mixes strings with this one number.
        params.put("platform", basedata.platform);
        params.put("channel", basedata.channel);
        params.put("timezone", basedata.timezone);
        params.put("netstatus", basedata.netstatus);
        params.put("extra", basedata.extra);

        ApiClient.postAnalytics(context, params, new RequestCallback(context) {
            @Override
            public void onResponse(String requestTag) {
                // The string handed to onResponse is parsed as a JSON object. A null string, a
                // missing status, a status other than 1, or invalid JSON records nothing.
                try {
                    if (requestTag != null) {
                        JSONObject jsonObject = new JSONObject(requestTag);
                        if (jsonObject.optInt("status") == 1) {
                            // The stored value is the current version code, not a boolean flag.
                            AlmanacPrefs.setIntPref(context, "key_upload_alcdata_success", AppInfoUtil.getVersionCode(context));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Converts milliseconds to whole minutes and separates the sign, so the hour and minute parts
     * are never negative. For example, -18000000 gives -300, so the sign is '-', 300 / 60 = 5 and
     * 300 % 60 = 0, giving "GMT-05:00". An offset of 19800000 gives "GMT+05:30".
     */
    private static String formatGmtOffset(int offset) {
        int off = offset / 1000 / 60;
        char sign = '+';
        if (off < 0) {
            sign = '-';
            off = -off;
        }
        // A capacity of 9 matches the fixed length of "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        builder.append("GMT");
        builder.append(sign);
        appendNumber(builder, 2, off / 60);
        builder.append(':');
        appendNumber(builder, 2, off % 60);
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to count digits, so 5 becomes "05". A value already count digits or
     * longer is appended whole.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }
}
