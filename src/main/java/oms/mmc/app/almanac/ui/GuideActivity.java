/*
 * Shows the guide pages in a ViewPager with a circle indicator, on a window with no title, no top
 * bar and a transparent status bar. When the adapter is built it holds one GuideVersionFragment
 * and stores the current app version code under k_version in the version preferences. Every key
 * press is swallowed, so back cannot leave this screen.
 */
package oms.mmc.app.almanac.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.fragment.GuideVersionFragment;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.view.indicator.CirclePageIndicator;

public class GuideActivity extends AlcBaseActivity {
    private CirclePageIndicator pageIndicator = null;

    /**
     * Returns the installed versionCode, or 0 if the package lookup throws NameNotFoundException.
     */
    private int getVersionCode() {
        PackageInfo packageInfo = null;
        int verCode = 0;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            verCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragments are created up front and kept in this list, and getCount and getItem
         * simply index into it.
         */
        List<Fragment> l = new ArrayList<Fragment>();

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
            final String NAME = "version";
            final String K_VER = "k_version";
            SharedPreferences sp = AlmanacPrefs.getPrefs(GuideActivity.this, NAME);
            int version = sp.getInt(K_VER, 0);
            GuideVersionFragment guideFragment = GuideVersionFragment.newInstance();
            l.add(guideFragment);
            // commit writes synchronously, so the version is stored as soon as onCreate builds the
            // adapter, before any page is seen.
            sp.edit().putInt(K_VER, getVersionCode()).commit();
        }

        @Override
        public int getCount() {
            return l.size();
        }

        @Override
        public Fragment getItem(int position) {
            return l.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTopBarVisible(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_guide);
        getTintHelper().setStatusBarColorRes(R.color.transparent);

        ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.alc_guide_indicator);
        vp.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        pageIndicator.setViewPager(vp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key marks it as handled, so back and all other keys never reach
        // the base activity.
        return true;
    }
}
