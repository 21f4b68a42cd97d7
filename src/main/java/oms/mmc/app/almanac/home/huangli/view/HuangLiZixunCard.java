/*
 * Shows up to three news headlines in a loading card, backed by a cached copy of the server
 * response. The first bind looks up the container, the "more" button and three text views. Each
 * bind then checks the cache: an entry newer than three hours is rendered directly. Otherwise the
 * card either shows its error state or fetches from the network, depending on isLoaded(). A
 * successful fetch saves the raw response, renders it and shows the content; a failure shows the
 * error state, and onRetry fetches again. Taps on a headline or on "more" open the in-app web
 * browser.
 */
package oms.mmc.app.almanac.home.huangli.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.almanac.db.dingyue.entity.DyCache;
import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;
import com.velviria.util.StringResources;

import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.common.holder.LoadingCardHolder;
import oms.mmc.app.almanac.home.common.model.CardItem;
import oms.mmc.app.almanac.home.huangli.HuangLiItemFactory;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

/**
 * 黄历页面民俗讯问默认显示三条
 */

public class HuangLiZixunCard extends LoadingCardHolder implements View.OnClickListener {
    private LinearLayout contentView;
    private DyCache cacheEntry;
    /**
     * Three fixed slots, filled in bind from the ids alc_dc_mingsu_text_0 to alc_dc_mingsu_text_2.
     */
    private TextView[] textViews = new TextView[3];
    /**
     * bind does nothing while this is true; onFinish and onRetry both reset it to false.
     */
    private boolean loaded2;
    /**
     * Computed once, at construction, from the ITEM_ZIXUN key name through the inherited cacheKey
     * helper.
     */
    private String cacheKey = cacheKey(HuangLiItemFactory.HuangLiItemKey.ITEM_ZIXUN.name());

    public HuangLiZixunCard(Context ctx) {
        super(ctx);
    }

    @Override
    public void bind(RecyclerViewHolder cardViewHolder, Object model, int position) {
        super.bind(cardViewHolder, model, position);
        if (!loaded2) {
            // The null check limits the container lookup and the "more" button listener to the
            // first bind.
            if (contentView == null) {
                contentView = (LinearLayout) cardViewHolder.getView(R.id.alc_mingsu_contentview);
                cardViewHolder.getView(R.id.alc_home_hl_more_btn).setOnClickListener(this);
            }
            for (int i = 0; i < textViews.length; i++) {
                // The null check looks up and wires each text view only once for the holder.
                if (textViews[i] == null) {
                    TextView textView = (TextView) cardViewHolder.getView(getTextViewId("alc_dc_mingsu_text_", i));
                    textView.setOnClickListener(this);
                    textViews[i] = textView;
                }
            }

            cacheEntry = queryEntry(cacheKey);
            // The cache is fresh when it holds non-empty data saved less than 3 * 3600 * 1000 =
            // 10,800,000 ms ago. For example, data saved two hours ago is shown, and data saved
            // four hours ago falls through to the else branch.
            if (cacheEntry != null && !TextUtils.isEmpty(cacheEntry.getData()) && System.currentTimeMillis() - cacheEntry.getUpTime() < 3 * 3600 * 1000) {
                Logger.info("[card] mingsuZixun red cache ok!");
                showList(cacheEntry.getData());
            } else {
                // With no fresh cache, isLoaded() decides the path: false shows the error state,
                // true starts a request.
                if (!isLoaded()) {
                    showError();
                } else {
                    loadFromNetwork();
                }
            }
        }
    }

    public void showList(String data) {
        // The container becomes visible before parsing, so an empty or unparseable list leaves
        // whatever text the views already had.
        contentView.setVisibility(View.VISIBLE);
        List<oms.mmc.app.almanac.home.common.model.CardItem> items = CardItem.parseList(data);
        // A null or empty list returns without touching any text view.
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < textViews.length; i++) {
            TextView textView = textViews[i];
            if (textView != null && i < items.size()) {
                // Each view takes the item at its own position; views past the end of the list
                // are left as they are.
                textView.setText(items.get(i).getTitle());
                // The tag carries the item so onClick can recover its url and title.
                textView.setTag(items.get(i));
            }
        }
    }

    private int getTextViewId(String s, int index) {
        // The id name is built by appending the index, for example "alc_dc_mingsu_text_" + 1 gives
        // "alc_dc_mingsu_text_1"; getIdentifier returns 0 when no such id exists.
        return StringResources.getResources().getIdentifier(s + index, "id", getContext().getPackageName());
    }

    private void loadFromNetwork() {
        showLoading();
        // Hides the list while the request is in flight; showList makes it visible again.
        contentView.setVisibility(View.GONE);

        ApiClient.requestNews(getContext(), new RequestCallback(getContext()) {
            @Override
            public void onFinish() {
                super.onFinish();
                loaded2 = false;
            }

            @Override
            public void onError(HttpError apiException) {
                super.onError(apiException);
                showError();
            }

            @Override
            public void onSuccess(String data) {
                Logger.info("[card] mingsuZixun save cache ok!");
                // Saving before rendering lets any bind within the next three hours use the cache
                // instead of the network.
                save(cacheKey, data);
                showList(data);
                showContent();
            }
        });
    }

    @Override
    public void onRetry() {
        // Clears the flag before requesting so the next bind is not skipped.
        loaded2 = false;
        loadFromNetwork();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.alc_home_hl_more_btn) {
            String title = StringResources.getString(R.string.alc_dc_title_mingsuask);
            AlcWebBrowserActivity.openWithExtra(getContext(), AlmanacConfig.getBaseUrl() + "/web/zixun?channel=android_app", title);
            EventLogger.logMoreNews(getContext());
        } else {
            // Any view other than the "more" button is treated as a headline text view; its tag
            // stays null until showList fills it, so a tap on an unfilled view does nothing.
            CardItem item = (CardItem) view.getTag();
            if (item != null) {
                AlcWebBrowserActivity.openWithExtra(getContext(), item.getUrl(), item.getTitle());
                EventLogger.logDiscoverTab(getContext(), "民俗资讯");
            }
        }
    }
}
