/*
 * Searches notes by keyword as the user types. Each text change calls search, which skips empty
 * text and any call made while a SearchTask is running. Otherwise it stores the keyword in a field
 * and runs SearchTask in the background, and the results replace the rows of SearchAdapter, which
 * groups them under headers by note type. Festivals are loaded once at creation by JieriLoadTask
 * into jieriList and matched by name during a search. When the boolean extra "ext_data_1" is true,
 * deleted notes are searched and festivals are left out.
 */
package oms.mmc.app.almanac.ui.note;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.common.ChineseConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.CommonData.YueLiEnum;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.note.adapter.NoteAdapter;
import oms.mmc.app.almanac.ui.note.adapter.NoteViewHolder;
import oms.mmc.app.almanac.ui.note.bean.JieriJieqi;
import oms.mmc.app.almanac.ui.note.listener.NoteItemClickListener;
import oms.mmc.app.almanac.ui.note.listener.NoteItemLongClickListener;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.FestivalHelper;
import oms.mmc.util.Logger;

public class NotesSearchActivity extends NoteRecycleBaseActivity {
	private EditText searchEdit = null;
	private JishiDBUtils dbUtils = null;
	/**
	 * This is set in onPreExecute and cleared in onSearchResults. Edits made while it is true are
	 * dropped. For example, if "a" starts a task and "b" is typed before it ends, the list shows
	 * results for "a" until the next edit.
	 */
	private boolean searching = false;
	private SearchAdapter adapter;
	private TextView emptyView;
	/**
	 * This list is filled on the main thread when JieriLoadTask finishes. A search that runs
	 * before that finds no festivals.
	 */
	private List<JieriJieqi> jieriList = new ArrayList<>();
	/**
	 * RiChengHistroyActivity sets this extra to true.
	 */
	private boolean fromHistory = false;

	private void log(String text) {
		Logger.e("[notes][search][activity] " + text);
	}
	

	private void search(String keyword) {
		if (TextUtils.isEmpty(keyword) || searching) {
			return;
		}
		// The keyword is passed through a field, not as a task argument, and the background thread
		// reads it.
		this.keyword = keyword;
		new SearchTask().execute();
	}

	private String keyword;// 搜索条件
	/**
	 * This is captured once in onCreate, so rows keep comparing against the day the screen was
	 * opened, even after midnight.
	 */
	private Calendar today;

	@Override
	public void onItemClick(View view, int position) {
		// Each type opens its own detail screen. A type outside these three does nothing.
		JishiMap note = adapter.getItem(position);
		int vType = note.getType();
		if (vType == YueLiEnum.NoteType.JISHI.ordinal()) {
			AlmanacNoteHelper.openBianQianDetail(this, note, false);
		} else if (vType == YueLiEnum.NoteType.RICHENG.ordinal()) {
			AlmanacNoteHelper.openRicheng(this, note, note.getStartTime(), false, false);
		} else if (vType == YueLiEnum.NoteType.JIERI.ordinal()) {
			AlmanacNoteHelper.openJieRi(getActivity(), note);
		}
	}

