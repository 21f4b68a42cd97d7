/*
 * Drives the feedback conversation and contact screens under Robolectric and checks what they
 * stored through a new FeedbackAgent. One test types a message, sends it and checks the stored
 * thread, the list row and the cleared input, then taps the contact row. The other saves a contact
 * and reopens the screen to see it restored. Every activity is built with setup(), so it is
 * created, started and resumed before any view is touched.
 */
package oms.mmc.app.almanac.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import oms.mmc.app.almanac.R;

/**
 * J32: a message written in the conversation is kept in the thread and shown; the contact row
 * opens the contact screen, whose save keeps the contact info.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void messageIsSentAndShownInTheThread() {
        UmengConversationActivity activity = Robolectric.buildActivity(UmengConversationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.umeng_fb_reply_content)).setText("日历翻页太慢");
        activity.findViewById(R.id.umeng_fb_send).performClick();
        // Runs the main-looper tasks posted by the send, so the stored reply and the refreshed
        // list are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // A new agent on the same context reads the default conversation from storage, so this
        // checks that the reply was kept and not just the activity's own copy.
        List<Reply> thread = new FeedbackAgent(activity).getDefaultConversation().getReplyList();
        assertEquals(1, thread.size());
        assertEquals("日历翻页太慢", thread.get(0).content);
        assertEquals(Reply.TYPE_USER_REPLY, thread.get(0).type);

        ListView list = (ListView) activity.findViewById(R.id.umeng_fb_reply_list);
        // The list has no window size in the test, so it is measured and laid out by hand; without
        // this getChildAt(0) has no row to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView shown = (TextView) list.getChildAt(0).findViewById(R.id.umeng_fb_reply_item_content);
        assertEquals("日历翻页太慢", shown.getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.umeng_fb_reply_content)).getText().toString());

        activity.findViewById(R.id.umeng_fb_contact).performClick();
        // The contact row's tap is checked only by the intent it queued, read from the activity's
        // started-activity queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UmengContactActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void contactInfoIsSaved() {
        ActivityController<UmengContactActivity> controller = Robolectric.buildActivity(UmengContactActivity.class).setup();
        UmengContactActivity activity = controller.get();
        // nothing saved yet: no "updated at" line
        assertEquals(View.GONE, activity.findViewById(R.id.umeng_fb_contact_update_at).getVisibility());
        ((EditText) activity.findViewById(R.id.umeng_fb_contact_info)).setText("qq 12345");
        activity.findViewById(R.id.umeng_fb_save).performClick();

        FeedbackAgent agent = new FeedbackAgent(activity);
        // The contact is read back under the "plain" key of the stored user info, and a
        // last-update time above zero shows the save also recorded when it happened.
        assertEquals("qq 12345", agent.getUserInfo().getContact().get("plain"));
        assertTrue(agent.getUserInfoLastUpdateAt() > 0);
        assertTrue(activity.isFinishing());

        // Opened again, the screen shows the saved contact.
        UmengContactActivity again = Robolectric.buildActivity(UmengContactActivity.class).setup().get();
        // A second, separate activity fills the field when it is created, so the value can only
        // come from what the first one saved.
        assertEquals("qq 12345", ((EditText) again.findViewById(R.id.umeng_fb_contact_info)).getText().toString());
    }
}
