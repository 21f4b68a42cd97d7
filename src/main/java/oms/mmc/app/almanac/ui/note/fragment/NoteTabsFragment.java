/*
 * Hosts the note section as a tab row bound to a ViewPager of up to four child fragments: memo,
 * schedule, festival and subscription. The subscription tab is left out when
 * PackageUtils.isGmPackage reports true. tabKeys, tabTitles and the fragment classes picked in
 * onViewCreated line up by index, and currentTab holds the key of the page on show, set by
 * onPageSelected and by push intents in onResume. The EventBus registration lasts from onAttach to
 * onDetach: an IntValueEvent picks a tab or starts the add screen for the current tab, and
 * FlagEvent posts report false only on the festival tab. A first-run guide highlights the toolbar
 * add button.
 */
package oms.mmc.app.almanac.ui.note.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import com.velviria.util.StringResources;
import de.greenrobot.event.EventBus;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.FlagEvent;
import oms.mmc.app.almanac.busevent.IntValueEvent;
import oms.mmc.app.almanac.dingyue.DingYueAddActivity;
import oms.mmc.app.almanac.dingyue.DyTuiJianActivity;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.dingyue.ui.DingYueFragment;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.fragment.ThemedFragment;
import oms.mmc.app.almanac.ui.note.guide.NoteAddGuideView;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.view.TabPagerListener;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.util.Logger;

/**
 * 记事主页，包含便签、日程、节日和订阅标签页
 */
public class NoteTabsFragment extends ThemedFragment {

