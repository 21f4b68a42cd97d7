/*
 * Runs JokeMoreAcitity against the ServerTest server and checks that its list grows to the first
 * two pages plus a footer, and that page 2 was requested.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.ServerTest;

/** The joke "more" page pages through the server's jokes, ten at a time. */
@RunWith(RobolectricTestRunner.class)
public class JokeMoreAcitityTest extends ServerTest {

    /**
     * Runs the main looper one task at a time until the list holds more than the given count or
     * five seconds pass; returns the count reached, which on timeout may not exceed it.
     */
    private static int waitForMore(RecyclerView list, int than) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() <= than && System.currentTimeMillis() < end) {
            // One task at a time: with every row on screen the list asks for the next page by
            // itself, and that page must not be counted with this one.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void pagesThroughJokes() throws Exception {
        AlmanacConfig.setBaseUrl(server.baseUrl());
        JokeMoreAcitity activity = Robolectric.buildActivity(JokeMoreAcitity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.alc_card_joke_recyclerview);
        int count = waitForMore(list, 1);
        // Thirteen means both pages and the footer are in; fewer means page 2 has not arrived.
        if (count < 13) {
            // the next page, unless the list has already asked for it by itself
            activity.refresh();
            count = waitForMore(list, count);
        }
        assertEquals(server.requests().toString(), 13, count); // the twelve jokes of pages 1 and 2, and the footer
        assertTrue(server.requests().toString(), server.requests().toString().contains("page=2"));
    }
}
