/*
 * Shows one month of the subscription calendar as a grid of day cells, marks days that have agenda
 * entries and posts the selected day over EventBus. onActivityCreated takes the month from the
 * arguments or from the saved "internalState" bundle, builds the adapter and calls updateDate.
 * updateDate fetches that month's agenda JSON into ViewPagerCache.stringCache when absent and
 * binds almanac data from AlmanacDataCache, loading it on a background task when not cached.
 * showDays hands DayItems to the adapter, and DayCellAdapter sizes the grid rows when it binds the
 * first cell. The static todayCalendar is shared by every page and set by the hosting pager.
 */
package oms.mmc.app.almanac.dingyue.ui;

import android.app.Activity;
import oms.mmc.app.almanac.data.LunarTextResources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.util.StringResources;
import de.greenrobot.event.EventBus;
import com.velviria.core.callback.RequestCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.adapter.EmptyItemViewFactory;
import oms.mmc.app.adapter.ListAdapter;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.cache.AlmanacDataCache;
import oms.mmc.app.almanac.dingyue.DyRichengYueLiActivity;
import oms.mmc.app.almanac.dingyue.cache.ViewPagerCache;
import oms.mmc.app.almanac.dingyue.entity.DatedItem;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.ui.date.calendar.layout.YueLiGridView;
import oms.mmc.app.almanac.ui.date.calendar.layout.DayCellLayout;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import com.velviria.alg.lunar.Lunar;
import oms.mmc.os.AsyncTask;
import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueLiFragment extends BaseFragment {

    /**
     * Shared by all instances; decides in onActivityCreated whether a page loads at once or after
     * a delay, and is saved with each page's state.
     */
    private static Calendar todayCalendar;

    /**
     * nextMonthLast is stored under "ext_tag"; the position stored under "ext_data_1" becomes
     * selectedPosition and travels with every DatedItem.
     */
    public static YueLiFragment newInstance(Calendar currentTabCalendar, boolean nextMonthLast, int position) {
        Logger.debug("[yueli] create fragment, clendar=" + currentTabCalendar);
        YueLiFragment fragment = new YueLiFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ext_data", currentTabCalendar);
        bundle.putInt("ext_data_1", position);
        bundle.putBoolean("ext_tag", nextMonthLast);
        fragment.setArguments(bundle);
        return fragment;
    }

    private AlmanacDataCache dataManager = AlmanacDataCache.getInstance();
    private ListAdapter<DayItem> adapter;
    private YueLiGridView gridView;
    private Calendar calendar;
    /**
     * Month shown by the grid; reset by each bindMonth call and read by countWeeks, bindView and
     * MonthLoadTask.
     */
    private Calendar monthDate;
    /**
     * Pager position of this page, not a day index; it goes into each DatedItem and to the grid.
     */
    private int selectedPosition;

    public static void setTodayCalendar(Calendar calendar) {
        todayCalendar = calendar;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_dy_richeng_yueli_view_item, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (YueLiGridView) view.findViewById(R.id.alc_yueli_gridview);
    }

    /**
     * One grid cell: selected marks the highlighted day and hasTask shows the agenda icon.
     */
    public static class DayItem {
        public AlmanacData data;
        public Calendar solar;
        public boolean checked;
        public boolean selected;
        public boolean marked;
        public boolean hasTask;
    }

    private class MonthLoadTask extends AsyncTask<Void, Void, List<DayItem>> {
        String month;

        public MonthLoadTask(String month) {
            this.month = month;
        }

        @Override
        protected List<DayItem> doInBackground(Void... params) {
            // Runs off the main thread and reads the monthDate field and the cache when it runs,
            // not when it was constructed, so a bindMonth call in between changes what it builds.
            String taskStr = ViewPagerCache.stringCache.get(month);
            List<DayItem> days = buildMonthItems(monthDate, taskStr);
            return days;
        }

        @Override
        protected void onPostExecute(List<DayItem> result) {
            // A null list leaves the grid as it was.
            if (result != null) {
                showDays(result);
            }
        }
    }

    /**
     * A day counts as having a task when its yyyy-MM-dd text appears anywhere in the cached agenda
     * JSON string, so 2024-03-05 matches any entry containing "2024-03-05"; a null or empty string
     * marks no tasks.
     */
    private List<DayItem> buildDayItems(Calendar today, List<AlmanacData> dataList, String taskStr) {
        List<DayItem> dayItems = new ArrayList<DayItem>(dataList.size());
        for (AlmanacData data : dataList) {
            DayItem item = new DayItem();
            item.selected = false;
            item.marked = false;
            item.data = data;
            item.hasTask = false;
            item.solar = data.solar;
            if (!TextUtils.isEmpty(taskStr)) {
                String itemData = DateUtils.formatTimestamp(data.solar.getTimeInMillis() / 1000, "yyyy-MM-dd");
                item.hasTask = taskStr.contains(itemData);
            }
            // With the date CalendarFragment passes in, this selects today on the current month's
            // page and day 1 on other pages.
            if (DateUtils.isSameDay(today, data.solar)) {
                item.selected = true;
            }
            dayItems.add(item);
        }
        return dayItems;
    }

    /**
     * When almanac data is cached, the grid is built on the main thread; otherwise MonthLoadTask
     * loads and caches it in the background. Nothing happens once the fragment has lost its
     * activity.
     */
    private void bindMonth(Calendar monthsDate, String month) {
        this.monthDate = monthsDate;
        if (getActivity() != null) {
            List<AlmanacData> dataList = dataManager.getMonthData(monthsDate);
            // 首先从缓存中读取数据
            if (dataList != null) {
                List<DayItem> dayItems = buildMonthItems(monthsDate, ViewPagerCache.stringCache.get(month));
                showDays(dayItems);
            } else {
                new MonthLoadTask(month).execute();
            }
        }
    }

    /**
     * Receives the cached agenda string, or null, to mark task days. It works on a copy of
     * monthsDate, and a cache miss loads the month through AlmanacDataLoader and stores it for
     * later pages.
     */
    private List<DayItem> buildMonthItems(Calendar monthsDate, String month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(monthsDate.getTimeInMillis());
        List<AlmanacData> dataList = dataManager.getMonthData(cal);
        if (dataList == null) {
            dataList = AlmanacDataLoader.loadMonth(getActivity(), cal);
            dataManager.putMonthData(cal, dataList);
        }
        List<DayItem> dayItems = buildDayItems(cal, dataList, month);
        return dayItems;
    }

    /**
     * Carries the selected day and this page's pager position to EventBus subscribers.
     */
    private void postDateEvent(Calendar current) {
        DatedItem datedItem = new DatedItem(current, selectedPosition);
        EventBus.getDefault().post(datedItem);
    }

    /**
     * A non-empty cached string binds at once. Otherwise at most one request per fragment is in
     * flight, guarded by loading, which onFinish clears. The host activity must be a
     * DyRichengYueLiActivity, since its subscription id is sent.
     */
    private void fetchMonthIfNeeded(Calendar calendar, String month) {
        String str = ViewPagerCache.stringCache.get(month);
        if (!TextUtils.isEmpty(str)) {
            // 检查是否有缓存，如果有直接显示
            bindMonth(calendar, month);
        } else {
            Logger.log("DyYueLiItemFragment", "month:" + month);
            final DyRichengYueLiActivity activity = (DyRichengYueLiActivity) getActivity();
            if (activity != null) {
                final FragmentActivity context = getActivity();
                if (!loading) {
                    loading = true;
                    DyApiManager.getEverydayAgendas(context, activity.getDingYueBean().sid, month, new RequestCallback(context) {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loading = false;
                        }

                        @Override
                        public void onError(HttpError exception) {
                            super.onError(exception);
                        }

                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The array is cached even when empty, and its text "[]" is
                                // non-empty, so later calls for that month skip the request,
                                // though no rebind follows here. A response without a "data" array
                                // throws JSONException, caches nothing, and a later call requests
                                // again.
                                ViewPagerCache.stringCache.put(month, jsonArray.toString());
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    bindMonth(calendar, month);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    private boolean hasSavedState(Bundle savedInstanceState) {
        // True only when this class's onSaveInstanceState wrote its bundle.
        return savedInstanceState != null &&
                savedInstanceState.getBundle("internalState") != null;
    }

    // 计算当月需要显示的行数
    private int countWeeks(List<DayItem> days) {
        // Counts cells of the previous month and of the shown month, ignoring trailing days of the
        // next month: 5 leading days plus 31 gives 36, which is five full weeks plus a remainder,
        // so 6 rows; 4 plus 31 gives exactly 5. For January the previous month index wraps to 11.
        int selectedMonth = monthDate.get(Calendar.MONTH);
        int countA = 0, countB = 0;
        for (DayItem item : days) {
            int month = selectedMonth == 0 ? 11 : selectedMonth - 1;
            if (month == item.solar.get(Calendar.MONTH)) {
                countA++;
            } else if (selectedMonth == item.solar.get(Calendar.MONTH)) {
                countB++;
            }
        }
        int sum = countA + countB;
        return sum % 7 == 0 ? sum / 7 : sum / 7 + 1;
    }

    private void showDays(List<DayItem> dayItems) {
        // The row count is reset to 6 before new items arrive, so the first cell's bind measures
        // the spare height against a six-row grid.
        gridView.setVerticalCount(6);
        adapter.setItems(dayItems);
        adapter.notifyDataSetChanged();
    }

    private class DayCellAdapter extends EmptyItemViewFactory<DayItem> {
        private int normalColor;
        private int grayColor;
        private int holidayColor;
        /**
         * Both hold the grid's current cell width, refreshed on every bind.
         */
        private int lastWidth;
        private int cellWidth;

        public DayCellAdapter() {
            normalColor = StringResources.getColor(R.color.alc_wdt_config_font);
            grayColor = StringResources.getColor(R.color.alc_dy_gray);
            holidayColor = StringResources.getColor(R.color.alc_dy_red1);
        }

        @Override
        public View createView(LayoutInflater layoutInflater, int i, DayItem data) {
            // Each cell is a new DayCellLayout; bindView finds its child views by id.
            return new DayCellLayout(getActivity());
        }

        @Override
        public void bindView(View v, int index, DayItem item) {
            super.bindView(v, index, item);
            AlmanacData data = item.data;
            if (data != null) {
                Calendar date = item.solar;
                int y = date.get(Calendar.YEAR);
                int m = date.get(Calendar.MONTH);
                int d = date.get(Calendar.DAY_OF_MONTH);
                // Days outside the shown month are drawn gray.
                boolean isCurrent = y == monthDate.get(Calendar.YEAR) && m == monthDate.get(Calendar.MONTH);
                cellWidth = gridView.getCellWidth();
                lastWidth = cellWidth;
                // Only the first cell resizes the grid: with cell width 100 and 5 weeks, the
                // unused sixth row gives dx = 100, spread as 100 / 5 = 20 pixels of vertical
                // spacing; with 6 weeks dx is 0 and the spacing stays as it was.
                if (index == 0) {
                    int weeks = countWeeks(adapter.getItems());
                    int dx = gridView.getCellWidth() * (gridView.getVerticalCount() - weeks);
                    if (dx != 0) {
                        gridView.setVerticalSpacing(dx / weeks);
                    }
                    gridView.setVerticalCount(weeks);
                    gridView.setCellHeight(v.getMeasuredHeight());
                    gridView.setPosition(selectedPosition);
                }
                // Params are created when missing; existing ones get the cell width only when
                // neither their width nor their height already equals it.
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) v.getLayoutParams();
                if (lp == null || (lp.width != cellWidth && lp.height != lastWidth)) {
                    if (lp == null) {
                        lp = new AbsListView.LayoutParams(cellWidth, AbsListView.LayoutParams.WRAP_CONTENT);
                    } else {
                        lp.width = cellWidth;
                    }
                    v.setLayoutParams(lp);
                }
                CheckedTextView bg = (CheckedTextView) v.findViewById(R.id.alc_calendar_item_background);
                TextView dayText = (TextView) v.findViewById(R.id.alc_calendar_item_day_text);
                TextView dayLunarText = (TextView) v.findViewById(R.id.alc_calendar_item_day_lunar_text);
                TextView dayJieqiText = (TextView) v.findViewById(R.id.alc_calendar_item_gz_text);
                TextView dayHolidayText = (TextView) v.findViewById(R.id.huangli_holiday_text);
                ImageView imageView = (ImageView) v.findViewById(R.id.alc_calendar_item_jishi_image);
                // The optional views are reset on each bind so a cell shows none of a previous
                // day's state.
                imageView.setVisibility(View.GONE);
                dayJieqiText.setVisibility(View.GONE);
                dayHolidayText.setVisibility(View.GONE);

                bg.setChecked(item.checked);
                bg.setSelected(item.selected);
                dayText.setText(String.valueOf(d));
                // The selected day is announced 200 ms after binding, and only while this page is
                // the one visible to the user.
                if (item.selected && getUserVisibleHint()) {
                    runDelayed(() -> postDateEvent(item.solar), 200);
                }

                imageView.setVisibility(item.hasTask ? View.VISIBLE : View.GONE);
                // Tapping a day clears every other selection and rebinds, and the rebind of the
                // tapped cell posts its date. The log label starts with the subscription title, or
                // with the text null when the activity has no subscription bean.
                bg.setOnClickListener(view -> {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        DayItem dd = (DayItem) adapter.getItem(i);
                        dd.selected = i == index;
                    }
                    adapter.notifyDataSetChanged();
                    DyRichengYueLiActivity activity = (DyRichengYueLiActivity) getActivity();
                    EventLogger.logShareDetail(activity, (activity.getDingYueBean() != null ? activity.getDingYueBean().title : null) + "_切换日期");
                });

                dayLunarText.setVisibility(View.VISIBLE);

                dayLunarText.setText(Lunar.getLunarDayString(data.lunarDay, new LunarTextResources(getContext())));

                // Holidays and weekends of the shown month use the holiday color; the other days
                // of the shown month use the normal color.
                if (isCurrent) {
                    if (data.isHoliday || data.isWeekEnd) {
                        dayText.setTextColor(holidayColor);
                        dayLunarText.setTextColor(holidayColor);
                    } else {
                        dayText.setTextColor(normalColor);
                        dayLunarText.setTextColor(normalColor);
                    }
                } else {
                    dayText.setTextColor(grayColor);
                    dayLunarText.setTextColor(grayColor);
                }
            }
        }

    }

    /**
     * Invalidating makes the grid rebind every cell, which also reposts the selected date if the
     * page is visible.
     */
    public void refresh() {
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Before the view exists only the field changes; the first cell's bind passes it to the grid
     * later.
     */
    public void setPosition(int position) {
        this.selectedPosition = position;
        if (gridView != null) {
            gridView.setPosition(this.selectedPosition);
        }
    }

    /**
     * The month key is yyyy-MM, e.g. 2024-03. bindMonth runs straight after the fetch check so
     * almanac days appear while agendas may still be loading, and a successful fetch binds again.
     */
    public void updateDate(Calendar calendar) {
        String month = DateUtils.formatTimestamp(calendar.getTimeInMillis() / 1000, "yyyy-MM");
        fetchMonthIfNeeded(calendar, month);
        bindMonth(calendar, month);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored state wins over the arguments; todayCalendar is taken from it only if no pager
        // has set the static field yet.
        if (hasSavedState(savedInstanceState)) {
            Bundle internalState = savedInstanceState.getBundle("internalState");
            long todayTimestamp = internalState.getLong("ext_data", System.currentTimeMillis());
            Logger.debug("[yueli] [state] onActivityCreated from YueLiFragment, timeInMillions: " + todayTimestamp);
            if (todayCalendar == null) {
                todayCalendar = Calendar.getInstance();
                todayCalendar.clear();
                todayCalendar.setTimeInMillis(todayTimestamp);
            }
            calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(internalState.getLong("ext_data_1"));
            monthDate = Calendar.getInstance();
            monthDate.clear();
            monthDate.setTimeInMillis(internalState.getLong("ext_data_2"));
            // Falls back to the argument position when the saved bundle lacks it.
            selectedPosition = internalState.getInt("ext_data_3", getArguments().getInt("ext_data_1"));
        } else {
            calendar = (Calendar) getArguments().getSerializable("ext_data");
            // a new page shows the month it was created for, and reports its days with its pager position
            monthDate = calendar;
            selectedPosition = getArguments().getInt("ext_data_1");
        }
        // A transparent selector keeps the grid from drawing its own highlight over the cells.
        gridView.setSelector(new ColorDrawable(0));
        adapter = new ListAdapter<DayItem>(getActivity().getLayoutInflater(), new DayCellAdapter());
        gridView.setAdapter(adapter);
        // The month holding todayCalendar loads at once; other months load 100 ms later through
        // runDelayed.
        if (DateUtils.isSameMonth(monthDate, todayCalendar)) {
            if (Logger.DEBUG) {
                Logger.debug("[yueli] [onActivityCreated] update data dircetly");
            }
            updateDate(monthDate);
        } else {
            if (Logger.DEBUG) {
                Logger.debug("[yueli] [onActivityCreated] update data delay");
            }
            runDelayed(() -> {
                updateDate(monthDate);
            }, 100);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTrackingEnabled(false);
        setLoadingEnabled(false);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug("[debug] [state] onSaveInstanceState from YueLiFragment");
        // Needs todayCalendar, calendar and monthDate to be non-null; the last two are set in
        // onActivityCreated.
        Bundle bundle = new Bundle();
        bundle.putLong("ext_data", todayCalendar.getTimeInMillis());
        bundle.putLong("ext_data_1", calendar.getTimeInMillis());
        bundle.putLong("ext_data_2", monthDate.getTimeInMillis());
        bundle.putInt("ext_data_3", selectedPosition);
        outState.putBundle("internalState", bundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * True while an agenda request is in flight; cleared in onFinish.
     */
    private boolean loading;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, its first selected day is reposted so subscribers follow
        // the page now in view; if the adapter does not exist yet or the list is empty, nothing is
        // posted.
        if (isVisibleToUser && adapter != null) {
            List<DayItem> days = adapter.getItems();
            if (days != null && !days.isEmpty()) {
                Logger.log("DyYueLiItemFragment", "setUserVisibleHint:" + isVisibleToUser);
                for (DayItem item : days) {
                    if (item.selected) {
                        if (item.solar != null) {
                            postDateEvent(item.solar);
                        }
                        break;
                    }
                }
            }
        }
    }
}
