// Stands in for the Baidu location SDK's com.baidu.location.LocationClient (served by no registry):
// instead of asking GPS and Baidu's servers, start() reports the position set with setFix (a fixed
// position in Beijing until a test or the start sets another; null = no fix) to the registered
// listeners, on the main thread, as the SDK does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation fix = new BDLocation(39.9087, 116.3975, "北京市", "北京市", "131", "长安街");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    /** The position every later start() reports; null reports "no fix". */
    public static synchronized void setFix(BDLocation location) {
        fix = location;
    }

    static synchronized BDLocation getFix() {
        return fix;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Reports the fix once per start, whatever option was set, so a scan span does not make it
     * repeat as the SDK does.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = getFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
