/*
 * Shows past schedule notes in a list grouped by the month of each note's start time, loaded from
 * the jishi database off the main thread. onViewCreated builds the adapter, then NoteLoadTask runs
 * queryHistory and replaces the adapter contents; a RICHENG NoteTypeEvent runs the same load
 * again. Taps and the edit action open the note through AlmanacNoteHelper.openRicheng. Delete
 * soft-deletes the row in the database before removing it from the adapter.
 */
package oms.mmc.app.almanac.ui.note.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.note.adapter.NoteAdapter;
import oms.mmc.app.almanac.ui.note.adapter.NoteViewHolder;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.app.almanac.ui.note.listener.NoteItemClickListener;
import oms.mmc.app.almanac.ui.note.listener.NoteItemLongClickListener;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.DateUtils;

/**
 * 历史记事日程列表
 */
public class NoteListFragment extends BaseNoteFragment {

    /**
     * Created in onViewCreated; every click, edit and delete handler reads its item from here by
     * adapter position.
     */
    private HistoryAdapter adapter;
    private Calendar today;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_note_recyclerview, null);
    }

    @Override
    public void onEditItem(int position) {
        // The position indexes the adapter list as it was last loaded or as onDeleteItem trimmed
        // it.
        JishiMap item = adapter.getItem(position);
        // A note counts as a birthday only when its stored type equals the BIRTH ordinal; the flag
        // is passed on to the opener.
        boolean isBirth = item.getType() == CommonData.YueLiEnum.NoteType.BIRTH.ordinal();
        // Same call as onItemClick; the fourth argument is false here, while the edit action in
        // RichengListFragment passes true.
        AlmanacNoteHelper.openRicheng(getActivity(), item, item.getAlertTime(), false, isBirth);
        // The popup may be absent or already closed, hence both the null check and the showing
        // check before dismissing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        JishiMap item = adapter.getItem(position);
        boolean isBirth = item.getType() == CommonData.YueLiEnum.NoteType.BIRTH.ordinal();
        AlmanacNoteHelper.openRicheng(getActivity(), item, item.getAlertTime(), false, isBirth);
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public NoteAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDeleteItem(int position) {
        JishiMap item = adapter.getItem(position);
        // The database row is soft-deleted by its id first, while the item is still in the adapter
        // and its id can be read.
        JishiDBUtils.getInstance(getActivity()).softDelete(item.getCId());
        adapter.removeItem(position);
        // A full refresh rather than an item-removed notice, which also rebinds the month headers
        // of the neighbouring rows.
        adapter.notifyDataSetChanged();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The popup is offered for every row, because this list has no extra trailing row.
        showPopup(view, position, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        today = Calendar.getInstance();
    }


    @Override
    public void onEventMainThread(NoteTypeEvent event) {
        // Only schedule-type changes reload; events for other note types are ignored.
        if (event.type == CommonData.YueLiEnum.NoteType.RICHENG.ordinal()) {
            new NoteLoadTask().execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before the superclass call, so getAdapter() is already non-null during that
        // call.
        adapter = new HistoryAdapter();
        super.onViewCreated(view, savedInstanceState);
        // Initial load; the list stays empty until onPostExecute runs.
        new NoteLoadTask().execute();
    }

    class NoteLoadTask extends AsyncTask<Void, Void, List<JishiMap>> {

        @Override
        protected List<JishiMap> doInBackground(Void... params) {
            JishiDBUtils jishiDBUtils = JishiDBUtils.getInstance(getActivity());
            // The query runs on the background thread; only onPostExecute touches the adapter.
            return jishiDBUtils.queryHistory();
        }

        @Override
        protected void onPostExecute(List<JishiMap> list) {
            super.onPostExecute(list);
            // Clearing before adding replaces the whole list, so repeated loads triggered by
            // events don't duplicate rows.
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    class HistoryAdapter extends NoteAdapter {

        public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
            // Uses the same schedule row layout as RichengListFragment.
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.alc_item_note_richeng, parent, false);
            // The fragment serves as both the click and the long-click listener, so taps reach
            // onItemClick and onItemLongClick.
            return new HistoryViewHolder(item, NoteListFragment.this, NoteListFragment.this);
        }

        public void bindHistoryViewHolder(HistoryViewHolder holder, int position) {
            // Visibility is set on every bind because the shared layout also has a history-link
            // variant, and a recycled view may carry other states.
            holder.itemView.findViewById(R.id.alc_note_richeng_content_left).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.alc_note_richeng_content_right).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.alc_note_richeng_histroy).setVisibility(View.GONE);
            JishiMap jishiMap = getItem(position);

            Calendar itemCal = Calendar.getInstance();
            // The alert time is stored in seconds; the long literal keeps the multiplication in
            // long arithmetic.
            itemCal.setTimeInMillis(jishiMap.getAlertTime() * 1000L);
            holder.dateView.setText(DateUtils.formatDateWeekLunarTime(getActivity(), itemCal));
            holder.contentView.setText(jishiMap.getContent());
            // History rows never show the today marker and always use the gray point.
            holder.todayView.setVisibility(View.INVISIBLE);
            holder.repointView.setImageResource(R.drawable.alc_note_gray_point);
        }

        @Override
        public long getHeaderId(int position) {
            JishiMap jishiMap = getItem(position);
            // Grouping uses the start time, while the row text shows the alert time.
            long startTimeSeconds = jishiMap.getStartTime();
            Calendar cal = Calendar.getInstance();
            // The key is year * 100 + the 1-based month, so month index 2 of year Y gives Y * 100
            // + 3 and every note in that month shares one header.
            cal.setTimeInMillis(startTimeSeconds*1000);
            // 按年月分组
            return cal.get(Calendar.YEAR) * 100 + (cal.get(Calendar.MONTH) + 1);
        }

        @Override
        public String getHeaderText(int position) {
            JishiMap jishiMap = getItem(position);
            long startTimeSeconds = jishiMap.getStartTime();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startTimeSeconds*1000);
            // Built from the same start-time calendar as getHeaderId, so the header text and the
            // grouping agree.
            return DateUtils.formatYearMonth(getActivity(), cal);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder builds a HistoryViewHolder for every view
            // type.
            bindHistoryViewHolder((HistoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHistoryViewHolder(parent, viewType);
        }
    }

    /**
     * The row views are looked up once here, so binding doesn't search the view tree again.
     */
    class HistoryViewHolder extends NoteViewHolder {
        TextView contentView;
        TextView dateView;
        ImageView repointView;
        TextView todayView;

        public HistoryViewHolder(View itemView, NoteItemClickListener clickListener, NoteItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            contentView = (TextView) itemView.findViewById(R.id.alc_note_richeng_content_tv);
            dateView = (TextView) itemView.findViewById(R.id.alc_note_richeng_date_tv);
            repointView = (ImageView) itemView.findViewById(R.id.alc_note_richeng_repoint_img);
            todayView = (TextView) itemView.findViewById(R.id.alc_note_richeng_today_tv);
        }
    }
}
