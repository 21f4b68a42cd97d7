/*
 * Posted to ask CacheManager to load data. type 1 means months, 2 means nearby days, 3 means both,
 * and context is passed to the loaders.
 */
package oms.mmc.app.almanac.data.cache.event;

import android.content.Context;

import java.util.Calendar;

public class CacheRequestEvent {

    public int type;
    public Context context;
    public Calendar date;

    public CacheRequestEvent(int type, Context context, Calendar date) {
        this.type = type;
        this.context = context;
        this.date = date;
    }
}
