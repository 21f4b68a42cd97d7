/*
 * One round trip through SplashADCache: a server reply is turned into a SplashADWrapper with
 * toBean, given a local image path, written with saveCache as JSON and read back with loadCache.
 * The begin and expiry times, the show time and the image path must all survive, and the loaded
 * wrapper must be valid. Saving an empty string then has to give an invalid wrapper whose mAdBean
 * is still not null.
 */
package oms.mmc.app.almanac.module.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash ad cache: the server's ad comes back from the cache with what the splash screen checks;
 * an emptied cache (as after a failed image decode) holds no valid ad but still a bean to count
 * requests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashADCacheTest {

    @Test
    public void serverAdIsKeptUntilTheCacheIsEmptied() {
        Context context = RuntimeEnvironment.getApplication();
        String reply = "{\"status\":200,\"data\":{\"id\":7,\"title\":\"新年\",\"link\":\"http://127.0.0.1/a\","
                + "\"imageUrl\":\"http://127.0.0.1/a.jpg\",\"beginTime\":100,\"expiresTime\":200,\"showTime\":3,\"disabled\":false}}";
        SplashADWrapper fromServer = new SplashADWrapper().toBean(reply);
        fromServer.mAdBean.imagePath = "/cache/1.jpg";
        SplashADCache.saveCache(context, fromServer.toJson());

        SplashADWrapper cached = SplashADCache.loadCache(context);
        assertTrue(cached.isValid());
        assertEquals(100, cached.mAdBean.beginTime);
        assertEquals(200, cached.mAdBean.expiresTime);
        assertEquals(3, cached.mAdBean.showTime);
        assertEquals("/cache/1.jpg", cached.mAdBean.imagePath);

        // An empty string is how the cache is emptied; loading it must still give a wrapper with a
        // bean rather than null.
        SplashADCache.saveCache(context, "");
        SplashADWrapper emptied = SplashADCache.loadCache(context);
        assertFalse(emptied.isValid());
        assertNotNull(emptied.mAdBean);
    }
}
