/*
 * A single process-wide instance that forwards every ILocationClient call to a delegate looked up
 * under "alc_key_lbs_client". requestLocation registers a callback with the delegate and then
 * triggers an update. A handler turns TIMEOUT messages into a callback with no location.
 */
package oms.mmc.app.almanac.module.lbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import oms.mmc.app.MMCApplication;

public class LocationClientManager implements ILocationClient {
    private static LocationClientManager instance;
    private ILocationClient client;
    private static volatile int[] LOCK = new int[0];
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a message whose what is 503 is acted on, and its obj must be the
            // LocationCallback to notify. Messages with any other code are dropped.
            ILocationClient.RESULT result = ILocationClient.RESULT.valueOf(msg.what);
            if (result == ILocationClient.RESULT.TIMEOUT) {
                LocationCallback callback = (LocationCallback) msg.obj;
                if (callback != null) {
                    callback.onLocationResult(null, result);
                }
            }
        }
    };

    private LocationClientManager(Context context) {
        client = (ILocationClient) MMCApplication.getStatsHelper(context).getHelper(context, "alc_key_lbs_client");
        if (client == null) {
            throw new IllegalArgumentException("You must define the Location verison helper.");
        }
        // The delegate's init runs here once, which is why this class's own init does nothing.
        client.init(context);
    }

    public static LocationClientManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // The application context is kept, so the long-lived instance holds no
                    // Activity.
                    instance = new LocationClientManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
    }

    public void requestLocation(Context context, LocationCallback callback) {
        // Registering before the request means the callback is in place when the delegate reports.
        client.addListener(callback);
        requestLocationUpdate(context);
    }

    @Override
    public void addListener(LocationCallback callback) {
        client.addListener(callback);
    }

    @Override
    public void removeListener(LocationCallback callback) {
        client.removeListener(callback);
    }

    @Override
    public boolean hasCache() {
        return client.hasCache();
    }

    @Override
    public void requestLocationUpdate(Context context) {
        System.out.print("alc requestLocationUpdate: go go go !!!");
        client.requestLocationUpdate(context);
    }

    @Override
    public ILocation getLocation() {
        return client.getLocation();
    }
}
