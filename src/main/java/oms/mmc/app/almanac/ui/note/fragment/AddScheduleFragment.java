/*
 * Screen for adding a schedule note: the user enters text, picks a start date, a repeat rule and a
 * remind offset, and onComplete writes a JishiMap of type RICHENG to the database, announces it on
 * EventBus and closes the activity. onViewCreated looks up the views and calls updateViews, which
 * seeds startDate from defaultDate (now plus one hour) and loads the two option lists; everything
 * after that relies on them. The date picker, the BeanPopups and the save callback reach this
 * class through its listener methods, which keep startDate, dateType and the two indices current
 * and redraw the countdown.
 */
package oms.mmc.app.almanac.ui.note.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.CommonData.YueLiEnum;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.BaseSelectionItem;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.app.almanac.ui.note.callback.NoteCallback;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.AppStatus;
import oms.mmc.app.almanac.util.DatePickerHelper;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventStats;
import oms.mmc.app.almanac.util.SpanUtils;
import oms.mmc.app.almanac.view.BeanPopup;
import com.velviria.util.StringResources;
import de.greenrobot.event.EventBus;

public class AddScheduleFragment extends BaseFragment
    implements View.OnClickListener, DatePickerHelper.DateSetListener, NoteCallback, BeanPopup.OnBeanSelectedListener {
  private EditText             contentEdit;

  private BeanPopup            repeatDialog;
  private BeanPopup            remindDialog;
  private JishiDBUtils         dbUtils;
  private TextView             startDateView;
  private TextView             repeatView;
  private TextView             remindView;
  private TextView             offsetDateView;
  /**
   * Set by updateOffset: true for a start under a minute away or already past; it selects the
   * string, the span offset and the colour.
   */
  private boolean              isWithinMinute;
  private List<BaseSelectionItem> repeatOptions;
  private Calendar             startDate;
  private List<BaseSelectionItem> remindOptions;
  /**
   * Indices into repeatOptions and remindOptions, starting at 0, which assumes neither list is
   * empty.
   */
  private int                  repeatIndex = 0;
  private int                  remindIndex = 0;
  private Calendar             defaultDate;
  /**
   * Overwritten by each onDateSet call with the picker's type.
   */
  private int                  dateType = 1;
  /**
   * Null until the first successful save creates it; it is reused if onComplete runs again.
   */
  private JishiMap editingMap;

  private SpannableString buildOffsetText(long day, long hour) {
    // Magnitudes only: for a past start both parts are negative and appear unsigned.
    final String     dayStr     = String.valueOf(Math.abs(day));
    final String     hourStr    = String.valueOf(Math.abs(hour));
    final String     text       = isWithinMinute ? getString(R.string.alc_notes_richeng_offset_day_over, dayStr, hourStr)
        : getString(R.string.alc_notes_richeng_offset_day, dayStr, hourStr);
    // The spans assume the day number sits at index 4 in the within-minute string and at index 3
    // in the other; changing either string's prefix means changing these.
    final int        padding    = isWithinMinute ? 4 : 3;
    final SpannableString spanStr = new SpannableString(text);
    final int        color      = isWithinMinute ? StringResources.getColor(R.color.alc_note_bianqian_date_title_color)
        : StringResources.getColor(R.color.alc_note_richeng_offset_red_color);
    // highlight the day number and the hour number
    spanStr.setSpan(new ForegroundColorSpan(color), padding, (padding + dayStr.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spanStr.setSpan(new AbsoluteSizeSpan(30, true), padding, (padding + dayStr.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Example with padding 4, dayStr "12" and hourStr "3": the day span covers [4,6) and the hour
    // span covers [8,9).
    spanStr.setSpan(new ForegroundColorSpan(color), (padding + dayStr.length() + 2), (padding + dayStr.length() + 2 + hourStr.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spanStr.setSpan(new AbsoluteSizeSpan(30, true), (padding + dayStr.length() + 2),
                    (padding + dayStr.length() + 2 + hourStr.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spanStr;
  }

  private void updateViews() {
    // Copies defaultDate into a new Calendar rather than sharing it.
    startDate = Calendar.getInstance();
    startDate.setTimeInMillis(defaultDate.getTimeInMillis());
    repeatOptions = AlmanacNoteHelper.repeatOptions(getActivity());
    // The schedule screen uses the general remind list; each item's position becomes alertType and
    // the offset for applyRemindOffset.
    remindOptions = AlmanacNoteHelper.remindOptions(getActivity());
    startDateView.setText(DateUtils.formatTimestamp(startDate.getTimeInMillis() / 1000, "yyyy年MM月dd日 HH:mm"));
    repeatView.setText(repeatOptions.get(repeatIndex).title);
    remindView.setText(remindOptions.get(remindIndex).title);
    SpanUtils.prepareInput(getActivity(), contentEdit);
    updateOffset();
  }

  private void updateOffset() {
    // Whole seconds until the start. Example: 3 days 5 hours ahead is 277200, so day = 3 and hour
    // = 18000 / 3600 = 5; 30 seconds ahead gives day 0, hour 0 and sets isWithinMinute.
    long   date         = (startDate.getTimeInMillis() - System.currentTimeMillis()) / 1000;
    isWithinMinute = date < 60;
    long day       = date / (60 * 60 * 24);
    long hour      = date % (60 * 60 * 24) / 3600;
    offsetDateView.setText(buildOffsetText(day, hour));
  }

  private void finishActivity() {
    // Opens the home calendar tab at defaultDate when AppStatus reports the app is not running,
    // then finishes this activity either way.
    if (!AppStatus.isRunning()) {
      ActivityLauncher.openHomeCalendarTab(getActivity(), defaultDate.getTimeInMillis());
    }
    getActivity().finish();
  }

  private void postNoteEvent() {
    // Subscribers to NoteTypeEvent receive the RICHENG ordinal after each save.
    EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.RICHENG.ordinal()));
  }

  @Override
  public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.alc_fragment_note_add_richeng, null);
  }

  @Override
  public void onComplete() {
    final String contentStr = contentEdit.getText().toString().trim();

    // Empty or whitespace-only text shows a toast and saves nothing; no other field is validated.
    if (TextUtils.isEmpty(contentStr)) {
      Toast.makeText(getActivity(), R.string.alc_notes_richeng_content_empty, Toast.LENGTH_SHORT).show();
    } else {
      final String title      = "";
      // Start and alert times are stored in seconds; the alert time shifts the start by the
      // selected remind position.
      final long   startDate  = this.startDate.getTimeInMillis() / 1000;
      final long   alertTime  = AlmanacNoteHelper.applyRemindOffset(startDate, remindOptions.get(remindIndex).position);
      final int    repeatType = repeatOptions.get(repeatIndex).position;
      final int    alertType  = remindOptions.get(remindIndex).position;
      if (editingMap == null) {
        editingMap = new JishiMap();
      }
      int          type       = YueLiEnum.NoteType.RICHENG.ordinal();
      editingMap.setTitle(title);
      editingMap.setType(type);
      editingMap.setContent(contentStr);
      editingMap.setAlertTime(alertTime);
      editingMap.setStartTime(startDate);
      editingMap.setRepeatType(repeatType);
      editingMap.setAlertType(alertType);
      // Create time is reset to the current second on every save.
      editingMap.setCreateTime(System.currentTimeMillis() / 1000);

      // dateType is 1 until onDateSet runs, so a save without picking a date stores SOLAR.
      if (1 == dateType) {
        editingMap.setTimeType(YueLiEnum.DateType.SOLAR.ordinal());
      } else {
        editingMap.setTimeType(YueLiEnum.DateType.LUNAR.ordinal());
      }
      EventStats.trackEvent(getActivity(), "yueli_richeng_add");
      editingMap.setStatus(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal());
      // Insert, toast, event, then finish: subscribers hear of the note only after it is written.
      dbUtils.insertMap(editingMap);
      Toast.makeText(getActivity(), R.string.alc_yueli_jishi_success_null, Toast.LENGTH_SHORT).show();
      postNoteEvent();
      finishActivity();
    }
  }

  @Override
  public void onDateSet(int dateType, TextView textView, Calendar calendar) {
    this.dateType = dateType;
    if (textView == startDateView) {
      // The previous Calendar is cleared before the picker's one replaces it; dateType changes
      // whichever view opened the picker.
      startDate.clear();
      startDate = calendar;
      updateOffset();
    }
  }

  @Override
  public void onSelected(View anchor, int position) {
    // The anchor passed to BeanPopup.show tells the two popups apart.
    if (anchor == remindView) {
      remindIndex = position;
      remindView.setText(remindOptions.get(remindIndex).title);
    } else if (anchor == repeatView) {
      repeatIndex = position;
      repeatView.setText(repeatOptions.get(repeatIndex).title);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.alc_note_rc_start_date_tv) {
      AlmanacNoteHelper.showDatePicker(getActivity(), startDateView, this, startDate);
    } else if (v.getId() == R.id.alc_note_rc_repeat_tv) {
      showRepeatDialog();
    } else if (v.getId() == R.id.alc_note_rc_remind_tv) {
      showRemindDialog();
    }
  }

  private void showRepeatDialog() {
    // Built lazily on the first tap and reused afterwards; show preselects the current index.
    if (repeatDialog == null) {
      repeatDialog = new BeanPopup(getActivity(), repeatOptions, this);
    }
    repeatDialog.show(repeatView, repeatIndex);
  }

  private void showRemindDialog() {
    if (remindDialog == null) {
      remindDialog = new BeanPopup(getActivity(), remindOptions, this);
    }
    remindDialog.show(remindView, remindIndex);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    dbUtils = JishiDBUtils.getInstance(getActivity());
    defaultDate = Calendar.getInstance();
    // Default start is an hour from now; finishActivity also uses this value.
    defaultDate.add(Calendar.HOUR_OF_DAY, 1);

    contentEdit = (EditText)view.findViewById(R.id.alc_note_rc_content_edit);

    startDateView = (TextView)view.findViewById(R.id.alc_note_rc_start_date_tv);
    repeatView = (TextView)view.findViewById(R.id.alc_note_rc_repeat_tv);
    remindView = (TextView)view.findViewById(R.id.alc_note_rc_remind_tv);
    offsetDateView = (TextView)view.findViewById(R.id.alc_note_rc_offset_date_tv);

    startDateView.setOnClickListener(this);
    repeatView.setOnClickListener(this);
    remindView.setOnClickListener(this);
    // Runs after the lookups above because it fills these views and computes the first countdown.
    updateViews();
    EventStats.trackEvent(getActivity(), "yueli_richeng_open");
  }
}
