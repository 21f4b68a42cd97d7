/*
 * Quick-note list that loads notes of type 0 from the jishi database on a background task and
 * shows them under year headers, with a month/day label on each row. Typing in the edit field and
 * pressing send, done or enter saves a new note and inserts it at the top. A long press opens the
 * base popup with both edit and delete enabled, and delete soft-deletes the note by id before
 * removing the row. After each load, add or delete, updateEmptyState shows or hides the empty view
 * and the line view. A NoteTypeEvent whose type matches the JISHI ordinal reloads the whole list.
 */
package oms.mmc.app.almanac.ui.note.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import oms.mmc.util.Logger;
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
import oms.mmc.app.almanac.util.EventLogger;

public class BianqianFragment extends BaseNoteFragment implements TextView.OnEditorActionListener {
    /**
     * Created in onViewCreated before the base setup reads it through getAdapter.
     */
    private BianqianAdapter adapter;
    private View emptyView;
    private EditText editText;
    private TextView lineView;



    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_note_bianqian,null);
    }

    /**
     * Opens the detail screen with the editable flag set to true, whereas a plain click in
     * onItemClick passes false.
     */
    @Override
    public void onEditItem(int position) {
        JishiMap map = adapter.getItem(position);
        AlmanacNoteHelper.openBianQianDetail(getActivity(),map,true);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        JishiMap map = adapter.getItem(position);
        AlmanacNoteHelper.openBianQianDetail(getActivity(),map,false);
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
        JishiMap oldMap = adapter.getItem(position);
        JishiDBUtils jishiDBUtils = JishiDBUtils.getInstance(getActivity());
        // The database row is soft-deleted by its id before the adapter row is removed, so the
        // position must still refer to the same note when this runs.
        jishiDBUtils.softDelete(oldMap.getCId());

        adapter.removeItem(position);
        // A full data change also triggers the base observer, which invalidates the cached year
        // headers.
        adapter.notifyDataSetChanged();

        updateEmptyState();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The empty view and the line view are shown only when the adapter has zero items; otherwise
     * both are hidden.
     */
    private void updateEmptyState() {
        int count = adapter.getItemCount();
        if( count == 0 ){
            emptyView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        showPopup(view,position,true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Because && binds tighter than ||, this matches SEND, DONE, or a non-null enter-key
        // ACTION_DOWN event. An enter ACTION_UP falls through and returns false.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null
                && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && KeyEvent.ACTION_DOWN == event.getAction()) {
            Logger.d("[bianqian]: " + v.getText());
            String content = v.getText().toString();
            // Empty input is consumed by returning true, so nothing is saved and the field keeps
            // focus.
            if (TextUtils.isEmpty(content)) {

                return true;
            }
            JishiMap map = JishiDBUtils.createNote(content);
            // The fast-add event is logged only when saveMap reports success, but the insert below
            // runs whatever the save result is.
            if(JishiDBUtils.getInstance(getActivity()).saveMap(map)){
                EventLogger.logMemoFastAdd(getActivity());
            }
            adapter.insertItem(0,map);

            // The field is cleared only after the note is in the adapter, ready for the next
            // entry.
            editText.setText("");

            updateEmptyState();
            return true;
        }
        return false;
    }


    @Override
    public void onEventMainThread(NoteTypeEvent event) {
        // Only events carrying the JISHI ordinal trigger a reload; events for other note types are
        // ignored.
        if (event.type == CommonData.YueLiEnum.NoteType.JISHI.ordinal()) {
            new BianqianLoadTask().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter must exist before super.onViewCreated, which attaches it and builds the
        // header decoration from it.
        adapter = new BianqianAdapter();
        super.onViewCreated(view, savedInstanceState);
        editText = (EditText) view.findViewById(R.id.alc_note_bianqian_edit);

        emptyView = view.findViewById(R.id.alc_note_empty_view);
        lineView = (TextView) view.findViewById(R.id.alc_note_bianqian_line);

        // The empty view starts visible until the load task finishes. Clicking it goes through the
        // base onClick, which posts IntValueEvent(3).
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(this);
        editText.setOnEditorActionListener(this);
        editText.setFocusable(true);
        editText.requestFocus();

        new BianqianLoadTask().execute();


    }

    class BianqianAdapter extends NoteAdapter{
        @Override
        public long getHeaderId(int position) {
            JishiMap map = getItem(position);
            long createTime = map.getCreateTime();
            Calendar calendar = Calendar.getInstance();
            // createTime is held in seconds and multiplied as a long to get milliseconds.
            calendar.setTimeInMillis(createTime*1000);
            return calendar.get(Calendar.YEAR);
        }

        public BianqianViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.alc_item_note_bianqian,parent,false);
            return new BianqianViewHolder(view,BianqianFragment.this,BianqianFragment.this);
        }

        public void bindItemHolder(BianqianViewHolder holder, int position) {
            JishiMap map = getItem(position);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(map.getCreateTime() * 1000);
            // Calendar.MONTH is zero-based, so 1 is added; for example, MONTH 0 and DATE 5 display
            // as "1/5".
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DATE);
            holder.dateView.setText(month + "/" + date);

            holder.contentView.setText(map.getContent());
        }

        @Override
        public String getHeaderText(int position) {
            long tag = getItem(position).getCreateTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(tag*1000);
            return String.valueOf(calendar.get(Calendar.YEAR));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever produces BianqianViewHolder
            // instances.
            bindItemHolder((BianqianViewHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }
    }
    class BianqianViewHolder extends NoteViewHolder{

        TextView contentView;
        TextView dateView;

        public BianqianViewHolder(View itemView, NoteItemClickListener clickListener, NoteItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            contentView = (TextView) itemView.findViewById(R.id.alc_note_bianqian_content_tv);
            dateView =  (TextView) itemView.findViewById(R.id.alc_note_bianqian_date_tv);
        }
    }

    /**
     * Queries notes of type 0 in doInBackground, then on the main thread replaces the adapter
     * contents and refreshes the empty state.
     */
    class BianqianLoadTask extends AsyncTask<Void, Void, List<JishiMap>> {

        @Override
        protected List<JishiMap> doInBackground(Void... strings) {
            return queryNotes(strings);
        }

        protected List<JishiMap> queryNotes(Void... strings) {
            return JishiDBUtils.getInstance(getActivity()).queryByType(0);
        }

        @Override
        protected void onPostExecute(List<JishiMap> result) {
            showResult(result);
        }

        protected void showResult(List<JishiMap> result) {
            super.onPostExecute(result);
            // The list is cleared before adding the results, so a reload replaces the rows instead
            // of appending duplicates.
            adapter.clear();
            adapter.addAll(result);
            adapter.notifyDataSetChanged();

            updateEmptyState();

        }


    }

}
