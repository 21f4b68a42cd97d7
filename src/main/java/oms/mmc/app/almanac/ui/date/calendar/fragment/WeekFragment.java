/*
 * Shows one week per ViewPager page and keeps the highlighted day in step with calendar events.
 * Page 0 starts at HuangLiFactory's earliest date, and every later page starts weekOffset days
 * plus a whole number of weeks after it. calendarForPosition turns a page into its start date, and
 * positionForDate turns a date back into a page. Selection events only move the pager once
 * onViewCreated has built it; before that they just update the date fields. Each page refresh
 * rebuilds its day cells through buildDayCells, which marks today, the anchor day and days that
 * have an alert record.
 */
package oms.mmc.app.almanac.ui.date.calendar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.framework.adapter.PagerViewCreator;
import com.velviria.common.TimeFormatter;
import oms.mmc.app.adapter.PagerViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.calendar.holder.CalendarDate;
import oms.mmc.app.almanac.ui.date.calendar.holder.EmptyDate;
import oms.mmc.app.almanac.ui.date.calendar.layout.DayCellLayout;
import oms.mmc.app.almanac.ui.date.calendar.layout.WeekLayout;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.util.Logger;

public class WeekFragment extends BaseFragment {

    private ViewPager		viewPager;

    private PagerViewAdapter<List<DayCellLayout.CellData>>		adapter;

    /**
     * Date passed to newInstance; a page that contains it selects this date instead of the page's
     * start date.
     */
    private Calendar baseCalendar;

    /**
     * Date the pager is positioned on. Events change it, and so do page swipes, which set it to
     * the page start or to baseCalendar.
     */
    private Calendar selectedCalendar;

    /**
     * Day drawn as selected in the cells; only events change it, while swipes leave it alone.
     */
    private Calendar anchorCalendar;

    private int currentPosition;

    private JishiDBUtils dbUtils;

    private boolean ignoreSelection = true;

    /**
     * Days from the earliest date to the start of page 1; the default 5 is replaced in
     * onViewCreated before the pager is built.
     */
    private int weekOffset = 5;

