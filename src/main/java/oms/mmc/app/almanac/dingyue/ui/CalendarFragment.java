/*
 * Hosts a horizontal pager of month pages, one YueLiFragment per month from January 1902 through
 * December 2049, and opens on the month of the timestamp passed to newInstance. onViewCreated
 * captures that date and the views. onActivityCreated then attaches a page listener, builds the
 * adapter and jumps to the start page, and the item factory turns each position into a month
 * Calendar for its page. When a scroll settles, the listener refreshes the visible page and posts
 * a cache request for the adjacent month over EventBus. Range events and page selection resize the
 * pager from heights held in ViewPagerCache, and currentDate, todayIndex and the positions are
 * shared state across these callbacks.
 */
package oms.mmc.app.almanac.dingyue.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velviria.util.StringResources;
import com.velviria.common.TimeFormatter;
import com.velviria.framework.adapter.ItemFactory;
import com.velviria.framework.adapter.ItemPagerAdapter;
import de.greenrobot.event.EventBus;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.cache.event.CacheRequestEvent;
import oms.mmc.app.almanac.dingyue.cache.ViewPagerCache;
import oms.mmc.app.almanac.dingyue.entity.Range;
import oms.mmc.app.almanac.view.YueLiViewpager;
import oms.mmc.app.almanac.ui.date.calendar.layout.WeekLabelLayout;
import oms.mmc.app.almanac.ui.helper.WeekUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

public class CalendarFragment extends Fragment {

    /**
     * Inflated only once, so a later onCreateView call returns this same view instead of inflating
     * a new one.
     */
    private View rootView;
    /**
     * Set on the first onViewCreated so the date and view setup runs once per fragment instance
     * even though the same rootView is handed back.
     */
    private boolean viewCreated;

    private Calendar today;
    private Calendar currentDate;
    /**
     * Pager position of the start month; the item factory compares positions with it to give that
     * page the start day instead of day 1.
     */
    private int todayIndex;
    /**
     * Position at the last idle scroll state, used to tell the scroll direction for preloading.
     */
    private int lastPosition;
    private int currentPosition;
    private ItemPagerAdapter pagerAdapter;
    private YueLiViewpager viewPager;

    // 第0页对应1902年1月
    private int getMonthIndex(Calendar c) {
        // Inverse of getMonthCalendar: March 2024 gives yearIndex 2024 - 1 - 1901 = 122, and 122 *
        // 12 + 2 = 1466; years before 1902 give negative indices.
        int yearIndex = c.get(Calendar.YEAR) - 1 - 1901;
        int monthIndex = yearIndex * 12 + c.get(Calendar.MONTH);
        return monthIndex;
    }

    /**
     * The start time travels in the arguments under "ext_data" so it is still there when the
     * system recreates the fragment.
     */
    public static CalendarFragment newInstance(long today) {
        Bundle bundle = new Bundle();
        bundle.putLong("ext_data", today);
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_dy_richeng_yueli_view, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (rootView == null || !viewCreated) {
            viewCreated = true;
            // Falls back to the current time when no argument was stored.
            long today = getArguments().getLong("ext_data", System.currentTimeMillis());
            this.today = Calendar.getInstance();
            this.today.clear();
            this.today.setTimeInMillis(today);
            // currentDate starts as the same object as today, not a copy.
            currentDate = this.today;
            super.onViewCreated(view, savedInstanceState);
            viewPager = (YueLiViewpager) view.findViewById(R.id.al_dy_yueli_viewpagper);
            WeekLabelLayout weekLayout = (WeekLabelLayout) view.findViewById(R.id.alc_calendar_weeklayout);
            weekLayout.setLabels(WeekUtils.getWeekLabelItemsLight(getActivity()));
        }
    }

    private void updateViewPagerHeight(int position) {
        // Nothing changes until a page has stored a positive height in ViewPagerCache for this
        // position; the pager then gets that height plus the mmc_text_size_27 dimension, e.g. 600
        // + 40 = 640 pixels.
        int height = ViewPagerCache.get(position);
        if (height > 0) {
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            int px = StringResources.getDimension(R.dimen.mmc_text_size_27);
            if (lp != null) {
                if (lp.height != height) {
                    lp.height = height + px;
                    viewPager.setLayoutParams(lp);
                }
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.height = height + px;
                viewPager.setLayoutParams(lp);
            }
        }
    }

    private YueLiFragment findYueLiFragment(int position) {
        // Looks up the live page by the tag built from pager id and position; null when the child
        // fragment manager holds no page for it.
        String tag = MonthPagerAdapter.makeFragmentTag(viewPager.getId(), position);
        YueLiFragment yueLiFragment = (YueLiFragment) getChildFragmentManager().findFragmentByTag(tag);
        return yueLiFragment;
    }

    private class PageItemFactory implements ItemFactory {
        @Override
        public Object onCreateItem(LayoutInflater layoutInflater, int position, Object o) {
            if (Logger.DEBUG) {
                Logger.log("DyCalendarFragment", "onCreateItem, position=" + position);
            }
            // getMonthCalendar puts the day at 1; only the start month's page gets the start
            // date's day, so YueLiFragment preselects that day there and day 1 on other months.
            Calendar c = getMonthCalendar(position);
            c.set(Calendar.DAY_OF_MONTH, todayIndex == position ? today.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH));
            // Sent to the page as its "ext_tag" argument.
            boolean nextToToday = todayIndex == position || position - 1 >= 0 && position - 1 == todayIndex - 1 || position + 1 < pagerAdapter.getCount() && position + 1 == todayIndex + 1;
            Log.d("onEventMainThread", "onCreateItem:" + position);
            return YueLiFragment.newInstance(c, nextToToday, position);
        }

