/*
 * Shows, edits and saves one schedule or birthday reminder. onCreate reads the note, the page date
 * and two mode flags from the intent. bindNote then fills the form and derives alertCalendar, the
 * start time that the date picker, the countdown text and saving all share. The popups and the
 * date picker report back through onSelected and onDateSet, which update repeatIndex, remindIndex,
 * dateType and alertCalendar. The options menu toggles between view and edit mode. Saving writes a
 * JishiMap through JishiDBUtils, posts a change event and leaves through exitPage, which opens the
 * home calendar first when it is not already open.
 */
package oms.mmc.app.almanac.ui.note;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.velviria.util.StringResources;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.CommonData.YueLiEnum;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.BaseSelectionItem;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.AppStatus;
import oms.mmc.app.almanac.util.DatePickerHelper;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.EventStats;
import oms.mmc.app.almanac.util.SpanUtils;
import oms.mmc.app.almanac.view.BeanPopup;
import oms.mmc.util.Logger;
import oms.mmc.util.ViewFinder;

public class RichengActivity extends AlcBaseActivity implements View.OnClickListener, DatePickerHelper.DateSetListener, BeanPopup.OnBeanSelectedListener {
    private EditText contentEdit;
    private TextView startDateView;

    private TextView repeatView;
    private TextView remindView;
    private TextView offsetView;
    private TextView birthView;

    private BeanPopup repeatPicker;
    private BeanPopup remindPicker;

    private List<BaseSelectionItem> repeatList;
    private List<BaseSelectionItem> remindList;

    private MenuItem editItem;
    private MenuItem deleteItem;
    private Dialog exitDialog;

    /**
     * Set by updateOffsetText and read by buildOffsetText to pick the text, the colour and the
     * span offset; true when less than a minute remains.
     */
    private boolean isOverdue;
    /**
     * Start time of the note being edited; saveNote stores it as the start time and derives the
     * alert time from it and the chosen remind option.
     */
    private Calendar alertCalendar;

    /**
     * Date the page was opened for; bindNote copies it into alertCalendar, and exitPage passes it
     * to the home calendar tab.
     */
    private Calendar calendar;
    private JishiMap jishiNote;
    private JishiDBUtils dbUtils;
    /**
     * These are indices into repeatList and remindList, not option values; 0 selects the first
     * option when no stored value matches.
     */
    private int repeatIndex = 0;
    private int remindIndex = 0;
    private boolean editable;
    private boolean isBirthday;
    /**
     * 1 means solar, and saveNote stores any other value as lunar.
     */
    private int dateType = 1;

