/*
 * Football details in a tabbed pager with one page per title in alc_football_more_title. Each page
 * is a FootballMoreFragment built for a date. Page 0 is today and is flagged as today, page 1 is
 * yesterday, and any later page is today without the flag. The tab listener and the page listener
 * move the pager and the tabs together in both directions.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.velviria.util.StringResources;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.date.calendar.fragment.FootballMoreFragment;
import oms.mmc.app.almanac.view.TabPagerListener;

/**
 * 足球详情
 */
public class FootballMoreActivity extends AlcBaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private FootballPagerAdapter pageAdapter;

    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_football_more_fragment);
        setTitleRes(R.string.alc_card_title_football);

        viewPager = (ViewPager) findViewById(R.id.alc_football_more_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.alc_football_more_tabs);

        // Must load before the adapter is set, because getCount reads the titles' length.
        titles = StringResources.getStringArray(R.array.alc_football_more_title);

        pageAdapter = new FootballPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        // A tap on a tab moves the pager through TabPagerListener; the page listener below selects
        // the matching tab after a swipe.
        tabLayout.setOnTabSelectedListener(new TabPagerListener(viewPager));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on the first tab, which needs at least one title.
        tabLayout.getTabAt(0).select();
    }

    class FootballPagerAdapter extends FragmentStatePagerAdapter {

        public FootballPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh Calendar is built each time a page is created, so the dates follow the clock
            // at creation; yesterday is one day back from now.
            Calendar mSelectedCalendar = Calendar.getInstance();
            if (position == 1) {
                mSelectedCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            // Only page 0 is flagged as today, even though later pages also use the current date.
            boolean isTod = position == 0;
            Bundle bundle = FootballMoreFragment.createArguments(mSelectedCalendar.getTimeInMillis(), isTod);
            FootballMoreFragment dateFra = FootballMoreFragment.newInstance(bundle);
            return dateFra;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence result = titles[position];
            return result;
        }
    }
}
