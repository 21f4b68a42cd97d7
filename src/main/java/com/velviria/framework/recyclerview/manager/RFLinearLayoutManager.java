/*
 * Linear layout manager fixed to vertical orientation and normal, not reversed, item order.
 */
package com.velviria.framework.recyclerview.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical linear layout manager of the pull-to-refresh lists.
 */
public class RFLinearLayoutManager extends LinearLayoutManager {

    public RFLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
