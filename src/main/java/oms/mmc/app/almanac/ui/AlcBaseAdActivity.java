package oms.mmc.app.almanac.ui;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.PackageUtils;

/**
 * Base of the date and tool screens: the title, the share menu item (alc_menu_share goes to
 * onShareItemSelected), a refresh indicator over the content, and events with labels. This build
 * carries no ad SDK, so the title ad stays off.
 */
public class AlcBaseAdActivity extends AlcBaseActivity {
    private boolean showTitleAd = false;
    private ProgressBar refreshView;

    public void setShowTitleAd(boolean show) {
        showTitleAd = show;
    }

    public void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    public void setupTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Whether the screen shows its action bar.
     */
    public void requestToolbar(boolean show) {
        setTopBarVisible(show);
    }

    /**
     * Shows or hides a progress indicator over the middle of the content.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshView == null) {
            if (!refreshing) {
                return;
            }
            refreshView = new ProgressBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addContentView(refreshView, params);
        }
        refreshView.setVisibility(refreshing ? ProgressBar.VISIBLE : ProgressBar.GONE);
    }

    /**
     * The almanac (huangli) screen.
     */
    public boolean isAlmanacPage() {
        return "oms.mmc.app.almanac.ui.date.huangli.HuangliActivity".equals(getClass().getName());
    }

    /**
     * Builds sold through a market (the Google Play build) take their updates from the market.
     */
    public boolean isMarketChannel() {
        return PackageUtils.isGmPackage(this);
    }

    public void trackEvent(Object eventId, String label) {
        MobclickAgent.onEvent(this, String.valueOf(eventId), label);
    }

    public void trackEvent(String eventId, HashMap<String, String> values) {
        MobclickAgent.onEvent(this, eventId, values);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.alc_menu_share) {
            onShareItemSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The share item was picked; screens that share something override this and call super,
     * which records the share.
     */
    protected void onShareItemSelected(MenuItem item) {
        trackEvent("share", getClass().getSimpleName());
    }

    /**
     * The right button of the screens written for the top-bar base; this base's bar is the action
     * bar, whose items come from the screen's menu.
     */
    protected void onRightButtonReady(Button button) {
    }
}
