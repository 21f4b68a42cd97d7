/*
 * Adapts a BasePagerAdapter to a ViewPager. Each page is created and bound when instantiated,
 * added to the container, and used as its own key object. isViewFromObject is therefore an
 * identity check, and destroyItem removes that same view.
 */
package com.velviria.framework.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are made and bound by a BasePagerAdapter. Subclasses give getCount().
 */
public abstract class CommonPagerAdapter<T> extends PagerAdapter {

    private final LayoutInflater inflater;
    private final BasePagerAdapter<T> creator;

    public CommonPagerAdapter(LayoutInflater inflater, BasePagerAdapter<T> creator) {
        this.inflater = inflater;
        this.creator = creator;
    }

    /**
     * The data handed to the creator for a page; none by default.
     */
    public T getItem(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = creator.createView(inflater, position, getItem(position));
        creator.bindView(view, position, getItem(position));
        // The pager expects instantiateItem to add the page to the container itself; the returned
        // view is the key that the pager later passes to destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
