/*
 * Base for started services that send requests. Every onStartCommand passes its start id and
 * intent to the subclass's handleCommand, which can later stop the service by that id. The service
 * cannot be bound, and ApiCallback is the callback type such subclasses hand to ApiClient.
 */
package oms.mmc.app.almanac.module.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service whose work is sending requests: each start is handed to handleCommand with
 * its start id; the subclass stops itself when its answers are in.
 */
public abstract class ApiService extends Service {

    protected abstract void handleCommand(int startId, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(startId, intent);
        // With START_NOT_STICKY the system does not recreate a killed service just to deliver a
        // null intent, so handleCommand is only called for real starts.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The callback of a service's request; made with the start id. */
    public abstract static class ApiCallback extends com.velviria.core.callback.RequestCallback {
        public ApiCallback(int what, Context context) {
            super(context);
        }
    }
}
