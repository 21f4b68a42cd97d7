/*
 * Reports a view action for the host activity to App Indexing. attach builds the GoogleApiClient
 * along with the title, description and URL, so it must run before init. init connects and starts
 * the action once, guarded by the indexing flag. detach ends the action, disconnects and clears
 * the flag, so a later init starts again.
 */
package oms.mmc.almanac.gm.impl;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velviria.util.StringResources;

import oms.mmc.app.almanac.lifecycle.ActivityHelper;
import oms.mmc.fortunetelling.gmpay.almanac_vip.R;

public class AppIndexingHelper extends ActivityHelper implements
    GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient client;
    private Uri url;
    private String title;
    private String description;
    private boolean indexing = false;

    @Override
    public void init() {
        super.init();
        if (!this.indexing) {
            this.indexing = true;
            // connect returns before the connection is made, and start is issued straight after
            // it.
            client.connect();
            AppIndex.AppIndexApi.start(client, buildAction());
        }
    }

    @Override
    public void attach(FragmentActivity activity) {
        super.attach(activity);
        client = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();
        url = Uri.parse("http://m.app.example/almanac");
        title = StringResources.getString(R.string.almanac_app_name);
        description = StringResources.getString(R.string.alc_indexing_des);
    }

    /**
     * Connection failures are ignored; nothing is retried or reported.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void detach() {
        super.detach();
        // end gets a newly built action from the same fields, so it describes the same view that
        // start announced.
        AppIndex.AppIndexApi.end(client, buildAction());
        client.disconnect();
        indexing = false;
    }

    public Action buildAction() {
        Thing object = new Thing.Builder().setName(title)
                .setDescription(description)
                .setUrl(url).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }
}