    /**
     * Page 0 is the earliest date itself, and page p > 0 adds (p − 1)·7 + weekOffset days. With
     * weekOffset 5, page 1 starts 5 days in and page 2 starts 12 days in. A fresh Calendar is
     * returned on each call, which matters because buildDayCells overwrites its argument.
     */
    private Calendar calendarForPosition(int position) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(HuangLiFactory.minTimeInMillis);
        if (position != 0) {
            cal.add(Calendar.DAY_OF_MONTH, (position - 1) * 7 + weekOffset);
        }
        return cal;
    }

    public static WeekFragment newInstance(long time) {
        WeekFragment fragment = new WeekFragment();

        Bundle bundle = new Bundle();
        // onViewCreated reads this millisecond time back and falls back to the current time when
        // it is absent.
        bundle.putLong("ext_data", time);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ignores a date on the same day as the current selection. Otherwise the selected and anchor
     * dates both take the new value. Once the pager exists, it jumps without animation to the
     * date's page when that page differs. The adapter is refreshed in either case, so the selected
     * highlight moves to the new anchor day.
     */
    private void setSelectedCalendar(Calendar calendar) {

        if (!TimeFormatter.isSameDay(calendar, selectedCalendar)) {
            selectedCalendar = calendar;
            anchorCalendar = calendar;
            Logger.debug("[week] [update] mSelectedCalendar, date: " + TimeFormatter.format(selectedCalendar));

            if (viewPager != null) {
                int oldPosition = viewPager.getCurrentItem();
                int newPosition = positionForDate(selectedCalendar);

                if (oldPosition != newPosition) {
                    ignoreSelection = false;
                    viewPager.setCurrentItem(newPosition, false);
                }
                notifyAdapterChanged();
            }
        }
    }

    /**
     * Maps a day count from the earliest date to a page. Counts up to weekOffset give page 0, and
     * larger ones give (count − weekOffset)/7 + 1 with integer division. With weekOffset 5, day 3
     * gives 0, day 8 gives 1 and day 12 gives 2.
     */
    private int positionForWeekIndex(int pos) {

        if (pos <= weekOffset) {
            return 0;
        }

        return (pos - weekOffset)/7 + 1;
    }

    private int positionForDate(Calendar calendar) {

        // The absolute value is taken, so the sign of the daysBetween result does not change the
        // page.
        long millis = Math.abs(TimeFormatter.daysBetween(calendar, HuangLiFactory.minCalendar));
        return positionForWeekIndex((int) millis);
    }

    /**
     * Builds one cell per AlmanacData entry, in loader order, for the week loaded from calendar.
     * The week is loaded first; the argument is then reused as scratch for alert times, so it is
     * changed on return.
     */
    private List<DayCellLayout.CellData> buildDayCells(Calendar calendar) {

        final List<AlmanacData> almanacDatas = AlmanacDataLoader.loadWeekData(getActivity(), calendar);

        final int dateYear = calendar.get(Calendar.YEAR);
        final int dateMonth = calendar.get(Calendar.MONTH) + 1;
        int dateDay = calendar.get(Calendar.DAY_OF_MONTH);

        List<JishiMap> monthJiShiList = dbUtils.queryByMonth(dateYear, dateMonth);

        // Alert records for the following month number are merged into the same list; addAll
        // appends into the list returned for the first month.
        List<JishiMap> nextYearMonthJiShiList = dbUtils.queryByMonth(dateYear, (dateMonth + 1));

        monthJiShiList.addAll(nextYearMonthJiShiList);

        Logger.debug("[week] dateyear:"+dateYear+" month:"+dateMonth+"day:"+dateDay+" size:"+monthJiShiList.size());
        int curMonth, curDay;
        final Calendar current = Calendar.getInstance();
        final List<DayCellLayout.CellData> cellDatas = new ArrayList<>();
        for (AlmanacData pd : almanacDatas) {
            DayCellLayout.CellData cell = new DayCellLayout.CellData();
            // checked marks today and selected marks the anchor day; DayCellLayout maps them to
            // the background's checked and selected states.
            cell.checked = TimeFormatter.isSameDay(pd.solar, current);
            cell.selected = TimeFormatter.isSameDay(pd.solar, anchorCalendar);
            Logger.debug("[week] isSelected:"+TimeFormatter.format(pd.solar)+" "+ cell.selected);
            // DayCellLayout.bind overwrites this with the ganzhi preference before using it.
            cell.showLunar = false;
            cell.data = pd;
            cell.hideDetails = false;
            cell.calendar = pd.solar;

            //设置提醒
            int day = pd.solar.get(Calendar.DAY_OF_MONTH);
            int monthOfYear = pd.solar.get(Calendar.MONTH);
            cell.visible = true;

            for (int i = 0; i < monthJiShiList.size(); i++) {
                calendar.clear();
                // Alert times are multiplied by 1000, so they are treated as seconds. Only the
                // month and day of month are compared below, not the year.
                calendar.setTimeInMillis(monthJiShiList.get(i).getAlertTime() * 1000L);
                curDay = calendar.get(Calendar.DAY_OF_MONTH);
                curMonth = calendar.get(Calendar.MONTH);
                Logger.debug( "[week]month: " + curMonth + " day:" + curDay + "  solayMonth:" + monthOfYear + "  solayDay:" + day);
                if (curDay == day && monthOfYear == curMonth) {
                    // Stays true once set; later alerts in the loop cannot clear it.
                    cell.hasJishi = true;
                    Logger.debug( "[week] hasNote is true ");
                }
            }
            cellDatas.add(cell);

        }


        return cellDatas;
    }

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the root's own layout params from the XML are not applied.
        return inflater.inflate(R.layout.alc_fragment_week, null);
    }

    /**
     * Depends on the adapter created in onViewCreated.
     */
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts from attach to detach, so selection events arrive only while the
        // fragment is attached.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread, matched by event type; both
     * event types here just change the selection.
     */
    public void onEventMainThread(CalendarDate day) {
        Logger.debug( "[week] [update] EmsUpdateDay, date: " + TimeFormatter.format(day.calendar));
        setSelectedCalendar(day.calendar);
    }

    public void onEventMainThread(EmptyDate month) {
        Logger.debug( "[week] [update] EmsUpdateMonth, date: " + TimeFormatter.format(month.calendar));
        setSelectedCalendar(month.calendar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbUtils = JishiDBUtils.getInstance(getActivity());
        long time = getArguments().getLong("ext_data", System.currentTimeMillis());

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(HuangLiFactory.minTimeInMillis);
        // With the week head as Monday (Calendar value 2) and the earliest date a Thursday (5), (2
        // − 5 + 7) % 7 + 1 gives 5.
        int first = AlmanacPrefs.getWeekHead(getActivity());
        int firstBase = TimeFormatter.toCalendarDayOfWeek(first);
        int firstCur = calendar.get(Calendar.DAY_OF_WEEK);
        // days from the earliest date to the first configured week head
        weekOffset = (firstBase - firstCur+7)%7+1;

        Logger.info("[week] [init] weekOffset: "+weekOffset);

        // The same Calendar object is then shared by baseCalendar, selectedCalendar and
        // anchorCalendar, so a change made through one of them is seen by all three.
        calendar.clear();;
        calendar.setTimeInMillis(time);

        baseCalendar = calendar;
        selectedCalendar = calendar;
        anchorCalendar = calendar;

        viewPager = (ViewPager) view.findViewById(R.id.alc_calendar_week_viewpager);
        adapter = new PagerViewAdapter<List<DayCellLayout.CellData>>(getLayoutInflater(savedInstanceState), new WeekAdapter()) {

            @Override
            public int getCount() {
                // Page count is the page that holds the latest date, plus one.
                final int pos = (int) TimeFormatter.daysBetween(HuangLiFactory.maxCalendar,
                        HuangLiFactory.minCalendar);

                return positionForWeekIndex(pos) + 1;
            }
        };
        adapter.setForceRefresh(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe moves selectedCalendar but not anchorCalendar, so the highlighted cell
                // stays where it was. The page containing baseCalendar selects baseCalendar rather
                // than its first day.
                currentPosition = position;
                Calendar selectDay;
                    selectDay = calendarForPosition(position);
                    if (TimeFormatter.isSameWeek(baseCalendar, selectDay)) {
                        selectDay = baseCalendar;
                    }
                selectedCalendar = selectDay;
                Logger.debug("[week] [viewpager] onPageSelected, position="+position +", calendar=" + TimeFormatter.format(selectDay));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.debug("[week] [viewpager] onPageScrollStateChanged, state="+state);
            }
        });
        // The adapter is set before setCurrentItem, because a pager without an adapter has no page
        // to move to.
        viewPager.setAdapter(adapter);

        currentPosition = positionForDate(selectedCalendar);
        viewPager.setCurrentItem(currentPosition, false);
    }

    /**
     * Creates an empty week view for each page and fills it on update. The cells come from the
     * page position; the data argument is only passed on to the superclass.
     */
    private class WeekAdapter extends PagerViewCreator {

        public View createWeekView(LayoutInflater inflater, int position,
                             List<DayCellLayout.CellData> data) {
            Logger.debug("[week] onCreateItem, position="+position);
            View ret = inflater.inflate(R.layout.alc_layout_week, null);

            return ret;
        }

        @Override
        public Object createItem(LayoutInflater inflater, int position, Object data) {
            return createWeekView(inflater, position, (List) data);
        }

        @Override
        public void updateItem(Object item, int position, Object data) {
            updateWeekView(item, position, (List) data);
        }

        public void updateWeekView(Object item, int position, List<DayCellLayout.CellData> data) {
            View view = (View) item;
            Logger.debug( "[week] onUpdateItem, position="+position);
            super.updateItem(view, position, data);

            WeekLayout weekLayout = (WeekLayout) view.findViewById(R.id.alc_week_layout);

            // calendarForPosition returns a new Calendar, so buildDayCells may overwrite it
            // without touching the shared date fields.
            Calendar day = calendarForPosition(position);
            weekLayout.setDayCells(buildDayCells(day));
        }

        @Override
        public View createItemView(LayoutInflater inflater, int position, Object data) {
            return createWeekView(inflater, position, (List) data);
        }

    }

}
