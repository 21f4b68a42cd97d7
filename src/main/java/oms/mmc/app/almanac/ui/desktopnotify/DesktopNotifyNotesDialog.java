/*
 * Shows a note reminder for a JishiMap passed under the "ext_data_1" extra, with a flag under
 * "ext_data_4" that appends a hint to the note text. setupViews renders the note and its alert
 * time, underlines the snooze label and relabels the OK button, then wires the snooze button.
 * Snoozing moves the alert time ten minutes later, saves the note and closes the dialog. OK opens
 * RichengActivity with the same extras.
 */
package oms.mmc.app.almanac.ui.desktopnotify;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.velviria.util.StringResources;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.note.RichengActivity;

public class DesktopNotifyNotesDialog extends DesktopNotifyBaseDialog {

    /**
     * The note's alert time is held in seconds and is multiplied by 1000 to build a Calendar.
     */
    private JishiMap jishiMap;
    private boolean appendHint; // 是否在内容后追加提示文字

    private void setupSnoozeButton(){
        findViewById(R.id.alc_desktop_notes_ten_min_tv).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delay counts from the stored alert time, not the current time; Calendar's
                // lenient rollover carries past the hour, so 23:55 becomes 00:05 the next day.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(jishiMap.getAlertTime() * 1000L);
                cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 10);
                // stored as the note's alert time, which rebuilds the reminder list
                jishiMap.setAlertTime(cal.getTimeInMillis() / 1000);
                // This path closes the dialog without the base class's close or open log events.
                JishiDBUtils.getInstance(getApplicationContext()).markUpdated(jishiMap);
                finish();
            }
        });
    }

    private void bindNoteView(){
        TextView time = (TextView) findViewById(R.id.alc_desktop_note_time_tv);
        TextView content = (TextView) findViewById(R.id.alc_desktop_notes_time_tv_content);
        String str = appendHint ? jishiMap.getContent() + StringResources.getString(R.string.alc_desktop_note_append) : jishiMap.getContent();
        content.setText(str);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(jishiMap.getAlertTime() * 1000L);
        // Hour and minute are not zero-padded, so 9:05 shows as 9:5.
        time.setText("" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE));
        time.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView tv = (TextView) findViewById(R.id.alc_desktop_notes_ten_min_tv);
        // The whole trimmed label supplied by the layout is underlined.
        SpannableString sp = new SpannableString(tv.getText().toString().trim());
        UnderlineSpan underLineSpan = new UnderlineSpan();
        sp.setSpan(underLineSpan, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
        okButton.setText(R.string.alc_desktop_dialog_open_richeng);
    }


    @Override
    protected void onOkClicked() {
        Intent intent = new Intent(this, RichengActivity.class);
        // Every extra is copied, so the note data reaches RichengActivity unchanged.
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
    }

    @Override
    protected String getDialogName() {
        return "记事桌面提醒";
    }

    @Override
    protected void loadData() {
        jishiMap = (JishiMap) getIntent().getExtras().getSerializable("ext_data_1");
        appendHint = getIntent().getExtras().getBoolean("ext_data_4", false);
    }

    @Override
    protected void setupViews() {
        TextView title = (TextView) findViewById(R.id.alc_desktop_tilte);
        title.setText(Html.fromHtml(StringResources.getString(R.string.alc_desktop_dialog_title)));
        // Both steps depend on jishiMap, which loadData has already set.
        bindNoteView();
        setupSnoozeButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alc_desktop_notify_notes_dialog;
    }

}
