// Stands in for Google's App Indexing API com.google.android.gms.appindexing.AppIndex (not served by
// any registry): start/end of a viewed page are recorded in VIEWING instead of being sent to Google.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    /** The actions started and not yet ended. */
    public static final List<Action> VIEWING = Collections.synchronizedList(new ArrayList<Action>());

    public static class AppIndexApi {
        /**
         * Returns nothing, where the SDK's start and end return a PendingResult.
         */
        public void start(GoogleApiClient client, Action action) {
            VIEWING.add(action);
        }

        public void end(GoogleApiClient client, Action action) {
            VIEWING.remove(action);
        }
    }
}
