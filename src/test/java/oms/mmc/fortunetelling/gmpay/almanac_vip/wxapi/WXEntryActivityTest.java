/*
 * Launches WXEntryActivity with the extras a WeChat response carries, a command type and an error
 * code of 0, and checks that the activity finishes itself during start-up without any user step.
 */
package oms.mmc.fortunetelling.gmpay.almanac_vip.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J28: WeChat's callback after a share is taken and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void handlesTheCallbackAndCloses() {
        Intent callback = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        callback.putExtra("_wxapi_command_type", 2);
        callback.putExtra("_wxapi_baseresp_errcode", 0);
        // setup() runs create, start and resume, so the activity must already be finishing by the
        // time it returns.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        assertTrue(activity.isFinishing());
    }
}
