/*
 * RecyclerView that tells PullToRefreshLayout whether a pull may start: down only when it cannot
 * scroll further up, up only when it cannot scroll further down. A list too short to scroll allows
 * both.
 */
package com.velviria.framework.recyclerview.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView inside a PullToRefreshLayout: it can be pulled down when scrolled to its top and
 * pulled up when scrolled to its end.
 */
public class PullableRecyclerView extends RecyclerView {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