    /**
     * Colours the day and hour digits inside the formatted countdown and sets them to 30 dip.
     * start is where the day digits begin in the formatted string: 4 for the overdue text and 3
     * otherwise. The hour digits are taken to begin two characters after the day digits end. For
     * example, with no overdue, 12 days and 5 hours, the day span is 3 to 5 and the hour span is 7
     * to 8. Absolute values are used so a past time shows positive numbers.
     */
    private SpannableString buildOffsetText(long days, long hours) {
        String daysStr = String.valueOf(Math.abs(days));
        String hoursStr = String.valueOf(Math.abs(hours));
        String finalStr = this.isOverdue
                ? getString(R.string.alc_notes_richeng_offset_day_over, daysStr, hoursStr)
                : getString(R.string.alc_notes_richeng_offset_day, daysStr, hoursStr);

        int start = isOverdue ? 4 : 3;
        SpannableString msp = new SpannableString(finalStr);
        int color = isOverdue ? StringResources.getColor(R.color.alc_note_bianqian_date_title_color) : StringResources.getColor(R.color.alc_note_richeng_offset_red_color);
        msp.setSpan(new ForegroundColorSpan(color), start, start + daysStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(30, true), start, start + daysStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msp.setSpan(new ForegroundColorSpan(color), start + daysStr.length() + 2, start + daysStr.length() + 2 + hoursStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(30, true), start + daysStr.length() + 2, start + daysStr.length() + 2 + hoursStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * Must run after onCreate has found the views, because it writes into them; the offset text is
     * refreshed last, once alertCalendar is final.
     */
    private void bindNote() {
        alertCalendar = Calendar.getInstance();
        alertCalendar.setTimeInMillis(calendar.getTimeInMillis());

        repeatList = AlmanacNoteHelper.repeatOptions(this);
        // Birthday notes use the day-based remind options, so for them remindIndex refers to a
        // different list.
        remindList = isBirthday ? AlmanacNoteHelper.remindDayOptions(this) : AlmanacNoteHelper.remindOptions(this);

        if (null != jishiNote) {
            log("jishi=" + jishiNote.toString());
            alertCalendar.clear();
            // Stored alert times are in seconds and lie the reminder offset before the start.
            long alertSeconds = jishiNote.getAlertTime();
            // If applyRemindOffset subtracts an offset d from the start, then for a stored alert a
            // the expression 2a − (a − d) = a + d gives back the start; multiplying by 1000 turns
            // seconds into milliseconds.
            alertCalendar.setTimeInMillis((2 * alertSeconds - AlmanacNoteHelper.applyRemindOffset(alertSeconds, jishiNote.getAlertType())) * 1000L);
            dateType = jishiNote.getTimeType() == YueLiEnum.DateType.SOLAR.ordinal() ? 1 : 0;

            contentEdit.setText(jishiNote.getContent());
            // The first matching option wins; if none matches, the index keeps its previous value,
            // which is 0 on a fresh activity.
            for (int i = 0; i < repeatList.size(); i++) {
                if (jishiNote.getRepeatType() == repeatList.get(i).position) {
                    repeatIndex = i;
                    break;
                }
            }
            for (int i = 0; i < remindList.size(); i++) {
                if (jishiNote.getAlertType() == remindList.get(i).position) {
                    remindIndex = i;
                    break;
                }
            }
        }
        // The division by 1000 is there because formatTimestamp is given seconds here.
        startDateView.setText(DateUtils.formatTimestamp(alertCalendar.getTimeInMillis() / 1000,
                "yyyy年MM月dd日 HH:mm"));
        repeatView.setText(repeatList.get(repeatIndex).title);
        remindView.setText(remindList.get(remindIndex).title);

        birthView.setVisibility(isBirthday ? View.VISIBLE : View.GONE);
        if (isBirthday) contentEdit.setHint(R.string.alc_yueli_birth_title_null);
        if (editable) {
            SpanUtils.showKeyboard(this, this.contentEdit);
        }
        updateOffsetText();
    }

    private void log(String text) {
        Logger.e("[richeng] " + text);
    }

    private void updateOffsetText() {
        // Seconds from now until the start; the value is negative once the start has passed.
        long alertTime = (alertCalendar.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        // Less than one minute left already counts as overdue, which switches the wording and
        // colour in buildOffsetText.
        isOverdue = alertTime < 60;

        // For example, 90,000 s gives 1 day and 1 hour; −90,000 s gives −1 and −1, which
        // buildOffsetText shows as 1 and 1.
        long days = alertTime / 86400L;
        long hours = alertTime % 86400L / 3600;
        offsetView.setText(buildOffsetText(days, hours));
    }

    private void saveNote() {
        long alertSeconds = alertCalendar.getTimeInMillis() / 1000;
        // The alert time comes from the start and the remind option chosen now, and is stored in
        // seconds.
        long remind = AlmanacNoteHelper.applyRemindOffset(alertSeconds, remindList.get(remindIndex).position);
        int repeatType = repeatList.get(repeatIndex).position;
        int alertType = remindList.get(remindIndex).position;
        int noteType;
        if (null == jishiNote) jishiNote = new JishiMap();

        noteType = isBirthday ?
                (YueLiEnum.NoteType.BIRTH.ordinal()) :
                (YueLiEnum.NoteType.RICHENG.ordinal());
        jishiNote.setTitle("");
        jishiNote.setType(noteType);
        jishiNote.setContent(contentEdit.getText().toString().trim());

        // A note already marked complete whose new alert time is not in the future is not saved; a
        // toast is shown and the page stays open.
        if (null != jishiNote && jishiNote.getStatus() == YueLiEnum.NoteStatus.COMPLETE.ordinal()
                && System.currentTimeMillis() / 1000 >= remind) {
            Toast.makeText(this, R.string.alc_notes_richeng_history_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        jishiNote.setAlertTime(remind);
        jishiNote.setStartTime(alertSeconds);
        jishiNote.setRepeatType(repeatType);
        jishiNote.setAlertType(alertType);
        // The create time is reset to now on every save, edits included.
        jishiNote.setCreateTime(System.currentTimeMillis() / 1000);

        // Only type 1 from the date picker maps to SOLAR. Any other value maps to LUNAR. Before a
        // date is picked, dateType follows the stored note, or SOLAR for a new note.
        if (1 == dateType) jishiNote.setTimeType(YueLiEnum.DateType.SOLAR.ordinal());
        else {
            jishiNote.setTimeType(YueLiEnum.DateType.LUNAR.ordinal());
        }

        // A non-empty CId means the note is already stored, so it is updated; otherwise it is
        // inserted. Both paths reset the status to not complete.
        if (!TextUtils.isEmpty(jishiNote.getCId())) { //更新
            EventStats.trackEvent(this, "yueli_richeng_edit");
            jishiNote.setStatus(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal());
            dbUtils.markUpdated(jishiNote);
        } else {
            EventStats.trackEvent(this, "yueli_richeng_add");
            jishiNote.setStatus(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal());
            dbUtils.insertMap(jishiNote);
        }
        Toast.makeText(this, R.string.alc_yueli_jishi_success_null, Toast.LENGTH_SHORT).show();
        notifyNoteChanged();
        exitPage();
    }

    /**
     * Only notes with a CId are in the database, so an unsaved note just closes the page.
     * jishiNote must be non-null here; the delete item is hidden for new notes.
     */
    private void deleteNote() {
        EventStats.trackEvent(this, "yueli_richeng_del");
        if (!TextUtils.isEmpty(jishiNote.getCId())) {
            dbUtils.softDelete(jishiNote.getCId());
        }
        notifyNoteChanged();
        exitPage();
    }

    /**
     * Posts the RICHENG note type on the default EventBus so that subscribers can reload.
     */
    private void notifyNoteChanged() {
        EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.RICHENG.ordinal()));
    }

    /**
     * When the home screen is not open, it is launched on the calendar tab at this page's date
     * before finishing, so leaving lands on the home page.
     */
    private void exitPage() {
        if (!AppStatus.isHomeOpened()) {
            ActivityLauncher.openHomeCalendarTab(this, calendar.getTimeInMillis());
        }
        finish();
    }

    /**
     * The popup is built on first use and then reused, showing the list bound in bindNote with the
     * current index preselected.
     */
    private void showRemindPicker() {
        if (null == remindPicker)
            remindPicker = new BeanPopup(this, remindList, this);
        remindPicker.show(remindView, remindIndex);
    }

    /**
     * Same lazy build-and-reuse as the remind popup, over repeatList.
     */
    private void showRepeatPicker() {
        if (null == repeatPicker)
            repeatPicker = new BeanPopup(this, repeatList, this);
        repeatPicker.show(repeatView, repeatIndex);
    }

    /**
     * Only the text box is disabled; the three picker views are made non-clickable, so in view
     * mode their clicks do not reach onClick.
     */
    private void updateEditState() {
        contentEdit.setEnabled(editable);
        startDateView.setClickable(editable);
        remindView.setClickable(editable);
        repeatView.setClickable(editable);
    }

    @Override
    public void onDateSet(int type, TextView dateView, Calendar calendar) {
        this.dateType = type;
        if (dateView == startDateView) {
            alertCalendar.clear();
            alertCalendar = calendar;
            updateOffsetText();
        }
    }

    @Override
    public void onSelected(View anchorView, int position) {
        if (anchorView == remindView) {
            remindIndex = position;
            remindView.setText(remindList.get(remindIndex).title);
        } else if (anchorView == repeatView) {
            repeatIndex = position;
            repeatView.setText(repeatList.get(repeatIndex).title);
        }
    }

    @Override
    public void onBackPressed() {
        if (!AppStatus.isHomeOpened()) {
            exitPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alc_note_rc_start_date_tv) {
            AlmanacNoteHelper.showDatePicker(this, startDateView, this, this.alertCalendar);
        } else if (v.getId() == R.id.alc_note_rc_repeat_tv) {
            showRepeatPicker();
        } else if (v.getId() == R.id.alc_note_rc_remind_tv) {
            showRemindPicker();
        } else if (v.getId() == R.id.alc_yueli_exit_waive_btn) {
            exitDialog.dismiss();
            setResult(Activity.RESULT_OK);
            exitPage();
        } else if (v.getId() == R.id.alc_yueli_exit_cancel_btn) {
            if (null != exitDialog && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFeatureEnabled(false);
        super.onCreate(savedInstanceState);
        EventLogger.logScheduleViewed(this);
        setContentView(R.layout.alc_fragment_note_detail_richeng);
        dbUtils = JishiDBUtils.getInstance(this);
        calendar = Calendar.getInstance();
        int titleRes;
        if (null != getIntent()) {
            // Extras are the note (null for a new one), the page date in milliseconds, edit mode
            // and birthday mode.
            jishiNote = (JishiMap) getIntent().getSerializableExtra("ext_data_1");
            long date = getIntent().getLongExtra("ext_data_2", System.currentTimeMillis());
            editable = getIntent().getBooleanExtra("ext_data_3", false);
            isBirthday = getIntent().getBooleanExtra("ext_data_4", false);
            // A new note starts one hour from now; an existing one uses the date extra, which
            // defaults to now.
            if (null == jishiNote) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                calendar.clear();
                calendar.setTimeInMillis(date);
            }
        }
        if (editable) {
            EventLogger.logScheduleEdit(this);
            titleRes = isBirthday ? R.string.alc_yueli_birth_title : R.string.alc_yueli_richeng_title;
            setTitleText(titleRes);
        } else {
            titleRes = isBirthday ? R.string.alc_yueli_richeng_detail_birth : R.string.alc_yueli_richeng_detail;
            setTitleText(titleRes);
        }
        contentEdit = (EditText) ViewFinder.find(this, R.id.alc_note_rc_content_edit);
        startDateView = (TextView) ViewFinder.find(this, R.id.alc_note_rc_start_date_tv, this);
        repeatView = (TextView) ViewFinder.find(this, R.id.alc_note_rc_repeat_tv, this);
        remindView = (TextView) ViewFinder.find(this, R.id.alc_note_rc_remind_tv, this);
        offsetView = (TextView) ViewFinder.find(this, R.id.alc_note_rc_offset_date_tv, this);
        birthView = (TextView) ViewFinder.find(this, R.id.alc_note_rc_birth_tv);
        // bindNote needs every view found above and the intent values, so it runs last.
        bindNote();
        EventStats.trackEvent(this, "yueli_richeng_open");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_note_richeng, menu);
        editItem = menu.findItem(R.id.alc_note_menu_edit);
        deleteItem = menu.findItem(R.id.alc_note_menu_del);
        if (null == jishiNote) {
            editable = true;
            editItem.setIcon(R.drawable.alc_menu_save_icon);
            deleteItem.setVisible(false);
        } else {
            deleteItem.setVisible(true);
        }
        if (editable) {
            editItem.setIcon(R.drawable.alc_menu_save_icon);
        }
        updateEditState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When home is open, the break hands the up button to the default handler.
                if (!AppStatus.isHomeOpened()) {
                    exitPage();
                    return true;
                }
                break;
            case R.id.alc_note_menu_edit:
                // In edit mode this item saves. Empty content flips editable here and again below,
                // so the page stays in edit mode and shows a toast. Otherwise saveNote usually
                // finishes the page, and editable ends up false.
                if (editable) {
                    //关闭键盘
                    SpanUtils.hideKeyboard(this, contentEdit);
                    //保存
                    if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        editable = !editable;
                        Toast.makeText(this, R.string.alc_yueli_rc_content_null, Toast.LENGTH_SHORT).show();
                    } else {
                        saveNote();
                    }
                }
                // Coming from view mode, this switches to edit mode: the save icon is shown and
                // the delete item is hidden.
                editable = !editable;

                Drawable drawable = StringResources.getDrawable(R.drawable.alc_notes_menu_edit_icon);
                if (editable) {
                    drawable = StringResources.getDrawable(R.drawable.alc_menu_save_icon);
                    deleteItem.setVisible(false);
                } else {
                    deleteItem.setVisible(true);
                }
                editItem.setIcon(drawable);
                updateEditState();
                break;
            case R.id.alc_note_menu_del:
                EventLogger.logScheduleDelete(this);
                deleteNote();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
