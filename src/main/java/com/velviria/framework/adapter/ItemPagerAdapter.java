/*
 * Fragment pager adapter that hands page creation to an ItemFactory and can ask it to refresh a
 * page the FragmentManager still holds. The framework calls instantiateItem, which looks the
 * page's tag up in the manager before FragmentPagerAdapter either reattaches that fragment or
 * calls getItem, which asks the factory for a new one. destroyItem lets FragmentPagerAdapter
 * detach the page, then tells the factory. The data passed to the factory is always null here.
 */
package com.velviria.framework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Fragment pager whose fragments an ItemFactory makes. A fragment the manager still holds is
 * reused; with updates enabled the factory is told to update it for its position.
 */
public abstract class ItemPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final LayoutInflater inflater;
    private final ItemFactory factory;
    /**
     * False until setUpdateEnabled(true); while false, reused fragments are returned as they were,
     * without an onUpdateItem call.
     */
    private boolean updateEnabled;

    public ItemPagerAdapter(FragmentManager fm, LayoutInflater inflater, ItemFactory factory) {
        super(fm);
        this.fragmentManager = fm;
        this.inflater = inflater;
        this.factory = factory;
    }

    /**
     * The tag FragmentPagerAdapter gives the fragment of a position in the pager of viewId.
     */
    public static String makeFragmentTag(int viewId, int position) {
        // Matches the library's name only while getItemId(position) returns the position, which is
        // its default; e.g. pager id 7 and position 2 give "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + position;
    }

    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    @Override
    public Fragment getItem(int position) {
        // The cast needs onCreateItem to return a Fragment; any other object throws
        // ClassCastException here.
        return (Fragment) factory.onCreateItem(inflater, position, null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The lookup must come before super.instantiateItem, which adds a missing fragment under
        // this same tag, so checking afterwards would always find one and would update new pages
        // too.
        boolean existing = fragmentManager.findFragmentByTag(makeFragmentTag(container.getId(), position)) != null;
        Object item = super.instantiateItem(container, position);
        if (existing && updateEnabled) {
            factory.onUpdateItem(item, position, null);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Runs after the super call has detached the fragment; it stays in the manager, so a later
        // instantiateItem for this position counts it as existing.
        factory.onDestroyItem(object, null);
    }
}
