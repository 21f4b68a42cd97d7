/*
 * Shows upcoming schedule notes grouped by month, and always appends one extra blank row at the
 * end that opens the history list. RichengLoadTask reads unfinished notes off the main thread and
 * moves each note whose alert time has passed forward with computeNextAlert, saving it back. If
 * any note changed, it queries again; it then fills the adapter and appends the trailing row.
 * Click handling, header ids and the empty view all treat the last position as that trailing row,
 * so real notes sit below getItemCount() - 1. A RICHENG NoteTypeEvent runs the load again.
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
 * 记事日程列表
 */
public class RichengListFragment extends BaseNoteFragment {

    /**
     * Once loaded, holds the real notes plus the trailing history row.
     */
    private RichengAdapter adapter;
    /**
     * Captured once in onCreate and not refreshed afterwards; rows compare their alert day against
     * it to show the today marker.
     */
    private Calendar today;
    private View emptyView;
    private ImageView emptyIcon;

    /**
     * 更新空的显示
     */
    private void updateEmptyView() {
        // Subtracts the trailing history row, so a list holding only that row counts as empty; for
        // example, 3 rows means 2 notes and the empty view is hidden.
        int finalCount = adapter.getItemCount() - 1;
        if (finalCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_note_recyclerview, null);
    }

    @Override
    public void onEditItem(int position) {
        JishiMap item = adapter.getItem(position);
        boolean isBirth = item.getType() == CommonData.YueLiEnum.NoteType.BIRTH.ordinal();
        // Edit passes true as the fourth argument, while a plain tap passes false.
        AlmanacNoteHelper.openRicheng(getActivity(), item, item.getAlertTime(), true, isBirth);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The last position is the trailing history row, which has no note behind it.
        if (position == adapter.getItemCount() - 1) {
            //记事历史记录
            AlmanacNoteHelper.openRichengHistory(getActivity());
        } else {
            JishiMap item = adapter.getItem(position);
            boolean isBirth = item.getType() == CommonData.YueLiEnum.NoteType.BIRTH.ordinal();
            AlmanacNoteHelper.openRicheng(getActivity(), item, item.getAlertTime(), false, isBirth);
        }
    }

    @Override
    public boolean isEditMode() {
        return true;
    }

    @Override
    public NoteAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDeleteItem(int position) {
        JishiMap item = adapter.getItem(position);
        // Soft-deletes by id in the database, then removes the row from the adapter; the trailing
        // row never reaches this point because long-press skips it.
        JishiDBUtils.getInstance(getActivity()).softDelete(item.getCId());
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();
        // If only the trailing row is left after the delete, the empty view is shown.
        updateEmptyView();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // No popup is offered for the trailing history row.
        if (position != adapter.getItemCount() - 1) {
            showPopup(view, position, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        today = Calendar.getInstance();
    }

    @Override
    public void onEventMainThread(NoteTypeEvent event) {
        if (event.type == CommonData.YueLiEnum.NoteType.RICHENG.ordinal()) {
            new RichengLoadTask().execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before the superclass call, so getAdapter() is non-null during that call.
        adapter = new RichengAdapter();
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.alc_note_empty_view);
        emptyIcon = (ImageView) emptyView.findViewById(R.id.alc_note_empty_icon_img);
        emptyIcon.setImageResource(R.drawable.alc_note_empty_richeng_icon);
        // The empty view starts visible until the first load calls updateEmptyView.
        emptyView.setVisibility(View.VISIBLE);
        // The fragment itself handles clicks on the empty view.
        emptyView.setOnClickListener(this);
        new RichengLoadTask().execute();
    }

    class RichengLoadTask extends AsyncTask<Void, Void, List<JishiMap>> {

        @Override
        protected List<JishiMap> doInBackground(Void... params) {
            JishiDBUtils jishiDBUtils = JishiDBUtils.getInstance(getActivity());
            boolean needReload = false;
            List<JishiMap> queryAll = jishiDBUtils.queryUnfinished();
            // Current time in seconds, to compare with the stored alert times, which are also in
            // seconds.
            long currentTimeSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
            for (JishiMap jishi : queryAll) {
                // Any note whose alert has passed is moved forward and written back; a one-off
                // note is marked complete instead.
                if (currentTimeSeconds > jishi.getAlertTime()) {
                    needReload = true;
                    jishiDBUtils.markUpdated(computeNextAlert(jishi));
                }
            }
            // Queries again so the returned list reflects the rewritten alert times and statuses
            // rather than the in-memory copies.
            if (needReload) {
                queryAll.clear();
                queryAll = jishiDBUtils.queryUnfinished();
            }
            return queryAll;
        }

        @Override
        protected void onPostExecute(List<JishiMap> result) {
            super.onPostExecute(result);
            adapter.clear();
            // The empty JishiMap becomes the trailing history row; it is added to the result list
            // before that list reaches the adapter.
            result.add(new JishiMap());
            adapter.addAll(result);
            adapter.notifyDataSetChanged();
            // Runs after the adapter holds the data, so the count includes the trailing row.
            updateEmptyView();
        }

    }

    /*
    * 重新计算alerttime
    *
    * @param map JishiMap
    */
    public JishiMap computeNextAlert(JishiMap map) {
        // Keeps the stored time of day and moves the date. DAY: today's date plus one day, so an
        // alert at 08:30 three days ago becomes 08:30 tomorrow. WEEK: the first date after now that
        // falls on the stored weekday. MONTH: day 10
        // becomes day 10 of next month. YEAR: same month and day, next year.
        Calendar today = Calendar.getInstance();
        // Seconds to milliseconds; the long literal keeps the multiplication in long arithmetic.
        long alerttimeMillis = map.getAlertTime() * 1000L;
        int repeate = map.getRepeatType();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alerttimeMillis);

        // Every branch keeps the hour, minute and second of the old alert.
        if (repeate == CommonData.YueLiEnum.RepeatType.DAY.ordinal()) {
            cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, today.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        } else if (repeate == CommonData.YueLiEnum.RepeatType.WEEK.ordinal()) {
            int weekDay = cal.get(Calendar.DAY_OF_WEEK);
            cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, today.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
            // Days until the stored weekday: a stored Monday (2) with today a Thursday (5) gives
            // (2 - 5 + 7) % 7 = 4, landing on the next Monday.
            cal.add(Calendar.DAY_OF_MONTH, (weekDay - today.get(Calendar.DAY_OF_WEEK) + 7) % 7);
            // The same weekday gives 0 days; if that time today is not after now, one week is
            // added.
            if (!cal.after(today)) {
                cal.add(Calendar.WEEK_OF_YEAR, 1);//加1个周
            }
        } else if (repeate == CommonData.YueLiEnum.RepeatType.MONTH.ordinal()) {
            cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, today.get(Calendar.MONTH));
            cal.add(Calendar.MONTH, 1);//加1个月
        } else if (repeate == CommonData.YueLiEnum.RepeatType.YEAR.ordinal()) {
            cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
            cal.add(Calendar.YEAR, 1);//加1年
        } else if (repeate == CommonData.YueLiEnum.RepeatType.ONES.ordinal()) {
            // 一次性
            map.setStatus(CommonData.YueLiEnum.NoteStatus.COMPLETE.ordinal());
        }
        // For a one-off note, or any repeat type not matched above, cal is unchanged, so the old
        // alert time is written back; a one-off note also carries the COMPLETE status.
        map.setAlertTime(cal.getTimeInMillis() / 1000);
        return map;
    }


