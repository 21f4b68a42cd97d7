/*
 * Provides the screen for writing a new note. onCreate shows an enabled, focused text field and
 * today's date formatted by DateUtils.formatLunarDate. The add menu item saves non-empty text as a
 * new note through JishiDBUtils, posts a NoteTypeEvent carrying the JISHI ordinal on the default
 * EventBus, and closes the screen. The home item hides the soft keyboard first and then falls
 * through to the base class.
 */
package oms.mmc.app.almanac.ui.note;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

import oms.mmc.app.almanac.CommonData.YueLiEnum;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.DateUtils;

public class BianQianAddActivity extends AlcBaseActivity {
	private TextView dateView;
	private EditText editView;
	private JishiDBUtils dbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alc_activity_note_bianqian);
		setTitleText(R.string.alc_notes_bianqian_menu_titile_add);

		dbUtils = JishiDBUtils.getInstance(getApplicationContext());
		dateView = (TextView) findViewById(R.id.alc_note_bianqian_input_date);
		editView = (EditText) findViewById(R.id.alc_note_bianqian_input_edit);

		editView.setEnabled(true);
		editView.requestFocus();
		String dateStr = DateUtils.formatLunarDate(Calendar.getInstance());
		dateView.setText(dateStr);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alc_note_bianqian_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		if (id == R.id.alc_note_menu_add) {
			String content = editView.getText().toString();
			// Empty text saves nothing but still consumes the click by returning true, so the
			// screen stays open. Text made only of spaces is not empty to TextUtils.isEmpty, so it
			// is saved.
			if (!TextUtils.isEmpty(content)) {
				JishiMap map = JishiDBUtils.createNote(content);
				dbUtils.saveMap(map);
				// The event is posted only after saveMap returns, and before finish.
				EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.JISHI.ordinal()));
				finish();
			}
			return true;
		} else if (id == android.R.id.home) {
			AppLauncher.hideSoftInput(this, editView);
		}
		return super.onOptionsItemSelected(item);
	}
}
