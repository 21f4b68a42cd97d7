/*
 * Shows and edits the contact string that the feedback library's FeedbackAgent keeps in its
 * UserInfo, under the "plain" key of the contact map. onCreate loads the current value and the
 * time it was last saved, and raises the keyboard when nothing is stored yet. The save button and
 * the tick menu item both run the same steps: read or create the UserInfo, put the edited text
 * under "plain", and hand it back to the agent. Every exit goes through closePage.
 */
package oms.mmc.app.almanac.ui.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.fb.res.StringMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;

public class UmengContactActivity extends AlcBaseActivity {
    private FeedbackAgent feedbackAgent;
    private EditText contactEdit;
    private TextView updateAtText;
    private View backButton;
    private ImageView saveButton;

    @SuppressLint("NewApi")
    void closePage() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopBarVisible(false);

        setContentView(R.layout.umeng_fb_activity_contact);

        // The agent is created before the try block below and before the click listeners, since
        // both of them read and write contact data through it.
        feedbackAgent = new FeedbackAgent(this);

        backButton = findViewById(R.id.umeng_fb_back);
        saveButton = (ImageView) findViewById(R.id.umeng_fb_save);

        contactEdit = (EditText) findViewById(R.id.umeng_fb_contact_info);
        updateAtText = (TextView) findViewById(R.id.umeng_fb_contact_update_at);

        // Any failure while reading the stored contact, for example a UserInfo with no contact
        // map, is caught and printed, so the screen still opens with the layout's default field
        // and label; the keyboard step further down is then skipped as well.
        try {
            UserInfo userInfo = feedbackAgent.getUserInfo();
            String phone = (String) userInfo.getContact().get("plain");
            contactEdit.setText(phone);
            long lastUpdateAt = feedbackAgent.getUserInfoLastUpdateAt();
            // A timestamp of zero or less is treated as never saved, and the label is hidden;
            // otherwise the label shows the resource prefix followed by the time in the default
            // locale's date-time format.
            if (lastUpdateAt > 0) {
                Date dateTime = new Date(lastUpdateAt);
                String updateRes = getResources().getString(StringMapper.umeng_fb_contact_update_at(this));
                String updateStrAt = SimpleDateFormat.getDateTimeInstance().format(dateTime);
                updateAtText.setText(updateRes + updateStrAt);
                updateAtText.setVisibility(View.VISIBLE);
            } else {
                updateAtText.setVisibility(View.GONE);
            }

            // An empty or null contact means nothing has been entered yet, so the field takes
            // focus and the soft keyboard is forced open to start typing at once.
            if (TextUtils.isEmpty(phone)) {
                contactEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing UserInfo or contact map objects are created fresh, so the first save
                // works with nothing stored; putting under "plain" replaces any earlier value and
                // leaves other keys in the map as they were.
                try {
                    UserInfo userInfo = feedbackAgent.getUserInfo();
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                    }
                    Map<String, String> contact = userInfo.getContact();
                    if (contact == null) {
                        contact = new HashMap<String, String>();
                    }
                    contact.put("plain", contactEdit.getEditableText().toString());
                    userInfo.setContact(contact);
                    feedbackAgent.setUserInfo(userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page closes whether or not the save succeeded; a failure is only printed.
                closePage();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.umeng_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The tick item saves exactly as the save button does, then returns true to mark the item
        // as handled.
        if (item.getItemId() == R.id.umeng_menu_tick) {
            try {
                UserInfo userInfo = feedbackAgent.getUserInfo();
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
                Map<String, String> contact = userInfo.getContact();
                if (contact == null) {
                    contact = new HashMap<String, String>();
                }
                contact.put("plain", contactEdit.getEditableText().toString());
                userInfo.setContact(contact);
                feedbackAgent.setUserInfo(userInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }
            closePage();
            result = true;
        } else if (item.getItemId() == android.R.id.home) {
            closePage();
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
