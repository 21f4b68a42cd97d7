/*
 * Shows one joke at a time from a queue held in jokes, fetched page by page from the server and
 * copied to the cache under typeKey. currentPage is restored from preferences in the constructor,
 * incremented before every request, and written back in onDestroy and before opening the more
 * screen, so paging carries on across sessions. showNextJoke takes jokes from the front of the
 * queue and starts a new page load when fewer than three remain. The loading flag blocks
 * overlapping requests, and each non-empty response replaces the queue and saves the raw text to
 * the cache.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.share.SocialShare;
import com.velviria.util.StringResources;
import com.velviria.core.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.calendar.bean.NewsParser;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

public class JokeCard extends BaseCardView implements View.OnClickListener {
    private View rootView;
    private TextView contentView;
    private View bottomView;
    private View contentLayout;
    private TextView nextView;
    /**
     * Page counter restored from preferences; the first request of a session asks for the stored
     * value plus one.
     */
    private int currentPage = 0;
    /**
     * Number of items asked for in each page request.
     */
    private int pageSize = 10;
    private ArrayList<NewsParser.NewsItem> jokes = new ArrayList<>();
    private boolean loading;
    private String typeKey;

    public JokeCard(Context context) {
        super(context);
        currentPage = AlmanacPrefs.getJokePage(context);
        typeKey = cacheKey(Card.CType.JOKE);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int cardType, AlmanacData data) {
        // View lookups, the share icon tint and all listeners are set once; later calls return the
        // cached root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_card_joke, null);
            contentView = (TextView) rootView.findViewById(R.id.alc_card_joke_content);
            bottomView = rootView.findViewById(R.id.alc_card_joke_bottom_view);
            contentLayout = rootView.findViewById(R.id.alc_card_joke_content_view);
            nextView = (TextView) rootView.findViewById(R.id.alc_card_joke_next_tv);
            nextView.setOnClickListener(this);
            rootView.findViewById(R.id.alc_card_joke_share_ll).setOnClickListener(this);
            ((ImageView) rootView.findViewById(R.id.alc_card_joke_share_img)).setColorFilter(StringResources.getColor(R.color.alc_hl_color_red_first));
            rootView.findViewById(R.id.alc_home_hl_more_btn).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int cardType, AlmanacData data) {
        super.bindView(rootView, savedInstanceState, cardType, data);
        if (jokes.isEmpty()) {
            String json = getValue(typeKey);
            // Only null is checked here, so any non-null cached string goes straight to the
            // parser.
            if (json != null) {
                List<NewsParser.NewsItem> jokes = NewsParser.parseNews(json);
                this.jokes.addAll(jokes);
                showJokeViews();
                // With fewer than three cached jokes this starts a request and sets loading, so
                // the loadJokes call below then skips.
                showNextJoke();
            } else {
                showEmpty();
            }
            loadJokes();
        }
    }

    @Override
    protected String getEventName() {
        return "笑林广记";
    }

    public void loadJokes() {
        if (!hasNetwork() && jokes.isEmpty()) {
            showError();
        } else if (!loading) {
            loading = true;
            // The increment is kept even if the request fails, so the next attempt asks for the
            // following page: stored page 4 requests page 5, then page 6.
            currentPage = currentPage + 1;
            ApiClient.requestDefaultPage(getContext(), currentPage, pageSize, new RequestCallback(getContext()) {
                @Override
                public void onError(HttpError error) {
                    super.onError(error);
                    loading = false;
                    // When jokes are still queued, an error leaves them on screen.
                    if (jokes.isEmpty()) {
                        hideJokeViews();
                        showError();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    // An empty response leaves the queue and cache as they were but still clears
                    // loading.
                    if (!TextUtils.isEmpty(t)) {
                        Logger.log("[joke] data:" + t);
                        List<NewsParser.NewsItem> newItems = NewsParser.parseNews(t);
                        // The queue is replaced, not appended to, so unread jokes from the
                        // previous page are dropped.
                        jokes.clear();
                        jokes.addAll(newItems);
                        hideLoading();
                        showJokeViews();
                        showNextJoke();
                        save(typeKey, t);
                    }
                    loading = false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stores the page reached so the next session continues from it.
        AlmanacPrefs.setJokePage(getContext(), currentPage);
    }

    @Override
    public void onRetry() {
        loadJokes();
    }

    // Loads the next page when fewer than three jokes remain, otherwise shows the next one
    public void showNextJoke() {
        int size = jokes.size();
        // Example: with 2 jokes left and no request running, the tap loads a page instead of
        // showing one; on success the queue is replaced and the first new joke is shown. With 2
        // left while a request runs, item 0 is shown and removed.
        if (size < 3 && !loading) {
            loadJokes();
        } else if (size != 0) {
            NewsParser.NewsItem toShow = jokes.get(0);
            contentView.setText(toShow.getContent());
            jokes.remove(0);
        }
    }

    public void showJokeViews() {
        contentLayout.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }

    public void hideJokeViews() {
        // Shows the error state first, then hides the joke content and bottom bar.
        showError();
        contentLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alc_card_joke_next_tv:
                EventLogger.logJokeCard(getContext(), "下一个笑话");
                showNextJoke();
                break;
            case R.id.alc_card_joke_share_ll:
                EventLogger.logJokeCard(getContext(), "笑话分享");
                // Shares the joke currently on screen, trimmed, with the event name as the title.
                SocialShare.share(getContext(), getEventName(), contentView.getText().toString().trim());
                break;
            case R.id.alc_home_hl_more_btn:
                // The page counter is stored before the more screen is launched.
                AlmanacPrefs.setJokePage(getContext(), currentPage);
                ActivityLauncher.openJokeMore(getContext());
                EventLogger.logCardClick(getContext(), getEventName() + "_更多");
                break;
        }
    }
}
