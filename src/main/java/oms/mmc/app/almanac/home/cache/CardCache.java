package oms.mmc.app.almanac.home.cache;

import android.content.Context;

import com.velviria.almanac.db.dingyue.DingyueManager;
import com.velviria.almanac.db.dingyue.dao.DyCacheDao;
import com.velviria.almanac.db.dingyue.entity.DyCache;

import java.util.List;

import oms.mmc.app.almanac.ui.date.calendar.cards.Card;

/**
 * Stores card data as strings in the DyCache table, keyed by the strings cacheKey builds.
 */
public abstract class CardCache {
    private Context context;
    private DingyueManager db;
    private DyCache cachedEntry;
    private String lastKey;

    public CardCache(Context context) {
        this.context = context;
        this.db = DingyueManager.getInstance(context);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * All keys share one prefix, so "hl" gives "ache_card_hl". lastKey holds the most recently
     * built key.
     */
    public String cacheKey(String name) {
        lastKey = "ache_card_" + name;
        return lastKey;
    }

    public String cacheKey(Card.CType cardType) {
        lastKey = "ache_card_" + cardType.name();
        return lastKey;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void save(String key, String data) {
        DyCache cache = new DyCache();
        cache.setKey(key);
        cache.setData(data);
        cache.setUpTime(System.currentTimeMillis());
        // The entry remembered by the last getValue or queryEntry call is reused only when it
        // belongs to this key; otherwise the row for this key is looked up.
        DyCache existing = (cachedEntry != null && key.equals(cachedEntry.getKey())) ? cachedEntry : queryEntry(key);
        if (existing != null) {
            cache.setId(existing.getId());
            db.update(cache);
        } else {
            db.insert(cache);
        }
    }

    public String getValue(String key)
    {
        // On a miss this resets cachedEntry to null, which changes the branch save takes.
        cachedEntry = queryEntry(key);
        if (cachedEntry != null) {
            return cachedEntry.getData();
        }
        return null;
    }

    public DyCache queryEntry(String key) {
        // When several rows share a key, only the first one returned is used.
        List<DyCache> caches = db.queryBuilder().where(DyCacheDao.Properties.key.eq(key)).build().list();
        if (caches != null && !caches.isEmpty()) {
            cachedEntry = caches.get(0);
            return cachedEntry;
        }
        return null;
    }

    /**
     * Keeps the card's last answer under key: the row of that key is updated, or added when
     * there is none.
     */
    public void saveCache(String key, String data) {
        DyCache entry = queryEntry(key);
        if (entry == null) {
            entry = new DyCache();
            entry.setKey(key);
        }
        entry.setData(data);
        entry.setUpTime(System.currentTimeMillis());
        if (entry.getId() == null) {
            db.insert(entry);
        } else {
            db.update(entry);
        }
    }

    /** The answer saveCache kept under key, or null. */
    public String readCache(String key) {
        return getValue(key);
    }

    public String loadCache(String key) {
        return getValue(key);
    }
}
