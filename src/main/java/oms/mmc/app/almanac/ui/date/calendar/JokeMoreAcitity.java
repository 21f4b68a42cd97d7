/*
 * Shows an endless list of news items fetched through ApiClient ten at a time. A list, a loading
 * view and an error view take turns being visible. The page counter starts from the value saved in
 * AlmanacPrefs, and loadJokes advances it before each request. The first load runs from onCreate;
 * later loads come from the adapter's scroll listener through refresh(), and a tap on the error
 * view starts another. The adapter's loadingMore flag is the shared gate: the scroll listener sets
 * it before asking for a page and the request callbacks clear it.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.velviria.share.SocialShare;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.listener.Refreshable;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.NewsParser;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

public class JokeMoreAcitity extends AlcBaseActivity implements Refreshable {

    private RecyclerView recyclerView;

    /**
     * Items gathered from every loaded page. The adapter reads this list directly and shows one
     * extra footer row after it.
     */
    private List<NewsParser.NewsItem> jokes = new ArrayList<NewsParser.NewsItem>();
    private View errorView, loadingView;
    private JokeAdapter adapter;
    /**
     * Last page number requested. It is seeded from AlmanacPrefs in onCreate and incremented
     * before every request, so with a stored value of 0 the first request asks for page 1.
     */
    private int currentPage;

    /**
     * The full-screen loading view is shown only while the list is still empty. Once items exist,
     * the adapter's footer row acts as the progress indicator instead.
     */
    private void loadJokes() {
        if (jokes.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
        currentPage++;
        Logger.log("[joke] page:" + currentPage);
        // Requests page currentPage with a page size of 10. The callbacks use adapter, loadingView
        // and errorView, so these must exist before the first call, as onCreate arranges.
        ApiClient.requestDefaultPage(this, currentPage, 10, new RequestCallback(this) {
            @Override
            public void onError(HttpError response) {
                // Clearing loadingMore lets a later scroll try again. The error view replaces the
                // list only when nothing has loaded yet, so a failed later page keeps the existing
                // items on screen.
                super.onError(response);
                adapter.setLoadingMore(false);
                if (jokes.size() == 0) {
                    showError();
                }
            }

            @Override
            public void onSuccess(String result) {
                // An empty response body is treated like an error: the loading gate is cleared,
                // and the error view is shown only if the list is still empty.
                if (!TextUtils.isEmpty(result)) {
                    List<NewsParser.NewsItem> coming = NewsParser.parseNews(result);
                    // A page with no items leaves loadingMore set, so scroll-triggered loading
                    // does not resume after it.
                    if (coming.size() > 0) {
                        // The page is appended to the items already shown, and the whole adapter
                        // is refreshed, which also rebinds the footer at its new last position.
                        showContent();
                        jokes.addAll(coming);
                        adapter.notifyDataSetChanged();
                        adapter.setLoadingMore(false);
                    } else {
                        Toast.makeText(getActivityContext(), R.string.alc_card_status_no_data, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    adapter.setLoadingMore(false);
                    if (jokes.size() == 0) {
                        showError();
                    }
                }
            }
        });
    }

    /**
     * After this call exactly one of the list, the loading view and the error view is visible;
     * showError below is the mirror case.
     */
    public void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void showError() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        loadJokes();
    }


    /**
     * Adapter over jokes plus one trailing footer row. Positions 0 to jokes.size()-1 are items,
     * and position jokes.size() is the loading footer. It also owns the scroll listener that asks
     * the Refreshable listener for the next page.
     */
    public class JokeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_JOKE = 0;
        private final int TYPE_LOADING = 1;
        /**
         * True while a page request started by scrolling is outstanding. It blocks further
         * scroll-triggered requests until a loadJokes callback resets it.
         */
        private boolean loadingMore = false;
        private Refreshable listener;

        public JokeAdapter() {
            // The cast needs the RecyclerView to already have a LinearLayoutManager, which is why
            // onCreate sets the layout manager before constructing the adapter.
            final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // count includes the footer row. Example: with 10 items count is 11, so when
                    // the last visible position reaches 6 the check 11 <= 6 + 5 holds and the next
                    // page is requested.
                    int count = manager.getItemCount();
                    int pos = manager.findLastVisibleItemPosition();
                    if (!loadingMore) {
                        // 距离末尾不足五项时加载下一页
                        if (count <= (pos + 5)) {
                            if (listener != null) {
                                // The flag is set before calling refresh, so further onScrolled
                                // calls during the same scroll do not request another page. With
                                // no listener set, nothing loads and the flag stays clear.
                                loadingMore = true;
                                listener.refresh();
                            }
                        }
                    }
                }
            });
        }

        public void setListener(Refreshable listener) {
            this.listener = listener;
        }

        public void setLoadingMore(boolean loadingMore) {
            this.loadingMore = loadingMore;
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the loading footer, so the adapter reports one row even before any
            // item has loaded.
            return jokes.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // For the footer position (index equal to jokes.size()) jokes.get throws, the
            // exception is swallowed and the default TYPE_LOADING is kept. A null entry in the
            // list also yields TYPE_LOADING.
            int type = TYPE_LOADING;
            try {
                NewsParser.NewsItem item = jokes.get(position);
                if (item != null) {
                    type = TYPE_JOKE;
                }
            } catch (Exception e) {
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof JokeViewHolder) {
                JokeViewHolder jokeHolder = (JokeViewHolder) holder;
                final NewsParser.NewsItem item = jokes.get(position);
                jokeHolder.contentText.setText(item.getContent());
                // The listener is rebound on every bind, so a recycled holder shares the item it
                // currently shows. A tap logs the share event, then opens the share flow with the
                // item's summary and content.
                jokeHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logJokeCard(getActivityContext(), "笑话分享");
                        SocialShare.share(getActivityContext(), item.getSummary(), item.getContent());
                    }
                });
            } else if (holder instanceof LoadingViewHolder) {
                Logger.log("[joke] joke loading... pos:" + position);
                LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
                loadingHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(getActivityContext());
            if (viewType == TYPE_JOKE) {
                View jokeView = inflater.inflate(R.layout.alc_joke_recycler_item, parent, false);
                holder = new JokeViewHolder(jokeView);
            } else if (viewType == TYPE_LOADING) {
                View loadingView = inflater.inflate(R.layout.alc_joke_recycler_item_loading, parent, false);
                holder = new LoadingViewHolder(loadingView);
            }
            return holder;
        }
    }

    public class JokeViewHolder extends RecyclerView.ViewHolder {

        private Button shareButton;
        private TextView contentText;

        public JokeViewHolder(View itemView) {
            super(itemView);
            shareButton = (Button) itemView.findViewById(R.id.alc_joke_share_btn);
            contentText = (TextView) itemView.findViewById(R.id.alc_joke_content_tv);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.alc_joke_loading);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_joke_more);

        setTitleText(R.string.alc_card_title_joke);

        currentPage = AlmanacPrefs.getJokePage(this);
        recyclerView = (RecyclerView) findViewById(R.id.alc_card_joke_recyclerview);

        errorView = findViewById(R.id.alc_card_error_view);
        loadingView = findViewById(R.id.alc_card_loading_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Order matters here. The adapter constructor reads the layout manager set just above, and
        // setListener must run before the first scroll or scroll-triggered loading does nothing.
        adapter = new JokeAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // The error view is only visible while the list is empty, so a tap here brings back the
        // full-screen loading view and starts another request.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadJokes();
            }
        });

        loadJokes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
