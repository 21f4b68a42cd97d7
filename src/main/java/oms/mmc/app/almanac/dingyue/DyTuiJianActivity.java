/*
 * Shows a three-page tabbed screen of recommendation lists. setupViewPager fills a TabPagerAdapter
 * with one TabInfo per title. Each TabInfo points at RecommendFragment with arguments built from
 * the tab index. The pager and TabLayout are then linked both ways. The adapter is also the
 * page-change listener, so whenever a page is shown it logs an analytics event and selects the
 * matching tab, while TabPagerListener moves the pager on tab taps. onCreate must inflate the
 * layout and find the views before setupViewPager runs.
 */
package oms.mmc.app.almanac.dingyue;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velviria.util.StringResources;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.ui.RecommendFragment;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.view.TabPagerListener;

public class DyTuiJianActivity extends AlcBaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter tabAdapter;
    /**
     * The order of these titles fixes the tab order, and each title's index is also the index
     * passed to RecommendFragment.createArguments and the position checked in onPageSelected.
     */
    private String[] titles = new String[]{
            StringResources.getString(R.string.alc_dy_recommend_default),
            StringResources.getString(R.string.alc_dy_recommend_hot),
            StringResources.getString(R.string.alc_dy_recommend_new)
    };//设置标题

    private void findViews() {
        tabLayout = (TabLayout) findViewById(R.id.alc_tuijian_sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.alc_dy_tuijian_viewpager);
    }

    private void setupViewPager() {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        //设置有几个tab
        for (int i = 0; i < titles.length; i++) {
            Bundle args = RecommendFragment.createArguments(i);
            tabAdapter.addTab(new TabInfo(titles[i], RecommendFragment.class, args));
        }
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(tabAdapter);
        // With three pages, a limit of 3 keeps every page attached from any position, so switching
        // tabs never rebuilds a list.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabPagerListener(viewPager));
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();

        // onPageSelected is not called for the page shown at start, so the first tab's event is
        // logged here by hand.
        EventLogger.logShareHotIntro(getActivity(), "推荐");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_dy_tuijian);
        findViews();
        setupViewPager();
    }

    public static class TabInfo {
        public Bundle arguments;
        public String title;
        public Class<?> fragmentClass;

        public TabInfo(String title, Class<?> fragmentClass, Bundle args) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = args;
        }
    }


    /**
     * The adapter is both the pager's data source and its page-change listener, so it reads the
     * outer activity's tabLayout.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private List<TabInfo> tabs = new ArrayList<>();
        /**
         * Caches each fragment by position, so getItem hands back the same instance instead of
         * instantiating a new one.
         */
        private SparseArray<Fragment> fragments = new SparseArray<>();


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        public void addTab(TabInfo info) {
            tabs.add(info);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            // For example, the first getItem(1) builds a RecommendFragment with tab 1's arguments
            // and stores it, and a later call for position 1 returns that stored fragment.
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                fragment = Fragment.instantiate(getActivity(), info.fragmentClass.getName(), info.arguments);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 to 2 have an event label; any further tab would log nothing but
            // would still be selected below.
            if (position==0) {
                EventLogger.logShareHotIntro(getActivity(), "推荐");
            } else if (position==1) {
                EventLogger.logShareHotIntro(getActivity(), "热门");
            } else if (position==2) {
                EventLogger.logShareHotIntro(getActivity(), "最新");
            }
            // Keeps the tab strip in step when the user swipes instead of tapping a tab.
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            tab.select();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
