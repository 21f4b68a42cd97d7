/*
 * Tests that ComponentRegistry keeps the last class registered for a key and builds a new handler
 * bound to the given Context on every lookup, and that a key never registered gives null.
 */
package oms.mmc.core;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oms.mmc.callback.BaseCallback;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComponentRegistryTest {

    public static class BaseUnlock extends BaseCallback {
    }

    public static class GmUnlock extends BaseUnlock {
    }

    @Test
    public void laterRegistrationWinsAndEachLookupMakesANewHandlerWithTheContext() {
        ComponentRegistry registry = new ComponentRegistry();
        registry.register("alc_key_unlock", BaseUnlock.class);
        // Registering the same key again replaces the earlier class, so lookups give GmUnlock
        // rather than BaseUnlock.
        registry.register("alc_key_unlock", GmUnlock.class);
        Context context = RuntimeEnvironment.getApplication();

        Object first = registry.getHandler(context, "alc_key_unlock");
        Object second = registry.getHandler(context, "alc_key_unlock");

        assertTrue(first instanceof GmUnlock);
        assertSame(context, ((GmUnlock) first).getContext());
        // Two lookups return two distinct objects, so handlers are built on each call and not
        // cached.
        assertNotSame(first, second);
    }

    @Test
    public void unknownKeyGivesNull() {
        // An empty registry has nothing under the key, so get returns null rather than throwing.
        assertNull(new ComponentRegistry().get(RuntimeEnvironment.getApplication(), "alc_v_k_intersitialads"));
    }
}
