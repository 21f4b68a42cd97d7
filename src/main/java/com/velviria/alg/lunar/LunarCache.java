package com.velviria.alg.lunar;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide static caches. clearCaches empties both maps together, so no string key is left
 * pointing at a dropped entry.
 */
public class LunarCache {
	/**
	 * Cached Lunar instances, and string keys mapped to their cache keys.
	 */
	
	protected static HashMap<Long, Lunar> lunarCache = new HashMap<Long, Lunar>();
	protected static Map<String, Long> keyIndex = new HashMap<String, Long>();
	
	public static void clearCaches(){
		lunarCache.clear();
		keyIndex.clear();
	}
	
}
