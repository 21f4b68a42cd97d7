/*
 * Posted by CacheManager when a request finishes, carrying the request's type.
 */
package oms.mmc.app.almanac.data.cache.event;

public class CacheDoneEvent {

    public int type;

    public CacheDoneEvent(int type) {
        this.type = type;
    }
}