	@Override
	public NoteAdapter getNoteAdapter() {
		return adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter is created before super.onCreate, so getNoteAdapter returns it whenever the
		// base class's onStart sets up the list.
		adapter = new SearchAdapter();
		super.onCreate(savedInstanceState);

		EventLogger.logJishiSearch(this);

		setContentView(R.layout.alc_activity_yueli_notes_search);
		setTitleText(R.string.alc_title_default);

		today = Calendar.getInstance();
		searchEdit = (EditText) findViewById(R.id.alc_yueli_notes_toolbar_search_edit);
		emptyView = (TextView) findViewById(R.id.alc_note_search_empty);
		dbUtils = JishiDBUtils.getInstance(this);

		// 节假日的数据需单独加载
		new JieriLoadTask().execute();

		fromHistory = getIntent().getBooleanExtra("ext_data_1", false);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				log("afterTextChanged = " + s.toString());
				// Every text change, including deletions, starts a search. Text cleared to empty
				// leaves the previous results in place.
				search(s.toString());
			}
		});
	}

	class SearchTask extends AsyncTask<Void, Void, List<JishiMap>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searching = true;
		}

		@Override
		protected List<JishiMap> doInBackground(Void... params) {
			return searchNotes(params);
		}

		@Override
		protected void onPostExecute(List<JishiMap> notes) {
			onSearchResults(notes);
		}

		protected List<JishiMap> searchNotes(Void... params) {
			List<JishiMap> result = new ArrayList<JishiMap>();
			if (!TextUtils.isEmpty(keyword)) {
				// The keyword is queried in both simplified and traditional form so text in either
				// script matches. The second list is appended only when the two forms differ, and
				// then a note matched by both queries appears twice.
				String simplified = ChineseConverter.toSimplified(keyword);
				String traditional = ChineseConverter.toTraditional(keyword);

				List<JishiMap> simplifiedNotes, traditionalNotes;
				// In history mode only deleted notes are searched.
				if (fromHistory) {
					simplifiedNotes = dbUtils.searchDeletedNotes(simplified);
					traditionalNotes = dbUtils.searchDeletedNotes(traditional);
				} else {
					simplifiedNotes = dbUtils.searchNotes(simplified);
					traditionalNotes = dbUtils.searchNotes(traditional);
				}

				result.addAll(simplifiedNotes);
				if (!TextUtils.equals(simplified, traditional)) {
					result.addAll(traditionalNotes);
				}

				// Matching festival objects from jieriList are changed in place. Their content,
				// start time and type are filled in so the adapter can treat them as notes. A
				// festival that matches either form is added only once.
				if (!fromHistory) {
					for (int i = 0; i < jieriList.size(); i++) {
						JieriJieqi note = jieriList.get(i);
						if (note.getName().contains(simplified) || note.getName().contains(traditional)) {
							note.setContent(note.getName());
							note.setStartTime(note.getTimestamp());
							note.setType(YueLiEnum.NoteType.JIERI.ordinal());
							result.add(note);
						}
					}
				}
			}
			return result;
		}

		protected void onSearchResults(List<JishiMap> notes) {
			super.onPostExecute(notes);
			searching = false;

			// notes is never null, because searchNotes always returns a new list.
			if (notes.size() != 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			// Clearing before adding replaces the rows and does not append the new results to the
			// old ones.
			adapter.clear();// 先清空
			adapter.addAll(notes);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alc_toolbar_menu_note, menu);
		// Only the search item stays visible.
		menu.findItem(R.id.alc_menu_note_add).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.alc_menu_search) {
			// This goes through search, so the empty-text and running-task guards still apply.
			search(searchEdit.getText().toString());
		} else if (id == android.R.id.home) {
			AppLauncher.hideSoftInput(this, searchEdit);
		}
		return super.onOptionsItemSelected(item);
	}

	class JieriLoadTask extends AsyncTask<Void, Void, List<JieriJieqi>> {
		protected List<JieriJieqi> loadJieri(Void... params) {
			// The upcoming festivals are fetched in the background, and jieriList is filled with
			// them in onJieriLoaded on the main thread.
			return FestivalHelper.getUpcomingFestivals(getActivity());
		}

		protected void onJieriLoaded(List<JieriJieqi> jierinotes) {
			super.onPostExecute(jierinotes);
			jieriList.addAll(jierinotes);
		}

		@Override
		protected List<JieriJieqi> doInBackground(Void... params) {
			return loadJieri(params);
		}

		@Override
		protected void onPostExecute(List<JieriJieqi> jieriJieqis) {
			onJieriLoaded(jieriJieqis);
		}
	}

	class SearchAdapter extends NoteAdapter {

		@Override
		public String getHeaderText(int position) {
			int vType = getItem(position).getType();
			String headerText = null;
			if (vType == YueLiEnum.NoteType.JISHI.ordinal()) {
				headerText = getString(R.string.alc_yueli_notes_tap_bianqian);
			} else if (vType == YueLiEnum.NoteType.RICHENG.ordinal()) {
				headerText = getString(R.string.alc_yueli_notes_tap_richeng);
			} else {
				headerText = getString(R.string.alc_yueli_notes_tap_jieri);
			}
			return headerText;
		}

		@Override
		public long getHeaderId(int pos) {
			// Rows with equal ids share one header. The ids follow the three header texts, and 3
			// is the fallback for any other type.
			long headId = 3;
			int vType = getItem(pos).getType();
			if (vType == YueLiEnum.NoteType.JISHI.ordinal()) {
				headId = 1;
			} else if (vType == YueLiEnum.NoteType.RICHENG.ordinal()) {
				headId = 2;
			} else {
				headId = 3;
			}
			return headId;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder only ever creates SearchViewHolder.
			bindSearchViewHolder((SearchViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createSearchViewHolder(parent, viewType);
		}

		public SearchViewHolder createSearchViewHolder(ViewGroup parent, int viewType) {
			// Every result type uses the schedule row layout, and the binding below shows or hides
			// its parts.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.alc_item_note_richeng, parent, false);
			return new SearchViewHolder(view, NotesSearchActivity.this, NotesSearchActivity.this);
		}

		public void bindSearchViewHolder(SearchViewHolder holder, int position) {
			JishiMap note = adapter.getItem(position);
			JishiMap jishi = note;
			int vType = note.getType();

			Calendar c = Calendar.getInstance();
			// The alert time is in seconds. Calendar.MONTH counts from zero, so March gives 2, and
			// adding 1 shows "3/15".
			c.setTimeInMillis(note.getAlertTime() * 1000l);
			int month, day;
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
			boolean isToday = DateUtils.isSameDay(today, c);
			// Holders are recycled, so the today label, point and visibility are reset before the
			// type-specific changes. Otherwise a row would keep views hidden by the row it last
			// showed.
			holder.todayView.setTextColor(getResources().getColor(R.color.oms_mmc_white));
			holder.todayView.setText(getString(R.string.almanac_yueli_today));
			holder.pointView.setVisibility(View.VISIBLE);
			holder.dateView.setVisibility(View.VISIBLE);
			holder.todayView.setVisibility(View.VISIBLE);
			holder.contentView.setText(jishi.getTitle() + jishi.getContent());
			holder.pointView.setImageResource(R.drawable.alc_note_red_point);
			// A plain note shows only its month/day in the today slot, with no point and no date
			// line.
			if (vType == YueLiEnum.NoteType.JISHI.ordinal()) {
				holder.pointView.setVisibility(View.GONE);
				holder.dateView.setVisibility(View.GONE);
				holder.todayView.setText(month + "/" + day);
				holder.todayView.setTextColor(getResources().getColor(R.color.alc_note_bianqian_date_title_color));
				holder.todayView.setBackgroundResource(R.drawable.transparent);
			} else if (vType == YueLiEnum.NoteType.RICHENG.ordinal()) {
				// The today label is kept only when the alert falls on the same day as today. Any
				// other day gets a gray point instead.
				if (!isToday) {
					holder.todayView.setVisibility(View.GONE);
					holder.pointView.setImageResource(R.drawable.alc_note_gray_point);
				}
				holder.dateView.setText(DateUtils.formatDateWeekLunarTime(NotesSearchActivity.this, c));
			} else if (vType == YueLiEnum.NoteType.JIERI.ordinal()) {
				// The cast relies on rows of the JIERI type being JieriJieqi objects, as
				// searchNotes produces them.
				JieriJieqi jieri = (JieriJieqi) jishi;
				holder.contentView.setText(jieri.getName());
				c.setTimeInMillis(jieri.getAlertTime() * 1000l);
				// isToday was computed before this reset of c, so it still uses the note's alert
				// time.
				holder.dateView.setText(DateUtils.formatYearMonthDay(getActivity(), c));

				if (!isToday) {
					holder.todayView.setVisibility(View.GONE);
					holder.pointView.setImageResource(R.drawable.alc_note_gray_point);
				}
			}
		}
	}

	class SearchViewHolder extends NoteViewHolder {
		TextView dateView, todayView, contentView;
		ImageView pointView;

		public SearchViewHolder(View itemView, NoteItemClickListener mListener, NoteItemLongClickListener mLongClickListener) {
			super(itemView, mListener, mLongClickListener);
			contentView = (TextView) itemView.findViewById(R.id.alc_note_richeng_content_tv);
			dateView = (TextView) itemView.findViewById(R.id.alc_note_richeng_date_tv);
			pointView = (ImageView) itemView.findViewById(R.id.alc_note_richeng_repoint_img);
			todayView = (TextView) itemView.findViewById(R.id.alc_note_richeng_today_tv);
		}
	}
}
