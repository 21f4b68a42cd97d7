/*
 * Drives the loading, error, empty-tip and content views of a card layout without being a holder
 * itself. The constructor finds the views in the given layout and wires the fail view so that a
 * click calls the retry listener and then shows loading. It then starts in the content state.
 * setState first hides the empty tip, then shows nothing, the progress layout with a running
 * animation, or the fail view with the animation stopped. showEmpty builds on the content state.
 */
package oms.mmc.app.almanac.home.common.holder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import oms.mmc.app.almanac.R;

public class StateController {
    private View failView;
    private TextView emptyTip;
    private LinearLayout progressLayout;
    private AnimationDrawable progressAnim;
    /**
     * Holds the last value passed to setState, even when the views are missing and nothing changes
     * on screen.
     */
    private int state = -1;
    private RetryListener retryListener;

    public StateController(View contentView) {
        if (failView == null) {
            failView = contentView.findViewById(R.id.alc_item_loading_fali_view);
            if (failView == null) {
                // With no fail view in the layout, the other views stay unset, so every later
                // setState only records the state.
                return;
            }
            failView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a click on the fail view does nothing, not even
                    // switching to loading.
                    if (retryListener != null) {
                        retryListener.onRetry();
                        showLoading();
                    }
                }
            });
        }
        if (progressLayout == null) {
            progressLayout = ((LinearLayout) contentView.findViewById(R.id.alc_item_loading_progress_view));
        }

        ImageView animationImg;
        if (progressAnim == null) {
            animationImg = (ImageView) contentView.findViewById(R.id.alc_item_loading_progress_img);
            progressAnim = (AnimationDrawable) animationImg.getBackground();
        }

        if (emptyTip == null) {
            emptyTip = (TextView) contentView.findViewById(R.id.alc_home_hl_item_emty_tip);
        }

        showContent();
    }

    public void showContent() {
        setState(0);
    }

    // state: 0 = content, 1 = loading, anything else = error
    public void setState(int state) {
        this.state = state;
        if (progressLayout == null || failView == null || emptyTip == null) {
            return;
        }
        emptyTip.setVisibility(View.GONE);
        if (state == 0) {
            failView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        } else {
            if (state == 1) {
                if (progressAnim != null && !progressAnim.isRunning()) {
                    progressAnim.start();
                }
            } else {
                if (progressAnim != null && progressAnim.isRunning()) {
                    progressAnim.stop();
                }
            }
            failView.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
            progressLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
    }

    public void showEmpty(String msg) {
        if (emptyTip != null) {
            // showContent hides the tip, so it must run before the tip is made visible again.
            showContent();
            emptyTip.setVisibility(View.VISIBLE);
            emptyTip.setText(msg);
        }
    }

    public void setRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    public void showLoading() {
        setState(1);
    }

    public void showError() {
        setState(-1);
    }

    public static interface RetryListener {
        void onRetry();
    }
}
