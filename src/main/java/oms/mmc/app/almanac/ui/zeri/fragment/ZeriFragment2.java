/*
 * Shows the date-selection categories as a ViewPager of ZeriCategoryFragment pages under a
 * TabLayout with custom tab views, and switches between a yi list and a ji list. onCreate builds
 * both lists and fills currentTabList, which ZeriPagerAdapter reads for its count, titles and page
 * data. refreshTabs swaps that list in place and rebuilds the adapter binding, the tabs and the
 * page listener. Two layouts in the parent activity's toolbar trigger the switch through onClick,
 * which also recolours them. An optional lifecycle handler obtained in onCreate receives the
 * onCreate, onPause and onResume calls.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.util.StringResources;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.lifecycle.BaseLifecycleHandler;
import oms.mmc.app.almanac.ui.fragment.ThemedFragment;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriTabBuilder;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriTabInfo;
import oms.mmc.app.almanac.ui.zeri.dialog.YijiDiffDialog;
import oms.mmc.app.almanac.ui.zeri.listener.ZeriTabListener;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.RegionUtils;
import oms.mmc.app.almanac.view.TabPagerListener;
import oms.mmc.util.Logger;

public class ZeriFragment2 extends ThemedFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ZeriPagerAdapter pagerAdapter;
    private List<ZeriTabInfo> yiTabList;
    private List<ZeriTabInfo> jiTabList;
    private List<ZeriTabInfo> currentTabList;
    /**
     * Custom tab views keyed by position; they are reused across yi/ji switches, rewritten with
     * new text and icon each time, and cleared in onDestroy.
     */
    private SparseArray<View> viewCache = new SparseArray<View>();
    private LinearLayout jiLayout;
    private LinearLayout yiLayout;

    /**
     * May be null when the component provider has no entry for the key; every use checks for null
     * first.
     */
    private BaseLifecycleHandler interstitialAd;

    /**
     * getTabView indexes this array by tab position, so each tab list may have at most five
     * entries.
     */
    private int[] tabIcons = new int[]{
            R.drawable.alc_zeri_toptab_hy_selector,
            R.drawable.alc_zeri_toptab_sh_selector,
            R.drawable.alc_zeri_toptab_jz_selector,
            R.drawable.alc_zeri_toptab_gs_selector,
            R.drawable.alc_zeri_toptab_js_selector,
    };

    public static ZeriFragment2 newInstance() {
        return new ZeriFragment2();
    }

    /**
     * Expects the first child of the layout to be a TextView and the second to be the underline
     * view; a null layout, as when the toolbar lacks it, is ignored.
     */
    private void setTabColor(LinearLayout layout, int color) {
        if (layout != null) {
            TextView textView = (TextView) layout.getChildAt(0);
            View lineView = layout.getChildAt(1);
            textView.setTextColor(color);
            lineView.setBackgroundColor(color);
        }
    }

    /**
     * Order matters here. The list is replaced in place because the adapter reads currentTabList
     * directly, setAdapter makes the pager ask for the new count, and setupWithViewPager then
     * rebuilds the tabs from the adapter titles before the custom views are attached.
     */
    private void refreshTabs(boolean isYi) {

        Logger.debug("[zeri] refresh data ~");
        tabLayout.setTabTextColors(getResources().getColor(
                isYi ? R.color.alc_zeri_tab_yi_text : R.color.alc_zeri_tab_ji_text),
                                   getResources().getColor(R.color.alc_zeri_tab_select_text));
        currentTabList.clear();
        currentTabList.addAll(isYi ? yiTabList : jiTabList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.removeAllTabs();
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customTabView = pagerAdapter.getTabView(i);
                // -1 is MATCH_PARENT for both width and height, so the custom view fills the whole
                // tab.
                customTabView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                tab.setCustomView(customTabView);
                if (i == 0) tab.select();
            }
        }
        // Runs after the tabs exist because its callbacks look tabs up by index.
        setupPageListener();
        viewPager.setCurrentItem(0);
        tabLayout.setOnTabSelectedListener(new TabPagerListener(viewPager));
    }

    /**
     * Stays true after a refresh until the first onPageScrolled finds tab 0's custom view and
     * marks it selected.
     */
    private boolean pendingTabSelect;

    private void setupPageListener() {
        pendingTabSelect = true;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Selection is pushed to the first two children of the custom view, which carry
                // their own selected state. The flag stays set while the custom view is still
                // missing, so a later scroll can retry.
                if (pendingTabSelect) {
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    tab.select();
                    ViewGroup tabView = (ViewGroup) tab.getCustomView();
                    if (tabView != null) {
                        tabView.getChildAt(0).setSelected(true);
                        tabView.getChildAt(1).setSelected(true);
                        pendingTabSelect = false;
                    }
                }
            }

            public void onPageSelected(int position) {
                // Marks only the tab of the selected page and clears all others; the loop stops at
                // the first missing tab or custom view.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab == null)
                        break;
                    ViewGroup tabView = (ViewGroup) tab.getCustomView();
                    if (tabView == null)
                        break;
                    tabView.getChildAt(0).setSelected(position == i);
                    tabView.getChildAt(1).setSelected(position == i);
                    if (position == i) {
                        tab.select();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alc_activity_zeri, null);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindToolbarClicks();
    }

    /**
     * Looks the toggle layouts up in the activity's toolbar rather than in this fragment's view,
     * so the activity layout must already be set when onViewCreated runs; no listener is attached
     * unless both layouts are found.
     */
    public void bindToolbarClicks() {
        //get parent activity toolbar
        Toolbar toolbar1 = (Toolbar) getActivity().findViewById(R.id.toolbar);
        jiLayout =
                (LinearLayout) toolbar1.findViewById(R.id.alc_zeri_lly_ji);
        yiLayout =
                (LinearLayout) toolbar1.findViewById(R.id.alc_zeri_lly_yi);

        if ((jiLayout != null) && (yiLayout != null)) {
            yiLayout.setOnClickListener(this);
            jiLayout.setOnClickListener(this);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = (ViewPager) findView(R.id.alc_zeri_viewpager);
        // Keeps five pages on each side alive, enough to hold every page of a five-tab list.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = (TabLayout) findView(R.id.alc_zieri_sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        pagerAdapter = new ZeriPagerAdapter(getChildFragmentManager());

        findView(R.id.alc_zeri_diff_btn).setOnClickListener(this);
        // 下划线
        TextView tv = (TextView) findView(R.id.alc_zeri_diff_tv);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
        // Starts on the yi list, which matches currentTabList as filled in onCreate.
        refreshTabs(true);
        // Language mode 3 or an English region hides the alc_zeri_diff_flt view.
        if (LocaleUtils.languageMode == 3
                || RegionUtils.isEnglishRegion(getActivity())) {
            findView(R.id.alc_zeri_diff_flt).setVisibility(View.GONE);
        }
    }


    public class ZeriPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fragmentManager;

        public ZeriPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        /**
         * Reuses the cached view for this position or inflates a new one, then always rewrites its
         * text and icon, so cached views show the current list after a switch.
         */
        View getTabView(int pos) {
            View tabView = viewCache.get(pos);
            if (tabView == null) {
                tabView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.alc_fragment_ziri_toptab_layout, null);
                viewCache.put(pos, tabView);
            }
            ImageView toptabIv = (ImageView) tabView
                    .findViewById(R.id.alc_zeri_toptab_iv);
            TextView toptabTv = (TextView) tabView
                    .findViewById(R.id.alc_zeri_toptab_tv);
            toptabTv.setText(getPageTitle(pos));
            toptabIv.setImageResource(tabIcons[pos]);
            return tabView;
        }

        @Override
        public int getCount() {
            return currentTabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String name = currentTabList.get(position).getName();
            Logger.debug("[zeri] tabname: " + name);
            return name;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // hand the tab info to fragments that listen for it
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof ZeriTabListener) {
                ((ZeriTabListener) fragment).onTabInfo(currentTabList.get(position));
            }

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.debug("[zeri] getitem:" + position);
            // New pages receive their ZeriTabInfo as the "zeri_data" argument.
            ZeriTabInfo info = currentTabList.get(position);
            Bundle data = new Bundle();
            data.putSerializable("zeri_data", info);
            return Fragment.instantiate(getActivity(), ZeriCategoryFragment.class.getName(), data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.alc_zeri_diff_btn) {
            new YijiDiffDialog(getActivity()).show();
        } else if (view.getId() == R.id.alc_zeri_lly_yi) {
            refreshTabs(true);
            setTabColor(yiLayout,
                        StringResources.getColor(R.color.oms_mmc_white));
            setTabColor(jiLayout,
                        StringResources.getColor(R.color.alc_zeri_tab_yiji_color));

        } else if (view.getId() == R.id.alc_zeri_lly_ji) {
            refreshTabs(false);
            setTabColor(jiLayout,

                        StringResources.getColor(R.color.oms_mmc_white));
            setTabColor(yiLayout,

                        StringResources.getColor(R.color.alc_zeri_tab_yiji_color));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFeatureEnabled(false);

        FragmentActivity activity = getActivity();

        // Both lists are built once here; refreshTabs only copies from them into currentTabList.
        yiTabList =  ZeriTabBuilder.buildTabInfos(getActivity(), true);
        jiTabList = ZeriTabBuilder.buildTabInfos(getActivity(), false);
        currentTabList = new ArrayList<ZeriTabInfo>();
        currentTabList.addAll(yiTabList);

        // The handler comes from the component provider under the "alc_v_k_intersitialads" key and
        // receives the host activity in each lifecycle call passed on to it.
        interstitialAd =
                (BaseLifecycleHandler) getComponentProvider().get(activity, "alc_v_k_intersitialads");
        if (interstitialAd != null) {
            interstitialAd.onCreate(activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCache.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (interstitialAd != null) {
            interstitialAd.onPause(getActivity());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (interstitialAd != null) {
            interstitialAd.onResume(getActivity());
        }
    }
}
