/*
 * Base for bottom-anchored popups that fill the screen: a root view acts as the backdrop and a
 * subclass-supplied content view sits inside it. The constructor builds the root, asks the
 * subclass for the content, attaches it, loads the in and out animations, and wraps the root in a
 * focusable full-screen PopupWindow. Each show runs initViews on the content before displaying it,
 * so subclasses bind their views at show time, not at construction. Tapping the backdrop dismisses
 * with animation and then calls the onDismissed hook.
 */
package oms.mmc.app.almanac.ui.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import oms.mmc.app.almanac.R;
import oms.mmc.util.Logger;

public abstract class BasePopup {
    private Context context;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private View contentView;
    private ViewGroup rootView;
    private Animation inAnimation;
    private Animation outAnimation;

    public BasePopup(Context activityContext) {
        context = activityContext;
        inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // createRootView and createContentView are called from this constructor, before any
        // subclass field initializers or constructor body have run, so overrides must not depend
        // on subclass fields.
        rootView = (ViewGroup) createRootView(activityContext, inflater);
        if (rootView == null) {
            throw new RuntimeException("You must define a RootView.");
        }

        contentView = createContentView(activityContext, rootView, inflater);
        // The listener sits on the root, which covers the whole window, so taps on the backdrop
        // around the content close the popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimated();
                onDismissed();
            }
        });

        if (contentView != null) {
            addContentView(rootView, contentView);
        } else {
            Logger.warn("no conentview found");
        }

        inAnimation = AnimationUtils.loadAnimation(activityContext, R.anim.oms_mmc_popup_in);
        outAnimation = AnimationUtils.loadAnimation(activityContext, R.anim.oms_mmc_popup_out);

        // The trailing true makes the window focusable; a fully transparent color drawable is set
        // as its background, and ADJUST_RESIZE shrinks the window when the soft keyboard opens.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected View createRootView(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.alc_base_popwindow, null);
    }

    protected abstract View createContentView(Context context, View rootView, LayoutInflater inflater);

    public void showAtLocation(View parent, int offset, boolean animated) {
        // initViews runs on every show, before the window appears, so views are rebound each time
        // with the subclass's current settings.
        initViews(context, contentView);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        if (animated) {
            contentView.startAnimation(inAnimation);
        }
    }

    public void showWithAnimation(View parent, boolean animation) {
        showAtLocation(parent, 0, animation);
    }

    protected void addContentView(ViewGroup rootView, View contentView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content fills the root and is pinned to the bottom centre; subclasses may override
        // this to change its size or margins.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        rootView.addView(contentView, params);
    }


    public void dismiss(boolean animated) {
        // The window is dismissed at once; the out animation is then started on the content view.
        popupWindow.dismiss();
        if (animated) {
            contentView.startAnimation(outAnimation);
        }
    }

    protected void onDismissed() {

    }


    protected abstract void initViews(Context context, View contentView);

    public void showAtOffset(View parent, final int offset) {
        showAtLocation(parent, offset, true);
    }


    protected Context getContext() {
        return context;
    }

    protected int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources rs = context.getResources();
            // The platform's navigation bar dimension is looked up by name, using the portrait or
            // landscape variant for the current orientation; below API 21, or if the name is not
            // found, the height stays 0.
            int id = rs.getIdentifier(rs.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = rs.getDimensionPixelSize(id);
            }
        }
        return navigationBarHeight;
    }


    public void dismissAnimated() {
        dismiss(true);
    }
}