    /**
     * Keys in page order; index i here matches tabTitles[i] and the fragment class picked for page
     * i.
     */
    private String[] tabKeys = {"tab_bianqian", "tab_richeng", "tab_jieri", "tab_dingyue"};
    /**
     * Loaded from a string array resource in onCreate, and indexed for every page built, so it
     * needs at least that many entries.
     */
    private String[] tabTitles;
    private TabLayout tabLayout;
    /**
     * Starts at the first key, matching the first tab that onViewCreated selects by default.
     */
    private String currentTab = "tab_bianqian";
    private TabPagerAdapter pagerAdapter = null;
    /**
     * When true, the last title and the subscription page are dropped from both the build loop and
     * getCount.
     */
    private boolean hideDingYue = false;
    private HomeActivity homeActivity;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_activity_yueli_notes, null);
    }

    /**
     * 显示添加引导画面
     */
    public void showGuide() {
        // The preference key includes the version name, so the guide appears once per installed
        // version.
        boolean isFirst = AlmanacPrefs.isFirstRun(getActivity(), "alc_note_guide_add" + AppInfoUtil.getVersionName(getActivity()));
        if (isFirst) {
            View decorView = this.getActivity().getWindow().getDecorView();
            // Runs after 500 ms on the decor view, and only then looks up the toolbar and its add
            // button; if either is missing, nothing is shown.
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toolbar toolbar = (Toolbar) NoteTabsFragment.this.getActivity().findViewById(R.id.toolbar);
                    if (toolbar != null) {
                        int tag = 1;
                        View addBtn = toolbar.findViewById(R.id.alc_menu_note_add);
                        if (addBtn != null) {
                            NoteAddGuideView addGuiView = new oms.mmc.app.almanac.ui.note.guide.NoteAddGuideView(NoteTabsFragment.this.getActivity());
                            addGuiView.addClipItem(addBtn, tag);
                            View decorView = NoteTabsFragment.this.getActivity().getWindow().getDecorView();
                            boolean isTouch = false;
                            addGuiView.showWithAnimation(decorView, isTouch);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * 选择点击
     */
    public void selectTab(String tab) {
        // Linear search for the key; a key that isn't in tabKeys selects nothing.
        for (int i = 0; i < tabKeys.length; i++) {
            if (!tabKeys[i].equals(tab)) continue;
            if (tabLayout != null) {
                // When the key's page was not built, the first tab is chosen instead. For example,
                // tab_dingyue is index 3, but only three tabs exist when hideDingYue is true.
                if (tabLayout.getTabCount() > i) {
                    tabLayout.getTabAt(i).select();
                } else {
                    tabLayout.getTabAt(0).select();
                }
            }
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach, so events arrive only while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabTitles = StringResources.getStringArray(R.array.alc_note_tab_title);
        // The host activity must be a HomeActivity, or this cast throws.
        homeActivity = (HomeActivity) getActivity();
        // Decided once per creation; onViewCreated and getCount both read it.
        hideDingYue = PackageUtils.isGmPackage(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(IntValueEvent e) {
        Logger.log("Note Main select...." + e.value);
        // Values below 3 are tab indexes, 3 asks to add a note of the current tab's kind, and
        // larger values are ignored.
        if (e.value < 3) {
            tabLayout.getTabAt(e.value).select();
        } else if (e.value == 3) {
            // The festival tab has no add action, so only the schedule, memo and subscription tabs
            // are handled.
            if (currentTab.equals("tab_richeng")) {
                EventLogger.logNoteAdd(getActivity(), "日程");
                AlmanacNoteHelper.openRichengAdd((Context) getActivity());
            } else if (currentTab.equals("tab_bianqian")) {
                EventLogger.logNoteAdd(getActivity(), "便签");
                AlmanacNoteHelper.openBianQianAdd(getActivity());
            } else if (currentTab.equals("tab_dingyue")) {
                EventLogger.logNoteAdd(getActivity(), "订阅");
                EventLogger.logDingYue(getActivity(), "点击创建");
                DingYueBean bean = new DingYueBean();
                DingYueAddActivity.start(getActivity(), bean);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The festival tab is the only one reported as not visible; flag type 1 is the same
            // type that onPageSelected posts.
            boolean isVisible = !currentTab.equals("tab_jieri");
            int flagType = 1;
            EventBus.getDefault().post(new FlagEvent(isVisible, flagType));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从通知栏点击进入
        if (getActivity().getIntent().getBooleanExtra("action_from_push", false)) {
            getActivity().getIntent().putExtra("action_from_push", false);
            String noteType = getActivity().getIntent().getStringExtra("action_note_tab_type");
            if (noteType != null) {
                // currentTab is set directly as well, so an add request that arrives before
                // onPageSelected still uses the pushed tab.
                currentTab = noteType;
                selectTab(noteType);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) findView(R.id.alc_yueli_notes_viewpager);
        // A limit of 3 with at most four pages keeps every page's fragment alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findView(R.id.alc_jishi_sliding_tabs);

        pagerAdapter = new TabPagerAdapter();
        // The same formula as TabPagerAdapter.getCount, so the number of items built and the count
        // reported agree.
        int count = hideDingYue ? tabTitles.length - 1 : tabTitles.length;
        for (int i = 0; i < count; ++i) {
            Bundle arguments = new Bundle();
            // The chained conditionals map indexes 0 to 3 onto the memo, schedule, festival and
            // subscription fragments.
            Class clazz = i == 0 ? BianqianFragment.class : null;
            clazz = i == 1 ? RichengListFragment.class : clazz;
            clazz = i == 2 ? JieriFragment.class : clazz;
            clazz = i == 3 ? DingYueFragment.class : clazz;
            String tabType = tabTitles[i];
            DyTuiJianActivity.TabInfo tabInfo = new DyTuiJianActivity.TabInfo(tabType, clazz, arguments);
            pagerAdapter.addItem(tabInfo);
        }

        viewPager.setAdapter(pagerAdapter);
        // Mode 1 is TabLayout.MODE_FIXED, which spreads the tabs across the width.
        tabLayout.setTabMode(1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabPagerListener(viewPager));
        // The adapter also listens for page changes; its onPageSelected keeps currentTab and the
        // FlagEvent in step with swipes.
        viewPager.addOnPageChangeListener(pagerAdapter);

        // The launching intent may name a starting tab key; without one, the first tab is
        // selected.
        String tab = getActivity().getIntent().getStringExtra("action_note_tab_type");
        if (!TextUtils.isEmpty(tab)) {
            selectTab(tab);
        } else {
            tabLayout.getTabAt(0).select();
        }
        // Scheduled only after the tabs are built.
        showGuide();
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Filled by addItem in page order; getItem indexes it by position.
         */
        private List<DyTuiJianActivity.TabInfo> items = new ArrayList<DyTuiJianActivity.TabInfo>();
        /**
         * Keeps one fragment per position, so getItem returns the same instance each time.
         * onPageSelected relies on this to reach the memo page's view.
         */
        private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();
        /**
         * Stays false until a page other than the first is selected, so the initial selection of
         * page 0 is not logged.
         */
        boolean pageSeen = false;

        public TabPagerAdapter() {
            super(NoteTabsFragment.this.getChildFragmentManager());
        }

        public void addItem(DyTuiJianActivity.TabInfo tabInfo) {
            items.add(tabInfo);
            notifyDataSetChanged();
        }

        public int getCount() {
            // Computed from tabTitles and hideDingYue with the same formula as the build loop, not
            // from the size of items.
            return (hideDingYue ? NoteTabsFragment.this.tabTitles.length - 1 : NoteTabsFragment.this.tabTitles.length);
        }

        public Fragment getItem(int position) {
            DyTuiJianActivity.TabInfo tabInfo = items.get(position);
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                // Created by class name with the tab's arguments bundle on first request, then
                // cached.
                fragment = Fragment.instantiate(NoteTabsFragment.this.getActivity(), tabInfo.fragmentClass.getName(), tabInfo.arguments);
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }

        public CharSequence getPageTitle(int position) {
            return NoteTabsFragment.this.tabTitles[position];
        }

        public void onPageScrollStateChanged(int position) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {

            // The page index maps straight into tabKeys, so page order must match key order.
            NoteTabsFragment.this.currentTab = NoteTabsFragment.this.tabKeys[position];
            // The festival page posts false and every other page posts true, matching
            // onHiddenChanged.
            if (!NoteTabsFragment.this.currentTab.endsWith("tab_jieri")) {
                EventBus.getDefault().post(new FlagEvent(true, 1));
            } else {
                EventBus.getDefault().post(new FlagEvent(false, 1));
            }
            // Calling getItem(0) creates and caches the memo fragment if it is absent; its view is
            // null until attached, and then the keyboard step is skipped.
            if (this.getItem(0) != null && this.getItem(0).getView() != null) {
                try {
                    // A failed lookup or cast is caught and ignored, so a page switch never fails
                    // at this step.
                    EditText e = (EditText) this.getItem(0).getView().findViewById(R.id.alc_note_bianqian_edit);
                    AppLauncher.hideKeyboard(NoteTabsFragment.this.getActivity(), e);
                } catch (Exception ignored) {
                    ;
                }
            }

            // Example: at launch page 0 is selected while pageSeen is false, so nothing is logged.
            // A swipe to page 1 logs and sets pageSeen. Returning to page 0 now logs too.
            if (position != 0 || this.pageSeen) {
                this.pageSeen = true;
                EventLogger.logNoteTab(NoteTabsFragment.this.getActivity(), String.valueOf(this.getPageTitle(position)));
                if (position == 3) {
                    EventLogger.logDingYueEntry(NoteTabsFragment.this.getActivity(), "在记事页面切换到达订阅页面");
                }
                // Selecting the tab keeps the tab row in step when the page was changed by a
                // swipe.
                if (NoteTabsFragment.this.tabLayout.getTabAt(position) != null) {
                    NoteTabsFragment.this.tabLayout.getTabAt(position).select();
                }
            }

        }
    }

}
