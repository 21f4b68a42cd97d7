/*
 * Lists stored records, each titled with its type and showing its start and end instants as a
 * Gregorian date followed by a lunar month and day. LoadRecordsTask reads all records off the main
 * thread, reverses their order and hands them to the adapter, both when the activity is created
 * and on each refresh. Tapping a record rebuilds a ZeriType from it and opens the result list with
 * the record's range and birth times.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.almanac.db.zeri.RecordStore;
import com.velviria.almanac.db.zeri.entity.RecordEntity;
import com.velviria.util.StringResources;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.fragment.RefreshListFragment;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.SpanUtils;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;

public class ZeriRecordFragment extends RefreshListFragment<RecordEntity> {

    /**
     * Keeps a plain reference to the fragment; doInBackground only reads the store, and the
     * adapter is touched only in onPostExecute on the main thread.
     */
    static class LoadRecordsTask extends AsyncTask<Void, Integer, List<RecordEntity>> {

        private ZeriRecordFragment fragment;

        public LoadRecordsTask(ZeriRecordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected List<RecordEntity> doInBackground(Void... voids) {
            return loadRecords(voids);
        }

        @Override
        protected void onPostExecute(List<RecordEntity> recordEntities) {
            showRecords(recordEntities);
        }

        /**
         * Reverses the list returned by loadAll in place, so rows appear in the opposite of the
         * store's order.
         */
        protected List<RecordEntity> loadRecords(Void... voids) {
            List<RecordEntity> recordEntities = RecordStore.getInstance(fragment.getActivity()).loadAll();
            Collections.reverse(recordEntities);
            return recordEntities;
        }

        /**
         * Runs on the main thread. The records replace whatever the adapter held, so a refresh
         * shows each once. The empty view is only turned on here, never off.
         */
        protected void showRecords(List<RecordEntity> recordEntities) {
            fragment.adapter.setItems(recordEntities);
            fragment.adapter.notifyDataSetChanged();
            fragment.onPageLoaded(1, 1);
            if (fragment.adapter.getCount() == 0) {
                fragment.setEmptyVisible(true);
            }
        }
    }

    /**
     * Zero-based name tables: month names by lunar month minus one, leap names by the month left
     * after removing the offset of 12, day names by lunar day minus one.
     */
    private String[] lunarMonthNames;
    private String[] leapMonthNames;
    private String[] lunarDayNames;

    /**
     * Writes the Gregorian date in red at 1.1 times size, then the lunar month and day through a
     * format string. Example: lunar month 14 is leap, becomes 2, then index 1, so
     * leapMonthNames[1] is used; lunar day 15 uses lunarDayNames[14].
     */
    private void setDateText(long timestamp, TextView tv) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        Lunar lunar = LunarUtils.toLunar(c);
        // months above 12 mark a leap month
        int month = lunar.getLunarMonth();
        boolean leap = month > 12;
        if (leap) {
            month -= 12;
        }
        month -= 1;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The millisecond timestamp is divided by 1000, so the formatter is given seconds here.
        SpanUtils.appendStyled(ssb, DateUtils.formatTimestamp(timestamp / 1000, "yyyy年MM月dd日"), new ForegroundColorSpan(getResources().getColor(R.color.alc_hl_color_red_first)), new RelativeSizeSpan(1.1f));
        String monthName = leap ?
                leapMonthNames[month] : lunarMonthNames[month];
        SpanUtils.appendText(ssb,
                getString(R.string.alc_date_format_md_lunar_text, monthName, lunarDayNames[lunar.getLunarDay() - 1]));

        tv.setText(ssb);
    }

    @Override
    public View createView(LayoutInflater inflater, int position, RecordEntity item) {
        return inflater.inflate(R.layout.alc_zeri_record_item_layout, null);
    }

    @Override
    public void bindView(View convertView, int position, RecordEntity entity) {
        TextView tvTitle = (TextView) convertView.findViewById(R.id.alc_zeri_record_title_text);
        TextView tvstart = (TextView) convertView.findViewById(R.id.alc_zeri_record_s_time_text);
        TextView tvEnd = (TextView) convertView.findViewById(R.id.alc_zeri_record_e_time_text);

        tvTitle.setText(entity.getRtype());
        setDateText(entity.getRstart(), tvstart);
        setDateText(entity.getRend(), tvEnd);
    }

    @Override
    public void onItemViewClick(View itemView, RecordEntity item) {

    }

    @Override
    protected void onLoadMore(AbsListView view, int firstVisibleItem) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting the task before the arrays are read still works: the records reach the adapter
        // only in onPostExecute, which runs on the main thread after this method returns, so
        // setDateText never sees the arrays unset.
        new LoadRecordsTask(this).execute();

        lunarMonthNames = getStringArray(R.array.oms_mmc_lunar_month);
        leapMonthNames = getStringArray(R.array.oms_mmc_leap_month);
        lunarDayNames = getStringArray(R.array.oms_mmc_lunar_day);

        getListView().setDividerHeight(StringResources.getDimension(R.dimen.mmc_text_size_8));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordEntity entity = adapter.getItem(position);
                // Birth data counts only when both stored times are non-zero, but both times are
                // passed on to the result list either way.
                boolean hasBirth = 0 != entity.getRparto() && 0 != entity.getRpartt();
                ZeriType type = new ZeriType(entity.getRtype(), entity.getRid(), entity.isYi(), hasBirth);
                ActivityLauncher.openZeriResultList(getActivity(), type, entity.getRstart(),
                        entity.getRend(), entity.getRparto(), entity.getRpartt());
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh is a full reload from the store with no paging, which is why showRecords
        // reports page 1 of 1.
        new LoadRecordsTask(this).execute();
    }
}
