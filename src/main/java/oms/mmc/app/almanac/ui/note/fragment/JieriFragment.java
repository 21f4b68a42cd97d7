/*
 * Festival list that fetches upcoming festivals from FestivalHelper on a background task and shows
 * them under month headers built from year and month. Each row shows the festival name and its
 * month-day. A festival falling on the current day gets a today label and a red point; any other
 * gets a gray point and a day count styled by buildDaysSpannable. Tapping a row opens the festival
 * detail. The edit, delete and long-press handlers are empty, so this screen never opens the base
 * popup.
 */
package oms.mmc.app.almanac.ui.note.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import com.velviria.util.StringResources;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.note.adapter.NoteAdapter;
import oms.mmc.app.almanac.ui.note.adapter.NoteViewHolder;
import oms.mmc.app.almanac.ui.note.bean.JieriJieqi;
import oms.mmc.app.almanac.ui.note.listener.NoteItemClickListener;
import oms.mmc.app.almanac.ui.note.listener.NoteItemLongClickListener;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.FestivalHelper;

public class JieriFragment extends BaseNoteFragment {
    private JieriAdapter adapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_note_recyclerview,null);
    }

    /**
     * Left empty because onItemLongClick never shows the popup, so edit and delete are never
     * offered here.
     */
    @Override
    public void onEditItem(int position) {

    }

    @Override
    public void onItemClick(View view, int position) {
        JieriJieqi jieqi = (JieriJieqi) adapter.getItem(position);
        AlmanacNoteHelper.openJieRi(getActivity(),jieqi);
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

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is assigned before the base setup, which attaches it to the list and the
        // header decoration.
        adapter = new JieriAdapter();
        super.onViewCreated(view, savedInstanceState);

        new JieriLoadTask().execute();
    }

    class JieriAdapter extends NoteAdapter{
        @Override
        public long getHeaderId(int position) {
            JieriJieqi jieqi = (JieriJieqi) getItem(position);
            long timestamp = jieqi.getTimestamp();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp*1000);
            calendar.set(Calendar.DATE,1);
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);

            return calendar.getTimeInMillis()/1000;
        }

        public JieriViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.alc_item_note_jieri,parent,false);
            return new JieriViewHolder(view,JieriFragment.this,JieriFragment.this);
        }

        public void bindItemHolder(JieriViewHolder holder, int position) {
            JieriJieqi jieqi = (JieriJieqi) getItem(position);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(jieqi.getTimestamp()*1000);
            // Compares the festival's instant with the current time by calendar day to pick the
            // today layout.
            boolean isToday = DateUtils.isSameDayMillis(System.currentTimeMillis(),calendar.getTimeInMillis());

            holder.contentView.setText(jieqi.getName());
            holder.dateView.setText(DateUtils.formatMonthDay(getActivity(),calendar));

            if(isToday){
                holder.offsetView.setVisibility(View.GONE);
                holder.todayView.setVisibility(View.VISIBLE);
                holder.pointImage.setImageResource(R.drawable.alc_note_red_point);
            }else{
                holder.todayView.setVisibility(View.GONE);
                holder.offsetView.setVisibility(View.VISIBLE);
                holder.pointImage.setImageResource(R.drawable.alc_note_gray_point);
                // The day count is turned into a string so its length can set the span width in
                // buildDaysSpannable.
                String days = String.valueOf(DateUtils.daysUntil(calendar.getTimeInMillis()));
                // The count is coloured with the list text colour and sized at 25 dp, since the
                // span's dip flag is true.
                SpannableString span = buildDaysSpannable(days, StringResources.getColor(R.color.alc_note_list_item_text_color),25);
                holder.offsetView.setText(span);
            }


        }

        @Override
        public String getHeaderText(int position) {
            JieriJieqi jieqi = (JieriJieqi) getItem(position);
            long timestamp = jieqi.getTimestamp();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp*1000);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            // Header text is formatted from the year and the 1-based month, matching the month
            // grouping used by getHeaderId.
            return getString(R.string.alc_widget_calendar_date,year,month);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((JieriViewHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }
    }
    class JieriViewHolder extends NoteViewHolder{

        TextView contentView,dateView;
        ImageView pointImage;
        TextView todayView;
        TextView offsetView;

        public JieriViewHolder(View itemView, NoteItemClickListener clickListener, NoteItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            contentView = (TextView) itemView.findViewById(R.id.alc_note_jieri_content_tv);
            dateView =  (TextView) itemView.findViewById(R.id.alc_note_jieri_date_tv);
            pointImage = (ImageView) itemView.findViewById(R.id.alc_note_jieri_repoint_img);
            todayView = (TextView) itemView.findViewById(R.id.alc_note_jieri_today_tv);
            offsetView = (TextView)itemView.findViewById(R.id.alc_note_jieri_offsetday_tv);

        }
    }

    class JieriLoadTask extends AsyncTask<Void, Void, List<JieriJieqi>> {


        @Override
        protected List<JieriJieqi> doInBackground(Void... v) {
            return queryJieri(v);
        }

        protected List<JieriJieqi> queryJieri(Void... params) {
            List<JieriJieqi> list = FestivalHelper.getUpcomingFestivals(getActivity());
            return list;
        }

        @Override
        protected void onPostExecute(List<JieriJieqi> result) {
            showResult(result);
        }

        protected void showResult(List<JieriJieqi> result) {
            super.onPostExecute(result);
            // The adapter is cleared first so that each load replaces the earlier list.
            adapter.clear();
            adapter.addAll(result);
        }
    }

    /**
     * Formats the days string into the resource text, then colours and sizes only the digits of
     * the count. With an empty type label the span covers [0, days.length()); otherwise it covers
     * [3, days.length()+3), so "12" gives [3, 5). The range must lie inside the formatted text, or
     * setSpan throws.
     */
    public static SpannableString buildDaysSpannable(String days, int defaultColor, int textSize){
        String text = StringResources.getString(R.string.alc_yueli_jieri_days, days);
        // Reads index 1 of the array, so the array must have at least two entries.
        String type = StringResources.getStringArray(R.array.alc_jiri_type)[1];
        int start = 0;
        int end = days.length();
        // The day count starts after a three-character prefix when the type label is present
        if(!TextUtils.isEmpty(type)){
            start = 3;
            end+=3;
        }
        SpannableString daysSpannable = new SpannableString(text);
        daysSpannable.setSpan(new ForegroundColorSpan(defaultColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        daysSpannable.setSpan(new AbsoluteSizeSpan(textSize,true),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return daysSpannable;
    }
}
