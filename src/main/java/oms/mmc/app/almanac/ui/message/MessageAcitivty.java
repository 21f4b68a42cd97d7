/*
 * Hosts the message list screen: onCreate sets the layout and title, then reuses the list fragment
 * tagged "message_tag" or adds a new one into the content container. The menu's read-all item
 * forwards to that fragment's markAllRead.
 */
package oms.mmc.app.almanac.ui.message;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.message.fragment.MessageListFragment;

/**
 * 系统消息界面
 *
 */
public class MessageAcitivty extends AlcBaseActivity {

    /**
     * Set in onCreate before the options menu exists, so onOptionsItemSelected can use it without
     * a null check.
     */
    private MessageListFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_message_main);

        setTitleText(R.string.alc_title_message);
        messageFragment = (MessageListFragment) getSupportFragmentManager()
                .findFragmentByTag("message_tag");
        // Looking up by tag first means a recreated activity, whose fragment manager restores the
        // old fragment, does not add a second list on top of it.
        if (messageFragment == null) {
            messageFragment = new MessageListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.alc_message_content, messageFragment, "message_tag")
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(messageFragment)
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_message_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.alc_menu_read_message) {
            messageFragment.markAllRead();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