        @Override
        public void onUpdateItem(Object o, int position, Object o1) {
            // Reuses an existing page for this position: the same day rule as onCreateItem
            // applies, then the page reloads that month and takes the new position.
            Calendar c = getMonthCalendar(position);
            c.set(Calendar.DAY_OF_MONTH, todayIndex == position ? today.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH));
            if (Logger.DEBUG) {
                Logger.log("DyCalendarFragment", "onUpdateItem, position=" + position + ", calendar=" + TimeFormatter.format(c));
            }
            YueLiFragment yueLiFragment = (YueLiFragment) o;
            yueLiFragment.updateDate(c);
            yueLiFragment.setPosition(position);
        }

        @Override
        public void onDestroyItem(Object o, Object o1) {
        }
    }

    private class MonthPagerAdapter extends ItemPagerAdapter {

        public MonthPagerAdapter(LayoutInflater layoutInflater, ItemFactory pageItemFactory) {
            super(getChildFragmentManager(), layoutInflater, pageItemFactory);
            setUpdateEnabled(true);
        }

        @Override
        public int getCount() {
            // 1776 months: position 0 is January 1902 and position 1775 is December 2049.
            return 148 * 12;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // -1 until the first selection, so the first selection logs no direction.
            private int lastSelected = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentDate becomes day 1 of the selected month and is shared with every page
                // through YueLiFragment's static today calendar.
                currentPosition = position;
                Calendar calendar = getMonthCalendar(position);
                currentDate = calendar;
                YueLiFragment.setTodayCalendar(currentDate);
                updateViewPagerHeight(position);

                if (lastSelected == -1) {
                    lastSelected = position;
                } else if (lastSelected > position) {
                    lastSelected = position;
                    EventLogger.logShareFlow(getActivity(), "上一月");
                } else if (lastSelected < position) {
                    lastSelected = position;
                    EventLogger.logShareFlow(getActivity(), "下一月");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Work waits for the pager to settle, so a fling across several months gives one
                // refresh and one preload.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    YueLiFragment currentFragment = findYueLiFragment(currentPosition);
                    if (currentFragment != null) {
                        Calendar newCurrentDate = Calendar.getInstance();
                        // If the settled page is the real current month, the live clock time
                        // replaces day 1 so today is the selected day.
                        if (TimeFormatter.isSameMonth(currentDate, newCurrentDate)) {
                            currentDate = newCurrentDate;
                            YueLiFragment.setTodayCalendar(currentDate);
                        }
                        currentFragment.updateDate(currentDate);
                        // 选中的日期刷新
                        currentFragment.refresh();
                    }
                    // Direction comes from the previous settled position: moving from 1466 to 1467
                    // gives toNext and a request for the month after currentDate; moving back from
                    // 1467 to 1466 gives nextPosition 1466 and a request for the month before.
                    boolean toNext = currentPosition >= lastPosition;
                    int nextPosition = toNext ? currentPosition + 1 : lastPosition - 1;
                    lastPosition = currentPosition;
                    // 预加载相邻月份的数据
                    if (nextPosition >= pagerAdapter.getCount() || nextPosition < 0) {
                        return;
                    }
                    // The shift is done on a copy so currentDate itself stays unchanged.
                    Calendar nextMonthCal = Calendar.getInstance();
                    nextMonthCal.clear();
                    nextMonthCal.setTimeInMillis(currentDate.getTimeInMillis());
                    nextMonthCal.add(Calendar.MONTH, toNext ? 1 : -1);
                    EventBus.getDefault().post(new CacheRequestEvent(1, getActivity(), nextMonthCal));
                }
            }
        });
        // The static today calendar and todayIndex must be set before setAdapter, because the
        // factory reads both as soon as pages are created.
        YueLiFragment.setTodayCalendar(currentDate);
        pagerAdapter = new MonthPagerAdapter(getLayoutInflater(savedInstanceState), new PageItemFactory());
        todayIndex = getMonthIndex(currentDate);
        lastPosition = todayIndex;
        currentPosition = todayIndex;
        // Keeps three pages on each side alive, so up to seven month pages exist at once.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Jumps without animation to the start month.
        viewPager.setCurrentItem(todayIndex, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration pairs with unregister in onDestroy; while registered, Range events arrive
        // in onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Position p maps to month (p + 1) mod 12 of year 1901 + (p + 1) / 12 + 1, a zero remainder
     * meaning December of year 1901 + (p + 1) / 12: p = 11 gives 12 / 12 = 1 with remainder 0, so
     * December 1902; p = 12 gives remainder 1 and yearInc 2, so January 1903.
     */
    private Calendar getMonthCalendar(int position) {
        int yearInc = (position + 1) / 12;
        int month = (position + 1) % 12;
        if (month != 0) {
            yearInc++;
        } else {
            month = 12;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, 1901 + yearInc);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 1);
        return c;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("[calendar] resultCode=" + resultCode + ", requestCode=" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("[calendar] [state] onSaveInstanceState from CalendarFragment");
    }

    /**
     * Delivered by EventBus on the main thread; only a Range whose start equals the shown page
     * triggers a resize, so heights reported for off-screen pages wait for onPageSelected.
     */
    public void onEventMainThread(Range range) {
        if (range != null && viewPager != null) {
            if (viewPager.getCurrentItem() == range.start) {
                updateViewPagerHeight(viewPager.getCurrentItem());
            }
        }
    }
}
