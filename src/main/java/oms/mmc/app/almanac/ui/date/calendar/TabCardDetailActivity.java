/*
 * Shows either the yi/ji cards or the shensha cards for a day, as tabs over a pager of
 * TabCardDetailFragment pages. The intent's boolean "ext_data" picks the mode, "ext_data_1" gives
 * the time passed to every page and "ext_data_2" the tab to open first. The titles list and the
 * types list are built in the same order and length: three entries in yi/ji mode and two
 * otherwise. The pager adapter relies on this to pair each page with its title.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.date.calendar.fragment.TabCardDetailFragment;
import oms.mmc.app.almanac.view.TabPagerListener;

public class TabCardDetailActivity extends AlcBaseAdActivity {
    private boolean showYiJi = true;
    private List<String> titles = new ArrayList<String>();
    private long startTime;

    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_tabcard_detail);

        final TabLayout mTabs = (TabLayout) findViewById(R.id.alc_detail_tabs);


        startTime = System.currentTimeMillis();
        // Missing extras fall back to yi/ji mode, the current time and the first tab.
        if (getIntent() != null) {
            // 是否是宜忌
            showYiJi = getIntent().getBooleanExtra("ext_data", true);
            startTime = getIntent().getLongExtra("ext_data_1", System.currentTimeMillis());

            tabIndex = getIntent().getIntExtra("ext_data_2", 0);
        }

        setTitleText(showYiJi ? R.string.alc_card_title_yiji : R.string.alc_card_title_shensha);


        ViewPager pager = (ViewPager) findViewById(R.id.alc_tabcard_viewpager);

        int title1 = showYiJi ? R.string.almanac_huangli_yi : R.string.almanac_huangli_jishenyiqu;
        int title2 = showYiJi ? R.string.almanac_huangli_ji : R.string.almanac_huangli_xiongshayiji;
        int title3 = R.string.alc_card_title_baiji;

        // Titles are added in the same order as the types from getYiJiTypes or getShenshaTypes, so
        // index pos in both lists describes the same page. The third title is added only in yi/ji
        // mode, matching the third type there.
        titles.add(getResources().getString(title1));
        titles.add(getResources().getString(title2));
        if (showYiJi) {
            titles.add(getResources().getString(title3));
        }

        List<TabCardDetailFragment.TType> types = new ArrayList<TabCardDetailFragment.TType>();
        types = showYiJi ? getYiJiTypes() : getShenshaTypes();

        TabPagerAdapter adapter = new TabPagerAdapter(types);
        pager.setAdapter(adapter);
        // Keeps the tab strip in step when the user swipes the pager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = mTabs.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTabs.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to follow
        // pager.setAdapter. A TabPagerListener is then set to switch the pager when a tab is
        // tapped.
        mTabs.setupWithViewPager(pager);

        TabPagerListener listener = new TabPagerListener(pager);
        mTabs.setOnTabSelectedListener(listener);

        // A requested index past the last tab falls back to the first. For example, index 2 in
        // shensha mode, which has two tabs, becomes 0.
        if (tabIndex >= mTabs.getTabCount()) {
            tabIndex = 0;
        }
        mTabs.getTabAt(tabIndex).select();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (showYiJi) {
            inflater.inflate(R.menu.alc_yiji_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order YI, JI, PZ matches the three titles added in onCreate.
     */
    private List<TabCardDetailFragment.TType> getYiJiTypes() {
        List<TabCardDetailFragment.TType> types = new ArrayList<TabCardDetailFragment.TType>();
        types.add(TabCardDetailFragment.TType.YI);
        types.add(TabCardDetailFragment.TType.JI);
        types.add(TabCardDetailFragment.TType.PZ);
        return types;
    }

    private List<TabCardDetailFragment.TType> getShenshaTypes() {
        List<TabCardDetailFragment.TType> types = new ArrayList<TabCardDetailFragment.TType>();
        types.add(TabCardDetailFragment.TType.JISHEN);
        types.add(TabCardDetailFragment.TType.XIONGSHEN);
        return types;
    }

    /**
     * Creates one TabCardDetailFragment per type, all for the same startTime. Page titles come
     * from the activity's titles list by position.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private List<TabCardDetailFragment.TType> types;

        public TabPagerAdapter(List<TabCardDetailFragment.TType> types) {
            super(getSupportFragmentManager());
            this.types = types;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Fragment getItem(int pos) {
            return TabCardDetailFragment.newInstance(types.get(pos), startTime);
        }

        public CharSequence getPageTitle(int pos) {
            return titles.get(pos);
        }
    }
}
