/*
 * Shows almanac days as the pages of a FlipView, where page n is n days after
 * HuangLiFactory.minTimeInMillis and getLunarDayIndex maps a date back to its page. onViewCreated
 * installs a 54421-page adapter and the page listener. onActivityCreated then picks the start
 * date, either from "ext_data" or, when that is absent, from the hosting AlcBaseDateActivity, and
 * jumps to its page, so flipView must already exist by then. Each page change announces the page's
 * date to listeners and the activity, posts a CacheRequestEvent one month ahead of or behind
 * selectedDate, and counts the change toward a one-time reload on the sixth.
 */
package oms.mmc.app.almanac.ui.date.huangli.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.framework.adapter.CommonListAdapter;
import de.greenrobot.event.EventBus;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.cache.event.CacheRequestEvent;
import oms.mmc.app.almanac.lifecycle.Reloadable;
import oms.mmc.app.almanac.ui.date.AlcBaseDateActivity;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.view.flipview.FlipView;

/**
 * 带翻页UI的Fragment
 */
public class FlipFragment extends BaseHuangliFragment {

    /**
     * currentPage and lastPage together give the flip direction: the listener compares the new
     * page with the previous one.
     */
    private FlipView flipView;
    private Calendar selectedDate;
    private int currentPage;
    private int lastPage;
    /**
     * Only the value 6 triggers the reload in createWaitDialog, so it fires at most once per
     * instance.
     */
    private int pageChanges = 0;

    public static FlipFragment newInstance(long oneDay) {
        FlipFragment f = new FlipFragment();
        f.setArguments(buildArguments(oneDay));
        return f;
    }

    /**
     * Counts page changes. The sixth, on a package where PackageUtils.isGmPackage is true and with
     * a Reloadable activity, reloads the activity.
     */
    private void createWaitDialog() {
        pageChanges += 1;
        if (pageChanges == 6) {
            if (PackageUtils.isGmPackage(getActivity())) {
                FragmentActivity activity = getActivity();
                if (activity instanceof Reloadable) {
                    ((Reloadable) activity).reload();
                }
            }
        }
    }

    @Override
    protected View getCurrentView() {
        // The page view that flipView currently shows.
        return flipView.getSelectedView();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_huangli_flip, null);
    }

    @Override
    public void refresh() {
        if (!shouldShowLeadOn()) {
            delayedOpenMenu(flipView);
        }
    }

    @Override
    public void setDate(Calendar date) {
        // Stores the date, then moves the FlipView; the page listener is what updates the activity
        // and the listeners.
        selectedDate.setTimeInMillis(date.getTimeInMillis());
        int position = getLunarDayIndex(date);
        flipView.setCurrentItem(position);
    }

    @Override
    public Calendar getSelectedDate() {
        // A page index is a day offset from HuangLiFactory.minTimeInMillis: page 0 is that instant, and page 30
        // is 30 days later. DAY_OF_MONTH addition rolls over months and years.
        int position = flipView.getCurrentItem();
        Calendar result = Calendar.getInstance();
        result.clear();
        result.setTimeInMillis(HuangLiFactory.minTimeInMillis);
        result.add(Calendar.DAY_OF_MONTH, position);
        return result;
    }

    @Override
    protected Calendar getSelectedCalendar() {
        return selectedDate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // -1 is the default for a missing "ext_data" and selects the hosting activity's date
        // instead.
        long extData = args.getLong("ext_data", -1L);

        selectedDate = Calendar.getInstance();
        if (extData == -1L) {
            selectedDate = ((AlcBaseDateActivity) getActivity()).getSelectedDate();
        } else {
            selectedDate.clear();
            selectedDate.setTimeInMillis(extData);
        }

        // Both page fields start equal, so the first change's direction is measured from the
        // starting page.
        currentPage = lastPage = getLunarDayIndex(selectedDate);
        flipView.setCurrentItem(currentPage);
        showLeadOnTip(flipView);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flipView = (FlipView) findView(R.id.almanac_controller);
        final CommonListAdapter<Void> adapter = new CommonListAdapter<Void>(getLayoutInflater(savedInstanceState), new HuangliPagerAdapter()) {
            @Override
            public int getCount() {
                // The page count bounds both the FlipView and the neighbour check in the listener.
                return 54421;
            }
        };

        flipView.setAdapter(adapter);
        flipView.setOnPageChangedListener(new FlipView.OnPageChangedListener() {
            @Override
            public void onPageChanged(FlipView flipView, View view, int position, long id) {
                com.nostra13.universalimageloader.utils.L.i("[huangli] [flipview] onPageChanged, position=" + position);
                currentPage = position;
                // A forward or unchanged move looks at the page after the new one; a backward move
                // looks at the page before the old one. Example: from 100 to 101 gives index 102,
                // from 100 to 99 gives index 99.
                boolean isRightFlip = currentPage >= lastPage;
                final int index;
                if (isRightFlip) {
                    index = currentPage + 1;
                } else {
                    index = lastPage - 1;
                }
                lastPage = currentPage;


                Calendar selectedCalendar = getCalendarOffset(position);
                onDateSelected(selectedCalendar);
                ((AlcBaseDateActivity) getActivity()).setSelectedDate(selectedCalendar);
                if (!FlipFragment.this.isEnabled) {
                    EventLogger.logHuangliPaging(getActivity(), ++FlipFragment.this.currentPosition);
                }
                FlipFragment.this.isEnabled = false;

                // The index only gates the request: at page 54420 a forward flip gives 54421,
                // which fails the bound, so nothing is posted. The offset is selectedDate moved
                // one month forward or back.
                if (index < adapter.getCount() && index >= 0) {
                    Calendar offset = Calendar.getInstance();
                    offset.clear();
                    offset.setTimeInMillis(getSelectedCalendar().getTimeInMillis());
                    offset.add(Calendar.MONTH, (isRightFlip ? 1 : -1));
                    EventBus.getDefault().post(new CacheRequestEvent(1, getActivity(), offset));
                }
                // Counted after the cache request, for every page change.
                createWaitDialog();
            }
        });
    }

}
