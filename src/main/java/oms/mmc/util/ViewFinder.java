/*
 * Thin wrappers over findViewById for an Activity or a parent View. The listener variants attach
 * an OnClickListener before returning the view, and the many alias names all route to find or
 * findClickableView.
 */
package oms.mmc.util;

import android.app.Activity;
import android.view.View;

/**
 * findViewById 的简写，带点击监听的版本同时设置监听。
 */
public class ViewFinder {

    public static View find(Activity activity, int id) {
        // Returns null when no view has that id, as findViewById does.
        return activity.findViewById(id);
    }

    public static View find(View parent, int id) {
        return parent.findViewById(id);
    }

    public static View find(Activity activity, int id, View.OnClickListener listener) {
        View view = activity.findViewById(id);
        // The listener is attached at once, so the id must exist in the Activity's current content
        // view.
        view.setOnClickListener(listener);
        return view;
    }

    public static View findView(Activity activity, int id) {
        return find(activity, id);
    }

    public static View findView(View parent, int id) {
        return find(parent, id);
    }

    public static View findChildView(View parent, int id) {
        return find(parent, id);
    }

    public static View findViewAndListen(Activity activity, int id, View.OnClickListener listener) {
        return find(activity, id, listener);
    }

    public static View findClickableView(View parent, int id, View.OnClickListener listener) {
        // Searches parent's subtree, including parent itself, as View.findViewById does.
        View view = parent.findViewById(id);
        view.setOnClickListener(listener);
        return view;
    }

    public static View findWithClickListener(View parent, int id, View.OnClickListener listener) {
        return findClickableView(parent, id, listener);
    }

    public static void bindClick(View parent, int id, View.OnClickListener listener) {
        // Same as findClickableView, except that the found view is not returned.
        findClickableView(parent, id, listener);
    }
}
