/*
 * Adds a switch between loading, error and content views to a card. bind looks up the fail view,
 * the progress layout and the progress image in the holder, and wires a click on the fail view to
 * onRetry. showLoading, showError and showContent all go through updateState, which toggles those
 * views and the frame animation. The loaded flag starts as the network availability at
 * construction and turns true once content is shown.
 */
package oms.mmc.app.almanac.home.common.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;

import oms.mmc.app.almanac.R;
import oms.mmc.util.AppUtil;

public abstract class LoadingCardHolder extends BaseCardHolder {

    private LinearLayout loadingView;
    private View failView;
    private AnimationDrawable progressAnim;
    private boolean loaded = false;


    public LoadingCardHolder(Context context) {
        super(context);
        // Starts true when the network is up, so isLoaded can report true before showContent has
        // ever run.
        loaded = AppUtil.isNetworkAvailable(context);
    }

    // state: 0 = content, 1 = loading, anything else = error
    private void updateState(int state) {
        // Until bind has found the views, state changes are ignored.
        if (loadingView == null || failView == null) {
            return;
        }
        if (state == 0) {
            failView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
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
            loadingView.clearAnimation();
            failView.clearAnimation();
            failView.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
            loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bind(RecyclerViewHolder recyclerBaseHolder, Object model, int posistion) {
        super.bind(recyclerBaseHolder, model, posistion);
        failView = recyclerBaseHolder.findView(R.id.alc_item_loading_fali_view);
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        loadingView = ((LinearLayout) recyclerBaseHolder.findView(R.id.alc_item_loading_progress_view));
        ImageView progressAnimImg = (ImageView) recyclerBaseHolder.findView(R.id.alc_item_loading_progress_img);
        if (progressAnimImg != null) {
            // The progress image's background is taken as an AnimationDrawable, which updateState
            // starts in the loading state and stops in the error state.
            progressAnim = (AnimationDrawable) progressAnimImg.getBackground();
        }
    }

    public void showContent() {
        updateState(0);
        loaded = true;
    }

    protected void showLoading() {

        updateState(1);
    }

    public void showError() {
        // Any value other than 0 or 1 counts as the error state in updateState.
        updateState(-1);
    }

    public abstract void onRetry();

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    protected boolean isLoaded() {
        return loaded;
    }
}
