/*
 * Builds and owns a vertical layout of top bar, content frame and bottom bar for an activity.
 * onCreate must run first, because every other method uses the views it creates. The content frame
 * takes all the height the bars leave, and bar visibility and the title go through the stored bar
 * views.
 */
package oms.mmc.app.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

/**
 * Builds the root of an mmc base activity: the top bar, the content and the bottom bar, one under
 * the other. The activity hands its content view to setContentView and installs getRootView().
 * The bottom bar starts hidden.
 */
public class BarHelper {
    private LinearLayout rootView;
    private FrameLayout contentFrame;
    private MMCTopBarView topBarView;
    private MMCBottomBarView bottomBarView;
    /**
     * When false, setTitle refuses the title; only setTitleBarEnabled changes it, and that call
     * also hides or shows the top bar.
     */
    private boolean titleBarEnabled = true;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        topBarView = new MMCTopBarView(activity);
        contentFrame = new FrameLayout(activity);
        bottomBarView = new MMCBottomBarView(activity);
        bottomBarView.setVisibility(View.GONE);
        rootView.addView(topBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the frame fill whatever height the two wrap-content bars
        // leave; a GONE bar takes no space, so the content grows.
        rootView.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rootView.addView(bottomBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * No work here or in onPause; the activity can still forward every lifecycle call.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        contentFrame.removeAllViews();
    }

    public void setContentView(View view) {
        // Clears the frame first, so each call replaces the previous content instead of stacking
        // on it; the new view fills the frame.
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getRootView() {
        return rootView;
    }

    public MMCTopBarView getTopBarView() {
        return topBarView;
    }

    public MMCBottomBarView getBottomBarView() {
        return bottomBarView;
    }

    public void setTopBarVisible(boolean visible) {
        topBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomBarVisible(boolean visible) {
        bottomBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBarsVisible(boolean visible) {
        setTopBarVisible(visible);
        // setBarsVisible(true) also shows the bottom bar that starts hidden.
        setBottomBarVisible(visible);
    }

    /**
     * A disabled title bar is hidden and leaves the title to the platform (setTitle returns false).
     */
    public void setTitleBarEnabled(boolean enabled) {
        titleBarEnabled = enabled;
        // The bar is hidden or shown at once, and while disabled setTitle returns false, leaving
        // the caller to set the platform title.
        setTopBarVisible(enabled);
    }

    /**
     * @return true when the top bar took the title
     */
    public boolean setTitle(CharSequence title) {
        // The null check covers calls before onCreate; a false return tells the caller the title
        // was not put in the bar.
        if (topBarView == null || !titleBarEnabled) {
            return false;
        }
        topBarView.getTopTextView().setText(title);
        return true;
    }

    /**
     * Same rules as the CharSequence version, with the text taken from a string resource.
     */
    public boolean setTitle(int titleId) {
        if (topBarView == null || !titleBarEnabled) {
            return false;
        }
        topBarView.getTopTextView().setText(titleId);
        return true;
    }
}
