/*
 * A popup guide whose layout must hold a ClipView with id alc_guide_clipview. createRootView
 * inflates that layout and keeps its root. initViews then finds the ClipView, hands it the clip
 * items collected by addClipItem, and posts onGuideReady to run after the current pass. On
 * dismissal, onGuideFinished is called.
 */
package oms.mmc.app.almanac.ui.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.popup.BasePopup;
import oms.mmc.app.almanac.view.ClipView;

/**
 * 引导窗<br/>
 * <b>特  殊：</b>引导窗布局中，必须要有{@link ClipView} <br/>
 */
public abstract class GuideWindow extends BasePopup {
    /**
     * Collects view/mode pairs in the order added; addClips receives the list as it stands when
     * initViews runs.
     */
    private List<ClipView.ClipItem> clipItems = new ArrayList<ClipView.ClipItem>();
    private ClipView clipView;
    /** The guide's root (set while BasePopup's constructor builds it), which holds the ClipView. */
    private View guideRoot;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public GuideWindow(Context context) {
        super(context);
    }

    @Override
    protected View createRootView(Context context, LayoutInflater inflater) {
        guideRoot = inflater.inflate(R.layout.alc_base_guidewindow, null);
        return guideRoot;
    }

    protected ClipView getClipView() {
        return clipView;
    }

    /**
     * 当引导窗准备好的时候<br/>
     * <b>注意：：：</b>ClipView的{@link oms.mmc.app.almanac.view.ClipView.ClipItem#view}的Height或Width有可能为<code>0</code>。
     * 请等待，或者直接使用{@link oms.mmc.app.almanac.view.ClipView.ClipItem#view}的LeftMargin，TopMargin
     *
     * @param context 上下文
     * @param rootView 根布局View
     */
    protected abstract void onGuideReady(Context context, View rootView);

    public void addClipItem(View view, int mode) {
        ClipView.ClipItem clipItem = new ClipView.ClipItem();
        clipItem.view = view;
        clipItem.mode = mode;
        clipItems.add(clipItem);
    }

    public void show(View parent, int gravity, boolean hasDark) {
        // Passes the gravity and dark-background flag straight to BasePopup.showAtLocation.
        showAtLocation(parent, gravity, hasDark);
    }

    public void show(View parent, boolean animated) {
        // Uses gravity 0 and passes the boolean as showAtLocation's third argument.
        showAtLocation(parent, 0, animated);
    }

    /**
     * Called when the guide is tapped away.
     */
    protected void onGuideFinished() {
    }

    @Override
    protected void onDismissed() {
        // Every dismissal, however it is triggered, is routed to onGuideFinished.
        onGuideFinished();
    }

    @Override
    protected void initViews(final Context context, View contentView) {
        // Uses the root kept by createRootView instead of the contentView argument to find the
        // ClipView.
        final View view = guideRoot;
        clipView = (ClipView) view.findViewById(R.id.alc_guide_clipview);
        if (clipView == null) {
            // Fails fast with a RuntimeException when the layout has no ClipView under the
            // required id.
            throw new RuntimeException("You must set the ClipView's id is: alc_guide_clipview");
        }
        clipView.addClips(clipItems);
        clipView.post(new Runnable() {
            @Override
            public void run() {
                onGuideReady(context, view);
            }
        });
    }
}
