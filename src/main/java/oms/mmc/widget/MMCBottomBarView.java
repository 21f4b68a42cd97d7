/*
 * LinearLayout fixed to a horizontal row with vertically centred children; both constructors end
 * in the two-argument one.
 */
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Bottom bar of the mmc base activities: a horizontal row the activity fills.
 */
public class MMCBottomBarView extends LinearLayout {

    public MMCBottomBarView(Context context) {
        // Passing null attributes lets bars created in code take the same path as bars inflated
        // from XML.
        this(context, null);
    }

    public MMCBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
