/*
 * Plays a one-shot entrance effect that grows a view from nothing while sliding it into place.
 */
package oms.mmc.app.almanac.weather;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class EntranceAnimator {

    public static void playEntranceAnimation(View view, long duration, Animator.AnimatorListener listener) {
        // The view starts 100 px right of and 100 px above its place at zero scale, and ends in
        // place at full size; the listener is added before start.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", 100f, 0f), PropertyValuesHolder.ofFloat("translationY", -100f, 0f), PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1f)).setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

}
