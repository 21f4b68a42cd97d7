/*
 * Shows three hot-news headlines as a card, loaded first from the cached string under typeKey and
 * then refreshed from the network. bindView and the success callback in loadNews both pass the raw
 * string to parseNews, which refills newsList, and then call renderNews to add one row per item to
 * container. Rows are cached by position in itemViews and detached from any previous parent before
 * being added again. The inherited hasData flag serves as an in-flight marker here: it is set when
 * a request starts and cleared by either callback or by onRetry.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.HotNews;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.IdGenerator;

public class HotNewsCard extends BaseCardView implements View.OnClickListener {

    private static String logTag = "[CardView] 热门资讯:";
    /**
     * Assigned in createView; renderNews adds rows to it, so createView must run before any
     * render.
     */
    private LinearLayout container;
    private View rootView;
    private SparseArray<View> itemViews = new SparseArray<>();
    private List<HotNews> newsList = new ArrayList<>();
    private String typeKey;

    public HotNewsCard(Context context) {
        super(context);
        typeKey = cacheKey(Card.CType.HOTNEWS);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int cardType, AlmanacData data) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.alc_card_hot_news, null);
        // Unlike inflation, the listener and container lookup repeat on every call.
        rootView.findViewById(R.id.alc_home_hl_more_btn).setOnClickListener(this);
        container = (LinearLayout) rootView.findViewById(R.id.alc_news_rootview);
        // Re-renders held items so a recreated card shows them without waiting for the network.
        if (newsList.size() > 0)
            renderNews();
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int cardType, AlmanacData data) {
        // Passes the cached root held by this card rather than the view given as a parameter.
        super.bindView(this.rootView, savedInstanceState, cardType, data);
        if (newsList.size() == 0) {
            String cache = getValue(typeKey);
            if (!TextUtils.isEmpty(cache)) {
                parseNews(cache);
                renderNews();
            } else {
                showEmpty();
            }
            // Requests fresh news even when the cache supplied items, replacing them on success.
            loadNews();
        }
    }

    @Override
    protected String getEventName() {
        return "热门资讯";
    }

    // Picks three random items when more than three are available
    private void parseNews(String s) {
        List<HotNews> list = HotNews.getHotNewsList(s);
        newsList.clear();
        // Each pass picks a random index in what remains of the list and removes that item, so the
        // three chosen are distinct: with 5 items the picks draw from sizes 5, 4 and 3. With three
        // or fewer items newsList stays empty after the clear.
        if (list.size() > 3) {
            for (int i = 0; i < 3; i++) {
                int index = IdGenerator.randomInt(list.size());
                newsList.add(list.get(index));
                list.remove(index);
            }
        }
    }


    public void renderNews() {
        // An empty list shows the error state instead of rows.
        if (newsList.size() == 0) {
            showError();
            return;
        }
        // Reads exactly indexes 0 to 2, so it expects parseNews to have put three items in
        // newsList.
        for (int i = 0; i < 3; i++) {
            final HotNews news = newsList.get(i);
            View inflate = itemViews.get(i);
            if (inflate == null) {
                inflate = View.inflate(getContext(), R.layout.alc_card_list_item, null);
                itemViews.put(i, inflate);
            }
            ViewGroup parent = (ViewGroup) inflate.getParent();
            if (parent != null)
                parent.removeView(inflate);
            // The first row has no top divider.
            if (i == 0)
                inflate.findViewById(R.id.alc_card_top_line).setVisibility(View.GONE);
            TextView contentView = (TextView) inflate.findViewById(R.id.alc_card_content_tv);
            contentView.setText(news.titile);
            // The listener and tag go on the text view, not the row; onClick reads the HotNews
            // back from the tag.
            contentView.setOnClickListener(this);
            contentView.setTag(news);
            container.addView(inflate);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        itemViews.clear();
    }

    @Override
    public void onRetry() {
        // Clearing the marker lets the retry start a request even if an earlier one is still
        // marked as pending.
        hasData = false;
        loadNews();
    }

    public void loadNews() {
        // Offline with no items gives the error state; otherwise a request starts only if none is
        // marked pending.
        if (!hasNetwork() && newsList.isEmpty()) {
            showError();
        } else if (!hasData) {
            hasData = true;
            ApiClient.requestTopLaohuangli(getContext(), new RequestCallback(getContext()) {
                @Override
                public void onError(HttpError error) {
                    super.onError(error);
                    // The error state is shown even when headlines are already displayed.
                    showError();
                    hasData = false;
                }

                @Override
                public void onSuccess(String s) {
                    // The string is parsed and rendered before being saved, and the marker is
                    // cleared last.
                    parseNews(s);
                    hideLoading();
                    renderNews();
                    save(typeKey, s);
                    hasData = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The same event is logged for the more button and for headline clicks.
        EventLogger.logHotNewsCard(getContext());
        if (v.getId() == R.id.alc_home_hl_more_btn) {
            String title = getString(R.string.alc_card_title_hotnews);
            // The more page URL is the configured base URL with a fixed path and query.
            AlcWebBrowserActivity.openWithExtra(getContext(), AlmanacConfig.getBaseUrl() + "/web/hotnews/?qid=laohuangli", title);
        } else {
            HotNews news = (HotNews) v.getTag();
            if (news != null) {
                AlcWebBrowserActivity.openWithExtra(getContext(), news.url, news.titile);
            }
        }
    }
}
