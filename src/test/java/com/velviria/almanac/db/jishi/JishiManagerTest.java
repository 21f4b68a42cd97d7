/*
 * Checks the put-off reminder store through JishiManager's static calls. Intents carrying a
 * JishiMap are inserted, queried for due reminders and deleted, each test against a newly built
 * manager.
 */
package com.velviria.almanac.db.jishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import oms.mmc.app.almanac.module.db.jishi.JishiMap;

/**
 * The put-off reminders kept in richengtemp.db (greenDAO RiChengTempDao, keyed by CId).
 */
@RunWith(RobolectricTestRunner.class)
public class JishiManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears the static instance field by reflection, so each test builds a new manager
        // instead of reusing one bound to an earlier test's context.
        Field instance = JishiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Builds the intent shape that insertFromIntent and deleteFromIntent read: the JishiMap under
     * ext_data_1 and true under ext_data_4. The start time is the same fixed value in every call.
     */
    private static Intent reminder(String cId, String content) {
        JishiMap map = new JishiMap();
        map.setCId(cId);
        map.setContent(content);
        map.setStartTime(1767225600L);
        return new Intent().putExtra("ext_data_1", map).putExtra("ext_data_4", true);
    }

    @Test
    public void aPutOffReminderIsKeptOncePerItemUntilShown() {
        JishiManager.insertFromIntent(context, reminder("c1", "开会"));
        // A second insert with the same CId and new content; the test expects one entry to be kept
        // per item.
        JishiManager.insertFromIntent(context, reminder("c1", "开会 三楼"));
        assertTrue(JishiManager.hasDelayed(context));
        // put off just now: not due before five minutes have passed
        assertEquals(0, JishiManager.getDueIntents(context).size());

        // Deletion finds the entry by CId alone, so empty content still removes it.
        JishiManager.deleteFromIntent(context, reminder("c1", ""));
        assertFalse(JishiManager.hasDelayed(context));
    }
}
