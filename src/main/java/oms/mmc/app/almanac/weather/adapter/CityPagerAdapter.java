package oms.mmc.app.almanac.weather.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.weather.WeatherDetailFragment;
import oms.mmc.util.Logger;

/**
 * One page per city. Fragments are cached by page title and position, so each page has its own
 * fragment. The cache outlives setCities, and clearCache drops the old fragments.
 */
public class CityPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private HashMap<String, Fragment> fragmentCache = new HashMap<>();

    public void clearCache() {
        if (fragmentCache != null) {
            fragmentCache.clear();
        }
    }

    public CityPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    private static final class PageEntry {
        private final Class<?> pageClass;
        private final String title;
        private final Bundle args;

        PageEntry(final String title, final Class<?> clazz, final Bundle args) {
            this.title = title;
            this.pageClass = clazz;
            this.args = args;
        }
    }

    private ArrayList<PageEntry> pages = new ArrayList<>();

    public void setCities(List<CityInfo> cities) {
        // Each addPage notifies, and a final notify covers an empty list.
        pages.clear();
        for (int i = 0; i < cities.size(); i++) {
            CityInfo city = cities.get(i);
            Bundle args = WeatherDetailFragment.createArguments(city, i);
            addPage(city.city, WeatherDetailFragment.class, args);
        }
        notifyDataSetChanged();
    }

    public void addPage(String title, Class<?> pageClass, Bundle args) {
        pages.add(new PageEntry(title, pageClass, args));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        final PageEntry entry = pages.get(position);
        // The lookup is by title and position, so a cached fragment keeps the arguments and index
        // it was built with.
        final String key = entry.title + "_" + position;
        fragment = fragmentCache.get(key);
        if (fragment != null) {
            Logger.debug( "[weather] fragment not null ~ adapter!");
        } else {
            fragment = Fragment.instantiate(context, entry.pageClass.getName(), entry.args);
            fragmentCache.put(key, fragment);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notify, so getItem and its cache
        // decide which instance comes back.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }
}
