/*
 * Applies the chosen effect while the pager scrolls, using views the adapter registered by
 * position. onPageScrolled looks up the pages at position and position + 1, but uses each only if
 * it is a View that is currently a child of this pager; any other object gets no effect. Standard
 * leaves pages as ViewPager lays them out.
 */
package oms.mmc.app.almanac.view.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager with a page-turn effect. The adapter hands each page made to setObjectForPosition so
 * the effect can find the two pages of a scroll. Stack: the page underneath waits scaled down and
 * grows while the page on top slides away.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard,
        Stack
    }

    /**
     * Scale of the page underneath at the start of the scroll; it grows linearly to 1.
     */
    private static final float SCALE_MAX = 0.5f;

    private TransitionEffect effect = TransitionEffect.Standard;
    private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    private View findViewFromObject(int position) {
        Object object = objects.get(position);
        if (object instanceof View && ((View) object).getParent() == this) {
            return (View) object;
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (effect == TransitionEffect.Stack) {
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            if (right != null) {
                if (offset > 0) {
                    // For example, offset 0.25 gives 0.5 * 0.25 + 0.5 = 0.625.
                    float scale = (1 - SCALE_MAX) * offset + SCALE_MAX;
                    right.setScaleX(scale);
                    right.setScaleY(scale);
                    // Shifts the right page back by one page width plus the margin and forward by
                    // the scrolled pixels. This keeps it at the same screen spot under the left
                    // page while that page moves away.
                    right.setTranslationX(-getWidth() - getPageMargin() + offsetPixels);
                } else {
                    // At rest, the right page returns to its normal size and place.
                    right.setScaleX(1);
                    right.setScaleY(1);
                    right.setTranslationX(0);
                }
            }
            if (left != null) {
                // Brought to the front so the sliding page covers the one growing underneath.
                left.bringToFront();
            }
        }
        // super runs afterward so the pager's own listeners still get the scroll.
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
