/*
 * Keeps one random id per install in private preferences. The first call creates and stores the
 * id, and later calls return the stored one.
 */
package com.velviria.core.utdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device id of this install: a random id made on first use and kept in the app's preferences.
 */
public class UTDID {
    private static final String PREFS = "utdid";
    private static final String KEY = "utdid";

    /**
     * synchronized keeps two first calls from creating and storing different ids.
     */
    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
