/*
 * Shows the default feedback conversation as a scrolling thread and lets the user add a message to
 * it. onCreate binds the views and the adapter, refresh reloads the thread into the adapter and
 * toggles the list against the empty hint, and onResume and the send button both call refresh. The
 * adapter only renders the reply list it is handed. The contact row leaves for another screen, and
 * the thread is read again on return.
 */
package oms.mmc.app.almanac.ui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;

/**
 * The feedback conversation: the thread of the user's messages and the answers, a box to write a
 * new message, and a row that opens {@link UmengContactActivity} for the contact info.
 */
public class UmengConversationActivity extends AlcBaseActivity implements View.OnClickListener {
    /**
     * Taken once in onCreate; refresh and onClick both read it, so onCreate must run before them.
     */
    private Conversation conversation;
    private ReplyAdapter adapter;
    private ListView replyList;
    private View emptyView;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_fb_activity_conversation);
        setTitle(R.string.alc_title_feedback);

        conversation = new FeedbackAgent(this).getDefaultConversation();

        replyList = (ListView) findViewById(R.id.umeng_fb_reply_list);
        emptyView = findViewById(R.id.umeng_fb_reply_empty);
        contentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);
        adapter = new ReplyAdapter();
        replyList.setAdapter(adapter);

        findViewById(R.id.umeng_fb_send).setOnClickListener(this);
        findViewById(R.id.umeng_fb_contact).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume, not only in onCreate, shows replies that changed while
        // another screen was in front.
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.umeng_fb_send) {
            // The text is trimmed first, so a message of only spaces counts as empty and is
            // rejected with a toast.
            String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.umeng_fb_empty_reply, Toast.LENGTH_SHORT).show();
                return;
            }
            // The reply goes into the conversation before refresh, so the new message is already
            // in the list that refresh reads.
            conversation.addUserReply(content);
            contentEdit.setText("");
            refresh();
            // The analytics event is counted only for non-empty messages, because the empty case
            // returned above.
            MobclickAgent.onEvent(this, "feedback_send");
        } else if (id == R.id.umeng_fb_contact) {
            startActivity(new Intent(this, UmengContactActivity.class));
        }
    }

    /** Reads the thread again and shows it, or the empty hint when it has no message. */
    private void refresh() {
        // The adapter takes the conversation's list object itself and calls notifyDataSetChanged,
        // so the count below already reflects it.
        adapter.setReplies(conversation.getReplyList());
        boolean empty = adapter.getCount() == 0;
        replyList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            // Scrolls to the last row, the newest message. With three replies this selects index
            // 2.
            replyList.setSelection(adapter.getCount() - 1);
        }
    }

    /** One row a message: who and when above, the text below; the user's own on the right. */
    private class ReplyAdapter extends BaseAdapter {
        /**
         * Formats each reply time as year-month-day hour:minute in the default locale and time
         * zone; one instance is reused for every row.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private List<Reply> replies = new ArrayList<Reply>();

        /**
         * Replaces the list the adapter reads rather than copying it. Before the first call, the
         * starting empty list gives a count of zero.
         */
        void setReplies(List<Reply> replies) {
            this.replies = replies;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Reply getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every later line sets the text and gravity again; otherwise a
            // reused row would keep the last message's alignment.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.umeng_fb_reply_item, parent, false);
            }
            Reply reply = getItem(position);
            // Only replies whose type equals the user-reply constant count as the user's own. Any
            // other type is shown left-aligned with the developer label.
            boolean mine = Reply.TYPE_USER_REPLY.equals(reply.type);
            TextView timeText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_item_time);
            TextView contentText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_item_content);
            String who = getString(mine ? R.string.umeng_fb_user_reply : R.string.umeng_fb_dev_reply);
            // created_at is treated as epoch milliseconds. The row reads the label, two spaces,
            // then a time such as 2016-05-03 14:07.
            timeText.setText(who + "  " + format.format(new Date(reply.created_at)));
            contentText.setText(reply.content);
            int gravity = mine ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
            timeText.setGravity(gravity);
            contentText.setGravity(gravity);
            return convertView;
        }
    }
}
