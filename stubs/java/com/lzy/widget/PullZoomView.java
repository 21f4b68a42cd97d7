// Stands in for jeasonlzy's com.lzy.widget.PullZoomView (published on jcenter only, served by no
// registry): a ScrollView whose header view (the child tagged "header", if any) is pulled larger when
// the view is dragged down at its top and springs back on release; it reports scrolling to its
// OnScrollListener (header scroll while the header shows, content scroll after).
package com.lzy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullZoomView extends ScrollView {
    private boolean isParallax = true;
    private boolean isZoomEnable = true;
    private float sensitive = 1.5f;
    private int zoomTime = 500;
    private OnScrollListener scrollListener;

    private View headerView;
    private int headerHeight;
    private float downY = -1;
    private boolean zooming;

    public PullZoomView(Context context) {
        this(context, null);
    }

    public PullZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsParallax(boolean isParallax) {
        this.isParallax = isParallax;
    }

    public void setIsZoomEnable(boolean isZoomEnable) {
        this.isZoomEnable = isZoomEnable;
    }

    public void setSensitive(float sensitive) {
        this.sensitive = sensitive;
    }

    public void setZoomTime(int zoomTime) {
        this.zoomTime = zoomTime;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** True when the content is scrolled to its end (or there is nothing to scroll). */
    public boolean isScrolledToEnd() {
        View child = getChildAt(0);
        return child == null || getScrollY() + getHeight() >= child.getMeasuredHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This stub looks up only a child tagged "header" and tolerates its absence, while the
        // library also finds children tagged "zoom" and "content" and stretches the zoom view
        // rather than the header.
        headerView = findViewWithTag("header");
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        scrollListener.onScroll(l, t, oldl, oldt);
        int maxY = headerView != null ? headerView.getHeight() : 0;
        if (t < maxY) {
            scrollListener.onHeaderScroll(t, maxY);
            if (isParallax) {
                headerView.setTranslationY(t / 2f);
            }
        } else {
            scrollListener.onContentScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isZoomEnable && headerView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0) {
                        downY = ev.getY();
                    }
                    float pulled = (ev.getY() - downY) / sensitive;
                    if (getScrollY() == 0 && pulled > 0) {
                        if (!zooming) {
                            zooming = true;
                            headerHeight = headerView.getHeight();
                        }
                        setHeaderHeight((int) (headerHeight + pulled));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    if (zooming) {
                        zooming = false;
                        springBack();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    private void springBack() {
        ValueAnimator animator = ValueAnimator.ofInt(headerView.getHeight(), headerHeight);
        animator.setDuration(zoomTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Scrolling callbacks; override the ones wanted. */
    public abstract static class OnScrollListener {
        public void onScroll(int l, int t, int oldl, int oldt) {
        }

        public void onHeaderScroll(int currentY, int maxY) {
        }

        public void onContentScroll(int l, int t, int oldl, int oldt) {
        }
    }
}
