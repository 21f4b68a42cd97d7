/*
 * Shows the cached system messages in a list and marks them read. onActivityCreated parses the
 * message cache string from preferences into the messages field and hands it to the base list;
 * bindView then draws each row from that same field by index. A click dispatches the message's
 * action, flags it read in memory and in preferences, resubmits the list, updates the unread count
 * and logs the event. markAllRead does the same for every message at once.
 */
package oms.mmc.app.almanac.ui.message.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.fragment.BaseListFragment;
import oms.mmc.app.almanac.ui.message.action.MessageActionDispatcher;
import oms.mmc.app.almanac.ui.message.action.MessageRepository;
import oms.mmc.app.almanac.ui.message.bean.MessageItem;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;

public class MessageListFragment extends BaseListFragment<MessageItem> {

    /**
     * Stays null until a non-empty cache is parsed, which is why markAllRead checks for null
     * first.
     */
    List<MessageItem> messages = null;

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_message, null);
    }

    @Override
    public View createView(LayoutInflater inflater, int index, MessageItem item) {
        return inflater.inflate(R.layout.alc_message_listview_item, null);
    }

    @Override
    public void rebindView(View view, MessageItem item) {

    }

    @Override
    public void bindView(View view, int index, MessageItem item) {
        ImageView messageStatus = (ImageView) view.findViewById(R.id.alc_message_icon);
        TextView title = (TextView) view.findViewById(R.id.alc_message_title);
        TextView content = (TextView) view.findViewById(R.id.alc_message_text);
        TextView date = (TextView) view.findViewById(R.id.alc_message_date);

        // The row reads from the messages field by index rather than from the item argument, so
        // the field must hold the same list that was given to addItems.
        MessageItem messageItem = messages.get(index);
        int is_read = messageItem.getIs_read();
        // The unread marker shows for any value other than 1, including the default 0.
        messageStatus.setVisibility(is_read == 1 ? View.GONE : View.VISIBLE);
        title.setText(messageItem.getTitle());
        content.setText(messageItem.getContent());
        date.setText(DateUtils.formatTimestamp(messageItem.getCreate_at(), "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.alc_message_empty_view));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String cache = AlmanacPrefs.getMessageCache(getActivity());
        // With no cache the list stays empty and the progress bar stays visible.
        if (!TextUtils.isEmpty(cache)) {
            messages = MessageRepository.parseMessages(getActivity(), cache);
            addItems(messages);
            findView(R.id.alc_progressBar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageItem item = messages.get(position);
        if (item != null) {
            MessageActionDispatcher.handleMessage(item, getActivity());
            item.setIs_read(1);

            AlmanacPrefs.markMessageRead(view.getContext(), item.getId() + "");
            // The same list is resubmitted after the read flag changes, so the clicked row's
            // unread icon is bound again.
            addItems(messages);

            MessageRepository.updateUnreadCount(getActivity(), messages);

            EventLogger.logNoticeRead(getActivity(), item.getUrl());
        }
    }

    public void markAllRead() {
        // 尚无缓存消息时列表为空
        if (messages == null) {
            return;
        }
        // Each message is flagged in memory and recorded in preferences by id; the unread count is
        // then updated once for the whole list.
        for (MessageItem item : messages) {
            item.setIs_read(1);
            AlmanacPrefs.markMessageRead(getActivity(), item.getId() + "");
        }

        MessageRepository.updateUnreadCount(getActivity(), messages);

        addItems(messages);

        EventLogger.logNoticeReadAll(getActivity());
    }
}
