/*
 * Checks the push path inside Robolectric. After configure the client has a token, and a broadcast
 * of PushCore.ACTION_MESSAGE is passed to the registered MessageHandler.
 */
package com.velviria.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.push.core.util.PushUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Once configured, the push client has a token and hands a push broadcast to its handler (J26).
 */
@RunWith(RobolectricTestRunner.class)
public class PushCoreTest {
    /**
     * Set by the handler's openInnerUrl and read only after the main looper has run.
     */
    private String opened;

    @Test
    public void pushBroadcastReachesTheHandler() {
        Application app = RuntimeEnvironment.getApplication();
        PushCore.getInstance().configure(app, "oms.mmc.app.almanac");
        PushCore.getInstance().setHandler(new MessageHandler() {
            @Override
            public void openInnerUrl(Context context, String url) {
                opened = url;
            }
        });
        assertNotNull(PushUtil.getToken(app));

        // Action 102 carries its URL in actioncontent; the test expects openInnerUrl to receive it
        // unchanged.
        app.sendBroadcast(new Intent(PushCore.ACTION_MESSAGE)
                .putExtra("action", "102").putExtra("actioncontent", "http://127.0.0.1:8866/news/1"));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // handler has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://127.0.0.1:8866/news/1", opened);
    }
}
