/*
 * Container that moves its single content child down to uncover a head text when pulled at the
 * top, or up to uncover a foot text when pulled at the end. A release past the threshold is
 * reported to an OnPullListener. dispatchTouchEvent turns finger movement into the offsets
 * pullDownY and pullUpY and a state, changeState sets the texts for that state, and onLayout
 * places head, content and foot from the offsets. After onRefresh or onLoadMore the offset is held
 * until refreshFinish or loadMoreFinish resets it.
 */
package com.velviria.framework.recyclerview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds one scrolling child (a PullableRecyclerView). Pulled down at the child's top past the
 * head's height and let go, it shows "正在刷新" and calls onRefresh; pulled up at the child's end,
 * it calls onLoadMore. The head or foot stays out until refreshFinish / loadMoreFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** Finger travel per pixel of pull. */
    private static final float RESISTANCE = 2f;

    /**
     * INIT means idle or pulled short of the threshold, the RELEASE_ states mean pulled past it,
     * and while REFRESHING or LOADING moves are ignored.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;

    private final TextView headView;
    private final TextView loadmoreView;
    /**
     * Pull threshold in pixels and also the height of the head and foot, so a full pull uncovers
     * exactly one of them.
     */
    private final int pullDistance;

    private OnPullListener onPullListener;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;
    private String pullUpInitText = "上拉加载更多";

    private int state = INIT;
    /**
     * Head offset, never negative; pullUpY is never positive. The move logic starts one only while
     * the other is 0, so at most one is non-zero.
     */
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    /**
     * Set by the first move that changes an offset and kept until the finger lifts, so the rest of
     * that gesture never reaches the content, even once the offset is back to 0.
     */
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 density-independent pixels; e.g. at density 2 this is 120 px, which needs 240 px of
        // finger travel at RESISTANCE 2.
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        headView = makeStateView(context, "下拉刷新");
        loadmoreView = makeStateView(context, pullUpInitText);
        // Added in the constructor, so they come before any child inflated from XML;
        // getContentView skips them to find the content.
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, pullDistance));
        addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, pullDistance));
    }

    private static TextView makeStateView(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void setDefaultLoadmoreViewBgColor(int color) {
        loadmoreView.setBackgroundColor(color);
    }

    public void setPullUpStringStateInit(String text) {
        pullUpInitText = text;
        // Outside INIT the foot may be showing another state's text, so the new text waits for the
        // next changeState(INIT).
        if (state == INIT) {
            loadmoreView.setText(text);
        }
    }

    /**
     * Ends a refresh (result 0 success, else failure); the head goes back up at once.
     */
    public void refreshFinish(int result) {
        // Zeroing the offset and laying out again puts the head back above the top at once, with
        // no animation.
        pullDownY = 0;
        changeState(INIT);
        requestLayout();
    }

    /**
     * Ends a load (result 0 success, else failure); the foot goes back down at once.
     */
    public void loadMoreFinish(int result) {
        pullUpY = 0;
        changeState(INIT);
        requestLayout();
    }

    /**
     * INIT resets both texts because it ends pulls in either direction; the other states touch
     * only the view they belong to.
     */
    private void changeState(int newState) {
        state = newState;
        switch (state) {
            case INIT:
                headView.setText("下拉刷新");
                loadmoreView.setText(pullUpInitText);
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadmoreView.setText("释放立即加载");
                break;
            case LOADING:
                loadmoreView.setText("正在加载...");
                break;
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != loadmoreView) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullDown(View content) {
        if (content instanceof PullableRecyclerView) {
            return ((PullableRecyclerView) content).canPullDown();
        }
        // Direction -1 asks whether the view can still scroll towards its top, so a pull down
        // starts only at the top.
        return !content.canScrollVertically(-1);
    }

    private boolean canPullUp(View content) {
        if (content instanceof PullableRecyclerView) {
            return ((PullableRecyclerView) content).canPullUp();
        }
        return !content.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Divided by RESISTANCE, so the content follows half the finger's travel. lastY is
                // updated even when the move is ignored, so a later pull starts from the current
                // finger position.
                float dy = (ev.getY() - lastY) / RESISTANCE;
                lastY = ev.getY();
                if (content == null || state == REFRESHING || state == LOADING) {
                    break;
                }
                // An ongoing pull keeps its direction. A new pull down needs no pull up in
                // progress, a downward move, the option enabled and the content at its top.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullDownEnable && canPullDown(content))) {
                    // Clamped at 0, so moving back past the start ends the pull instead of turning
                    // it into a pull up; e.g. pullDownY 10 and dy -15 give 0.
                    pullDownY = Math.max(0, pullDownY + dy);
                    pulling = true;
                    changeState(pullDownY >= pullDistance ? RELEASE_TO_REFRESH : INIT);
                    requestLayout();
                } else if (pullUpY < 0 || (dy < 0 && pullUpEnable && canPullUp(content))) {
                    // Clamped at 0 from the other side in the same way; -pullUpY is the uncovered
                    // height of the foot.
                    pullUpY = Math.min(0, pullUpY + dy);
                    pulling = true;
                    changeState(-pullUpY >= pullDistance ? RELEASE_TO_LOAD : INIT);
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past the threshold snaps the offset to exactly pullDistance and holds
                // it until the matching finish call; ACTION_CANCEL is handled the same way as a
                // lift.
                if (state == RELEASE_TO_REFRESH) {
                    pullDownY = pullDistance;
                    changeState(REFRESHING);
                    if (onPullListener != null) {
                        onPullListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    pullUpY = -pullDistance;
                    changeState(LOADING);
                    if (onPullListener != null) {
                        onPullListener.onLoadMore(this);
                    }
                } else if (state == INIT) {
                    pullDownY = 0;
                    pullUpY = 0;
                }
                requestLayout();
                break;
        }
        if (pulling) {
            // the child does not see a pull as a scroll or a click
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                pulling = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContentView();
        int width = r - l;
        // Only one term is non-zero; e.g. pullDownY 120 puts the head at 0..120 and the content
        // from 120, while pullUpY -120 lifts the content and shows the foot below it. At rest the
        // head sits just above the top and the foot just below the content.
        int offset = (int) (pullDownY + pullUpY);
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        if (content != null) {
            content.layout(0, offset, width, offset + content.getMeasuredHeight());
        }
        int bottom = offset + (content != null ? content.getMeasuredHeight() : 0);
        loadmoreView.layout(0, bottom, width, bottom + loadmoreView.getMeasuredHeight());
    }
}
