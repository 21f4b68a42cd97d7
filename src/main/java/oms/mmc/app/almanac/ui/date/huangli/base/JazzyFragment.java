/*
 * Shows almanac days as the pages of a JazzyViewPager, where position n is n days after
 * HuangLiFactory.minTimeInMillis. onViewCreated builds a 54421-page adapter and the page listener,
 * and onActivityCreated sets the adapter, applies the Stack effect when "fugai_animation" is 3,
 * and jumps to the "ext_data" day. Selecting a page announces its date, posts UPDATE_HUANGLIITEM
 * and counts the change toward a one-time reload on the sixth. A CacheRequestEvent for the
 * neighbouring month waits until scrolling goes idle. setPrimaryItem keeps currentLayout pointing
 * at the page on screen.
 */
package oms.mmc.app.almanac.ui.date.huangli.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.framework.adapter.CommonPagerAdapter;
import de.greenrobot.event.EventBus;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.BusEventType;
import oms.mmc.app.almanac.data.cache.event.CacheRequestEvent;
import oms.mmc.app.almanac.lifecycle.Reloadable;
import oms.mmc.app.almanac.ui.date.huangli.layout.AlmanacContainerView;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.view.jazzyviewpager.JazzyViewPager;

/**
 * 带Jazzy效果的VIEW
 */
public class JazzyFragment extends BaseHuangliFragment {

    private JazzyViewPager viewPager;
    private CommonPagerAdapter<Void> pagerAdapter;
    private Calendar selectedDate;
    private AlmanacContainerView currentLayout;
    /**
     * currentPage follows onPageSelected at once, while lastPage is updated only when scrolling
     * goes idle, so the two differ during a swipe.
     */
    private int currentPage;
    private int lastPage;
    private int pageChanges = 0;
    /**
     * Read from the "fugai_animation" argument; only the value 3 changes the transition.
     */
    private int animationType = 0;

    public static JazzyFragment newInstance(long oneDay, int animationType) {
        JazzyFragment instance = new JazzyFragment();
        final Bundle bundle = buildArguments(oneDay);
        // Stored beside the day from buildArguments and read back in onActivityCreated.
        bundle.putInt("fugai_animation", animationType);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Counts selected pages. The sixth, on a package where PackageUtils.isGmPackage is true and
     * with a Reloadable activity, reloads the activity.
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
        // Null until the adapter first reports a primary item.
        return currentLayout;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_huangli_viewpager, null);
    }


    @Override
    public void refresh() {
        if (!shouldShowLeadOn()) {
            delayedOpenMenu(viewPager);
        }
    }

    @Override
    public void setDate(Calendar date) {
        int position = getLunarDayIndex(date);
        // Nothing happens when the index equals currentPage. Otherwise selectedDate is rebuilt
        // from HuangLiFactory.minTimeInMillis plus the day offset, and the time of day of date is not kept.
        if (currentPage != position) {
            // Example: position 30 gives minTimeInMillis plus 30 days. The pager jumps without a
            // smooth scroll.
            selectedDate.setTimeInMillis(HuangLiFactory.minTimeInMillis);
            selectedDate.add(Calendar.DAY_OF_MONTH, position);
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public Calendar getSelectedDate() {
        // Derived from the pager position like FlipFragment: position n is n days after
        // HuangLiFactory.minTimeInMillis.
        int position = viewPager.getCurrentItem();
        Calendar result = Calendar.getInstance();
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
        // Unlike setDate, this keeps the exact instant from "ext_data", including its time of day.
        selectedDate = Calendar.getInstance();
        selectedDate.clear();
        selectedDate.setTimeInMillis(getArguments().getLong("ext_data"));
        animationType = getArguments().getInt("fugai_animation");
        if (animationType == 3) {
            viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
        }
        // The adapter is attached only here, so the pager has no pages between onViewCreated and
        // this point.
        viewPager.setAdapter(pagerAdapter);
        // The starting page is counted as both current and last, so the first idle state measures
        // direction from it.
        currentPage = lastPage = getLunarDayIndex(selectedDate);
        viewPager.setCurrentItem(currentPage);
        showLeadOnTip(viewPager);
        // Listeners learn the starting date once the pager is positioned.
        onDateSelected(selectedDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (JazzyViewPager) view.findViewById(R.id.almanac_controller);
        pagerAdapter = new CommonPagerAdapter<Void>(getLayoutInflater(savedInstanceState), new HuangliPagerAdapter()) {
            @Override
            public int getCount() {
                // The page count bounds the pager and the neighbour check in
                // onPageScrollStateChanged.
                return 54421;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object obj = super.instantiateItem(container, position);
                // Each instantiated page is registered with the pager under its position.
                viewPager.setObjectForPosition(obj, position);
                return obj;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // Pages are cast to AlmanacContainerView, so the pager adapter must produce that
                // type.
                currentLayout = (AlmanacContainerView) object;
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The announced date comes from the pager position, not from selectedDate.
                onDateSelected(getSelectedDate());
                EventBus.getDefault().post(new BusEventType(BusEventType.EventType.UPDATE_HUANGLIITEM));
                createWaitDialog();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Direction is settled only once scrolling stops. Example: lastPage 200 settling
                // on 199 gives a backward move with index 199 and a request for the month before
                // selectedDate; settling on 54420 going forward gives 54421, which fails the
                // bound.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    boolean isRightFlip = currentPage >= lastPage;
                    final int index;
                    if (isRightFlip) {
                        index = currentPage + 1;
                    } else {
                        index = lastPage - 1;
                    }
                    lastPage = currentPage;
                    if (index < pagerAdapter.getCount() && index >= 0) {
                        Calendar offset = Calendar.getInstance();
                        offset.clear();
                        // The offset starts from selectedDate, which only setDate and
                        // onActivityCreated change, and moves one month in the swipe direction.
                        offset.setTimeInMillis(getSelectedCalendar().getTimeInMillis());
                        offset.add(Calendar.MONTH, (isRightFlip ? 1 : -1));
                        EventBus.getDefault().post(new CacheRequestEvent(1, getActivity(), offset));
                    }
                }

            }
        });

    }


}
