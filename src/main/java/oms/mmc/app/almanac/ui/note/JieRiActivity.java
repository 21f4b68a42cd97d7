/*
 * Shows one festival passed as the serializable extra "ext_data_1": its name, its date with lunar
 * formatting, and a highlighted countdown in days and hours. The view is logged even when the
 * extra is missing, and in that case the text views keep their layout contents.
 */
package oms.mmc.app.almanac.ui.note;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.note.bean.JieriJieqi;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;

public class JieRiActivity extends AlcBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alc_activity_note_jieri);
		setTitleText(R.string.alc_notes_jieri_menu_title);
		EventLogger.logFestivalViewed(this);

		JieriJieqi note = (JieriJieqi) getIntent().getSerializableExtra("ext_data_1");
		TextView dateView = (TextView) findViewById(R.id.alc_note_jieri_detail_date_tv);
		TextView nameView = (TextView) findViewById(R.id.alc_note_jieri_detail_name_tv);
		TextView offsetView = (TextView) findViewById(R.id.alc_note_jieri_detail_offset_tv);
		if (note != null) {
			// The timestamp is in seconds. The long literal makes the millisecond product long,
			// for example 1700000000 becomes 1700000000000.
			long timestampMillis = note.getTimestamp() * 1000l;

			nameView.setText(note.getName());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(timestampMillis);
			dateView.setText(DateUtils.formatDateWithLunar(this, c));
			// Days and hours are both computed from the same millisecond timestamp, turned into
			// strings, and passed to highlightOffsetDay for styling.
			offsetView.setText(DateUtils.highlightOffsetDay(this, String.valueOf((DateUtils.daysUntil(timestampMillis))), String.valueOf(DateUtils.remainingHours(timestampMillis))));
		}
	}
}
