/*
 * Feeds a ViewPager from an item list, building each page through the ItemListener.
 * instantiateItem creates and binds a view and adds it to the pager; destroyItem removes it and
 * then calls rebindView. The page view is itself the key object that the pager keeps, matched by
 * identity in isViewFromObject.
 */
package oms.mmc.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 滑动切换PagerView
 */
public class PagerViewAdapter<T> extends PagerAdapter {
    private List<T> items = null;
    private LayoutInflater inflater = null;
    private ItemListener<T> factory = null;
    /**
     * When true, getItemPosition reports POSITION_NONE, so every page is rebuilt on
     * notifyDataSetChanged; the default false keeps existing pages.
     */
    private boolean forceRefresh = false;

    public PagerViewAdapter(LayoutInflater inflater, ItemListener<T> factory) {
        this.inflater = inflater;
        this.factory = factory;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void destroyItem(ViewGroup pager, int position, Object obj) {
        // 额外回收
        View v = (View) obj;
        pager.removeView(v);

        // 额外重新绑定
        factory.rebindView(v, itemAt(position));
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Without force refresh the base answer is used, so pages already built stay after a data
        // change.
        return forceRefresh ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup pager, int position) {
        View v = factory.createView(inflater, position, itemAt(position));
        factory.bindView(v, position, itemAt(position));

        pager.addView(v);
        return v;
    }

    /**
     * The item of a position, clamped to the list; null without items (a subclass that gives its
     * own getCount() makes its pages from the position alone).
     */
    private T itemAt(int position) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        // With three items, position 5 becomes 2 and position -1 becomes 0.
        position = Math.min(position, items.size() - 1);
        position = Math.max(0, position);
        return items.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
