/*
 * Strategy shared by the list and pager adapters: createView makes a new view and bindView fills
 * it. The object that bindView receives is the view that createView returned.
 */
package com.velviria.framework.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Makes and binds the page views of CommonListAdapter and CommonPagerAdapter. The cookie is the
 * data the adapter holds for a page, if any.
 */
public abstract class BasePagerAdapter<T> {

    public abstract View createView(LayoutInflater layoutInflater, int index, T cookie);

    public abstract void bindView(Object object, int index, T cookie);
}
