/*
 * Robolectric tests of MMCPayActivity. open builds the screen from a PayIntentParams under its
 * extra key, choose clicks a channel row by its type, and the test clicks the pay button. await
 * then runs the main looper until the server's replies, which arrive on other threads, have
 * changed the screen. setUp has the package manager report com.tencent.mm as installed before each
 * test. unpay clears WXAPIFactory.payThrough after each test, so the server address one test gives
 * doesn't reach the next.
 */
package oms.mmc.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import oms.mmc.app.almanac.ServerTest;

/**
 * J34: the payment screen against the local stand-in pay server and the pay channel stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MMCPayActivityTest extends ServerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weixin);
    }

    @After
    public void unpay() {
        WXAPIFactory.payThrough(null);
    }

    /**
     * The product every test buys. The first test expects its price 30 on screen as ¥ 30.00, but
     * the name shown there is the one the server returns, not productName.
     */
    private static PayIntentParams vipYear() {
        PayIntentParams params = new PayIntentParams();
        params.productId = "10001";
        params.serviceId = "vip_year";
        params.productName = "黄历VIP";
        params.price = 30;
        return params;
    }

    private ActivityController<MMCPayActivity> open(PayIntentParams params) {
        Intent intent = new Intent(context, MMCPayActivity.class).putExtra("com_velviria_pay_intent_params", params);
        // Fails early when the manifest doesn't declare the activity. setup() then runs create,
        // start and resume, so the channel list is already built when this returns.
        assertNotNull("declared in the manifest", context.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(MMCPayActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds (the requests go to the server on other threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. The condition is checked before any idling, so one that is already
        // true returns at once. Otherwise each pass runs the queued main-thread work and sleeps 10
        // ms so the request threads can move on. Once the deadline has passed, the test fails with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void choose(MMCPayActivity activity, String type) {
        // Clicks every row whose type matches, passing the position as both position and id and no
        // row view. A type that isn't listed clicks nothing.
        for (int i = 0; i < activity.payParams.size(); i++) {
            if (activity.payParams.get(i).type.equals(type)) {
                activity.adapter.onItemClick(activity.listView, null, i, i);
            }
        }
    }

    @Test
    public void listsTheChannelsTheOnlineParametersAllowAndTheServersProduct() throws Exception {
        // Offers types 1, 2 and 9. The test expects two rows: type 2, the one marked recommended,
        // first, then type 1. Type 9 isn't shown at all.
        context.getSharedPreferences("mmc_online_settings", Context.MODE_PRIVATE).edit().putString("payment",
                "[{\"type\":\"1\",\"name\":\"支付宝\",\"isRecommend\":\"0\"},"
                        + "{\"type\":\"2\",\"name\":\"微信支付\",\"isRecommend\":\"1\",\"recommendText\":\"推荐\"},"
                        + "{\"type\":\"9\",\"name\":\"未知\",\"isRecommend\":\"0\"}]").commit();
        final MMCPayActivity activity = open(vipYear()).get();

        assertEquals(2, activity.listView.getAdapter().getCount());
        assertEquals("2", activity.payParams.get(0).type);
        assertEquals("1", activity.payParams.get(1).type);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.proName.getText().toString().equals("黃曆VIP會員一年（去廣告、專屬擇日）");
            }
        });
        assertEquals("¥ 30.00", activity.proMoney.getText().toString());
    }

    @Test
    public void anUnpaidChannelCreatesAnOrderAndShowsTheFailDialog() throws Exception {
        final MMCPayActivity activity = open(vipYear()).get();
        // With channel 1 the payment doesn't go through. The test waits for result code 1003, then
        // expects an order id on the intent params (so the order was created first), the fail
        // dialog as the latest dialog and showing, and the channel list still visible.
        choose(activity, "1");
        activity.payButton.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.resultCode == 1003;
            }
        });

        assertNotNull(activity.intentParams.orderId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == activity.failDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
    }

    @Test
    public void aWeChatPaymentTheChannelTookIsCheckedOnReturnAndSucceeds() throws Exception {
        // Sends the WeChat channel's payment to the server, whose request log then shows
        // /pay/channel/paid answered with 200.
        WXAPIFactory.payThrough(server.baseUrl());
        ActivityController<MMCPayActivity> controller = open(vipYear());
        final MMCPayActivity activity = controller.get();
        choose(activity, "2");
        activity.payButton.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().toString().contains("/pay/channel/paid -> 200");
            }
        });

        // back from WeChat
        controller.pause().stop().restart().start().resume();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.resultCode == 1001;
            }
        });
        assertEquals(View.VISIBLE, activity.successLayout.getVisibility());
        activity.payButton.performClick();
        assertEquals(1001, shadowOf(activity).getResultCode());
        PayIntentParams result = shadowOf(activity).getResultIntent()
                .getParcelableExtra("com_velviria_pay_intent_params");
        assertEquals(activity.orderId, result.orderId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unionPayOpensItsDeclaredPayScreen() throws Exception {
        final MMCPayActivity activity = open(vipYear()).get();
        choose(activity, "3");
        activity.payButton.performClick();
        // A one-element array, because the anonymous Callable can only assign through a final
        // local. getNextStartedActivity removes the intent it returns, so the intent is kept here
        // for the check below.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        assertNotNull("declared in the manifest", context.getPackageManager().resolveActivity(started[0], 0));
    }

    @Test
    public void aParamsWithoutProductCloseTheScreen() {
        PayIntentParams params = vipYear();
        // An empty product id makes the activity finish during setup, before any server request is
        // awaited.
        params.productId = "";
        assertTrue(open(params).get().isFinishing());
    }
}