    class RichengAdapter extends NoteAdapter {

        public RichengViewHolder createRichengViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.alc_item_note_richeng, parent, false);
            return new RichengViewHolder(item, RichengListFragment.this, RichengListFragment.this);
        }

        public void bindRichengViewHolder(RichengViewHolder holder, int position) {
            // The last position renders only the history link and hides the note content.
            if (position == getItemCount() - 1) {
                holder.itemView.findViewById(R.id.alc_note_richeng_content_left).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.alc_note_richeng_content_right).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.alc_note_richeng_histroy).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.alc_note_richeng_content_left).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.alc_note_richeng_content_right).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.alc_note_richeng_histroy).setVisibility(View.GONE);

                JishiMap jishiMap = getItem(position);
                Calendar itemCal = Calendar.getInstance();
                // Seconds to milliseconds for the row's date text and the today check.
                itemCal.setTimeInMillis(jishiMap.getAlertTime() * 1000L);
                holder.dateView.setText(DateUtils.formatDateWeekLunarTime(getActivity(), itemCal));
                holder.contentView.setText(jishiMap.getContent());
                if (DateUtils.isSameDay(today, itemCal)) { // 是今天,设置今天标志
                    holder.repointView.setImageResource(R.drawable.alc_note_red_point);
                    holder.todayView.setVisibility(View.VISIBLE);
                } else {
                    holder.todayView.setVisibility(View.INVISIBLE);
                    holder.repointView.setImageResource(R.drawable.alc_note_gray_point);
                }
            }
        }

        @Override
        public long getHeaderId(int position) {
            if (position == getItemCount() - 1) {
                // -1 gives the trailing row its own header group, apart from every month.
                return -1;
            }
            JishiMap jishiMap = getItem(position);
            long startTimeSeconds = jishiMap.getAlertTime() * 1000L;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startTimeSeconds);
            // Day 0 on a lenient Calendar rolls back to the last day of the previous month, so
            // every alert in one month maps to the same key. The hour, minute and second are
            // zeroed so the time of day doesn't split groups; milliseconds are already zero
            // because the time came from whole seconds.
            cal.set(Calendar.DAY_OF_MONTH, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            return cal.getTimeInMillis() / 1000;
        }

        @Override
        public String getHeaderText(int position) {
            if (position == getItemCount() - 1) {
                // The trailing row gets empty header text.
                return "";
            } else {
                JishiMap jishiMap = getItem(position);
                long startTimeSeconds = jishiMap.getAlertTime() * 1000L;
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startTimeSeconds);
                return DateUtils.formatYearMonth(getActivity(), cal);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder builds a RichengViewHolder for every view
            // type.
            bindRichengViewHolder((RichengViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRichengViewHolder(parent, viewType);
        }
    }

    /**
     * Declared static because it needs no fragment reference; the row views are looked up once in
     * the constructor.
     */
    public static class RichengViewHolder extends NoteViewHolder {
        TextView contentView;
        TextView dateView;
        ImageView repointView;
        TextView todayView;

        public RichengViewHolder(View itemView, NoteItemClickListener clickListener, NoteItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            contentView = (TextView) itemView.findViewById(R.id.alc_note_richeng_content_tv);
            dateView = (TextView) itemView.findViewById(R.id.alc_note_richeng_date_tv);
            repointView = (ImageView) itemView.findViewById(R.id.alc_note_richeng_repoint_img);
            todayView = (TextView) itemView.findViewById(R.id.alc_note_richeng_today_tv);
        }
    }

}
