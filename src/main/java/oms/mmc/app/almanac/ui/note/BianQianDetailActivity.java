/*
 * Shows one stored note, passed as the serializable extra "ext_data_1", either read-only or, when
 * the boolean extra "ext_data_2" is true, directly in edit mode. The editing flag is shared by
 * onCreate, menu creation and item handling. A first press of the edit item switches to edit mode
 * through startEditing. A second press saves the trimmed text with markUpdated, posts a JISHI
 * NoteTypeEvent and closes. Delete soft-deletes the note by its CId and posts the same event, and
 * share sends a screenshot carrying the note content.
 */
package oms.mmc.app.almanac.ui.note;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.ShareScreenshot;

public class BianQianDetailActivity extends AlcBaseActivity {
	private TextView dateView;
	private EditText editView;
	private JishiDBUtils dbUtils;
	private JishiMap note;
	/**
	 * False means read-only viewing. Once it is set to true, nothing sets it back before the
	 * activity finishes.
	 */
	private boolean editing = false;
	/**
	 * Both menu items are kept so startEditing can change them, and both stay null until
	 * onCreateOptionsMenu has run.
	 */
	private MenuItem editMenuItem;
	private MenuItem deleteMenuItem;

	@Override
	protected void onStart() {
		super.onStart();
		setTitle(getString(R.string.alc_notes_bianqian_menu_titile_detail));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alc_activity_note_bianqian);
		setTitleText(R.string.alc_notes_bianqian_menu_titile_detail);

		dbUtils = JishiDBUtils.getInstance(getApplicationContext());
		dateView = (TextView) findViewById(R.id.alc_note_bianqian_input_date);
		editView = (EditText) findViewById(R.id.alc_note_bianqian_input_edit);

		note = (JishiMap) getIntent().getSerializableExtra("ext_data_1");
		// Without a note the activity finishes and returns early, so none of the views below are
		// filled.
		if (note == null) {
			finish();
			return;
		}
		editView.setText(note.getContent());
		editing = getIntent().getBooleanExtra("ext_data_2", false);
		// Only a read-only opening is logged as a view.
		if (!editing) {
			EventLogger.logMemoViewed(this);
		}

		Calendar c = Calendar.getInstance();
		// The creation time is in seconds, so it is multiplied by 1000 for milliseconds, for
		// example 1500000000 s gives 1500000000000 ms. The long literal keeps the product in long
		// arithmetic so it cannot overflow an int.
		c.setTimeInMillis(note.getCreateTime() * 1000l);
		String dateStr = DateUtils.formatLunarDate(c);
		dateView.setText(dateStr);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alc_note_bianqian_details, menu);
		editMenuItem = menu.findItem(R.id.alc_note_menu_edit);
		deleteMenuItem = menu.findItem(R.id.alc_note_menu_del);
		// startEditing sets the icon on editMenuItem and hides deleteMenuItem, so it can only run
		// after both are found above.
		if (editing) {
			startEditing();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.alc_note_menu_edit) {
			// This is the second press, the save. There is no empty check here, unlike the add
			// screen, so text that has been cleared is saved as empty content.
			if (editing) {
				EventLogger.logMemoEdit(this);
				note.setContent(editView.getText().toString().trim());
				dbUtils.markUpdated(note);
				EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.JISHI.ordinal()));
				finish();
				return true;
			} else {
				// editing was false in this branch, so it becomes true, and startEditing then
				// shows the save icon.
				editing = !editing;
				startEditing();
			}
		} else if (id == R.id.alc_note_menu_del) {
			EventLogger.logMemoDelete(this);
			dbUtils.softDelete(note.getCId());
			EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.JISHI.ordinal()));
			finish();
			return true;
		} else if (id == R.id.alc_note_menu_share) {
			this.getActivity().getWindow().getDecorView();
			String title = getString(R.string.alc_notes_bianqian_menu_titile_detail);
			// The screenshot is shared with the detail title and the note text, and the last
			// argument is null.
			ShareScreenshot.shareScreenshot(getActivity(), title, note.getContent(), null);
		} else if (id == android.R.id.home) {
			AppLauncher.hideSoftInput(this, editView);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Enables the field, moves the cursor to the end of the text, shows the save icon while
	 * editing or the edit icon otherwise, and hides delete. It needs both menu items, so it must
	 * not run before onCreateOptionsMenu.
	 */
	public void startEditing() {
		editView.setEnabled(true);
		editView.requestFocus();
		Resources res = getResources();
		// Putting the cursor after the last character makes typing append to the existing text.
		editView.setSelection(editView.getText().length());
		Drawable drawable = editing ? res.getDrawable(R.drawable.alc_menu_save_icon) : res.getDrawable(R.drawable.alc_notes_menu_edit_icon);
		editMenuItem.setIcon(drawable);
		deleteMenuItem.setVisible(false);
	}
}
