/*
 * Base for calendar cards whose content area switches between loading, empty-message, error and
 * content states through a StateController. Until bindView has run, the four state helpers do
 * nothing, so subclasses call super.bindView before using them.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.home.common.holder.StateController;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.util.AppUtil;

public abstract class BaseCardView extends BaseCard implements StateController.RetryListener {
    public boolean hasData;

    private StateController presenter;

    public BaseCardView(Context context) {
        super(context);
    }

    @Override
    public void bindView(View contentView, Bundle data, int position, AlmanacData almanacData) {
        // Built once from the first contentView and reused after that; the card itself handles the
        // controller's retry requests through onRetry.
        if (presenter == null) {
            presenter = new StateController(contentView);
            presenter.setRetryListener(this);
        }
    }

    public void showMessage(String message) {
        if (presenter != null) {
            presenter.showEmpty(message);
        }
    }

    public boolean hasNetwork() {
        return AppUtil.isNetworkConnected(getContext());
    }

    public void hideLoading() {
        if (presenter != null) {
            presenter.showContent();
        }
    }

    /**
     * Puts the controller into its loading state; empty text goes through showMessage instead.
     */
    public void showEmpty() {
        if (presenter != null) {
            presenter.showLoading();
        }
    }

    public void showError() {
        if (presenter != null) {
            presenter.showError();
        }
    }
}
