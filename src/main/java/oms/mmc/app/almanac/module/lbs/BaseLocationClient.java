/*
 * Common base for location providers. It stores the last location as JSON in the private
 * preferences file "location_cached", keeps a list of LocationCallback listeners, and sends each
 * result two ways: as an app-local broadcast and as direct callbacks. A subclass produces an
 * ILocation, calls cacheLocation to save it and dispatchLocation to announce it, while hasCache
 * and getCachedLocation read the same stored key.
 */
package oms.mmc.app.almanac.module.lbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.callback.BaseCallback;
import oms.mmc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLocationClient extends BaseCallback implements CommonData, ILocationClient {
    /**
     * Because the lock is static, listener changes are serialized across all client instances.
     */
    private static final int[] LOCK = new int[0];
    private String cachedLocation = null;
    private List<LocationCallback> listeners = new ArrayList<LocationCallback>();

    public static void sendLocationBroadcast(Context context, ILocation location, ILocationClient.RESULT result) {
        Intent intent = new Intent("oms.mmc.almanac.ACTION_LOCATION_UPDATE");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        // RESULT is an enum and ILocation is Serializable, so both can go into Intent extras. The
        // location extra is left out when there is no location.
        intent.putExtra("alc_location_rsult", result);

        if (location != null) {
            intent.putExtra("alc_location_extra", location);
            Logger.print("Weather.LBS" + "broadcast location changed, location=>> " + location.toString());
        }
        context.sendBroadcast(intent);

    }

    protected SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("location_cached", 0);
    }

    protected final String getCachedLocation() {
        return getPreferences(getContext()).getString("alc_location_cached", null);
    }

    protected final void dispatchLocation(Context context, ILocation location, ILocationClient.RESULT result) {
        sendLocationBroadcast(context, location, result);
        // Iterates over a copy, so a callback that adds or removes listeners does not disturb the
        // loop.
        for (LocationCallback callback : new ArrayList<LocationCallback>(getListeners())) {
            callback.onLocationResult(location, result);
        }
    }

    protected void saveCachedLocation(String value) {
        // commit writes synchronously, so the value is stored before the log line runs.
        getPreferences(getContext()).edit().putString("alc_location_cached", value).commit();
        oms.mmc.util.Logger.log("Weather.LBS" + "cache location, success!");
    }

    public void cacheLocation(ILocation location) {
        JSONObject object = location.toJson();
        // When toJson gives null, nothing is stored and any earlier cached value remains.
        if (object != null) {
            String json = object.toString();
            oms.mmc.util.Logger.log("Weather.LBS" + "cache location, json=>> " + json);
            saveCachedLocation(json);
        }
    }

    @Override
    public void addListener(LocationCallback callback) {
        synchronized (LOCK) {
            // Null callbacks and ones already registered are ignored, so each listener is notified
            // once per dispatch.
            if ((callback != null) && (!listeners.contains(callback))) {
                listeners.add(callback);
            }
        }
    }

    // Returns null when the text is not valid JSON.
    protected JSONObject toJsonObject(String json) {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
        }
        return object;
    }

    @Override
    public void removeListener(LocationCallback callback) {
        synchronized (LOCK) {
            if ((callback != null) && (listeners.contains(callback))) {
                listeners.remove(callback);
            }
        }
    }

    @Override
    public boolean hasCache() {
        String name = "alc_location_cached";
        String cacheLocation = getPreferences(getContext()).getString(name, null);
        // True only when text is stored under the key that saveCachedLocation writes. The text is
        // not checked to be valid JSON.
        boolean isCached = !TextUtils.isEmpty(cacheLocation);
        Logger.print("Weather.LBS" + "cache location, isCached=>> " + isCached);
        return isCached;
    }

    protected List<LocationCallback> getListeners() {
        return listeners;
    }
}
