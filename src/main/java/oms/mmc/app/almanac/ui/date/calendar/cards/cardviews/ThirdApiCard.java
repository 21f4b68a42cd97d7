/*
 * Card that pages through entries fetched from a configured URL, five at a time: the first two
 * appear as image tiles in the header and the rest as text rows in the center list. When the list
 * is empty, bindView fills items from a locally cached response and then requests fresh data. A
 * successful response is saved under cacheKey, replaces items and redraws. The loading flag
 * prevents overlapping requests, while requesting blocks showItems until nextPage, a response, a
 * retry or createView clears it. Tapping the footer moves to the next page, and tapping an entry
 * logs an event and opens its URL through AlcWebBrowserActivity.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import oms.mmc.app.almanac.util.JsonUtils;
import com.velviria.util.StringResources;
import com.velviria.core.callback.RequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.DataEntry;
import oms.mmc.app.almanac.ui.date.calendar.parser.DataResponse;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

/**
 * 第三方接口的 View
 */
public class ThirdApiCard extends BaseCardView implements View.OnClickListener {
    private final String tag = "ThirdApiCardView";

    private View root;
    private View header;
    private View footer;
    private ImageView image1;
    private TextView title1;
    private ImageView image2;
    private TextView title2;
    private LinearLayout center;
    /**
     * Text rows keyed by their position within a page (2 to 4 with the default page size) and
     * reused across pages.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    /**
     * All fetched entries; each page is a pageSize-long slice of this list.
     */
    private List<DataEntry> items = new ArrayList<>();
    /**
     * Zero-based page index; showItems wraps it back to 0 once it passes the last full page.
     */
    private int page = 0;
    private int pageSize = 5;
    /**
     * True while a network request is in flight.
     */
    private boolean loading = false;
    /**
     * Set once a page is drawn; while it is true, showItems returns without redrawing.
     */
    private boolean requesting = false;
    private String titleText;
    private String apiUrl;
    private String cacheKey;


    public ThirdApiCard(Context context, int titleStringRes, String apiUrl) {
        super(context);
        titleText = StringResources.getString(titleStringRes);
        this.apiUrl = apiUrl;
        // The health title gets its own cache key, and every other title shares the default key.
        cacheKey = "cache_card_caijing";
        if (StringResources.getString(R.string.alc_card_title_healthinfo).equals(titleText)) {
            cacheKey = "cache_card_health";
        }
    }

    /**
     * Clears the draw guard so that showItems renders the following page.
     */
    private void nextPage() {
        requesting = false;
        page++;
        showItems();
    }

    private void showItems() {
        if (items.isEmpty() || requesting) {
            return;
        }
        // Only full pages count: with 12 items, 12 / 5 - 1 = 1, so pages 0 and 1 cover items 0 to
        // 9 and items 10 and 11 are never reached; fewer than 5 items give -1 and nothing is
        // drawn.
        int maxPage = items.size() / pageSize - 1;
        if (maxPage < 0) {
            return;
        }
        // Wraps to the first page, e.g. page 2 with maxPage 1 becomes 0.
        if (page > maxPage) {
            page = 0;
        }
        int start = page * pageSize;
        int end = (page + 1) * pageSize;
        requesting = true;
        // end never exceeds items.size() because page is at most maxPage; subList returns a view
        // backed by items.
        List<DataEntry> itemList = items.subList(start, end);
        for (int i = 0; i < itemList.size(); i++) {
            DataEntry healthInfoEntry = itemList.get(i);
            if (i == 0) {
                // Positions 0 and 1 fill the two header tiles and make each visible; the tag
                // carries the entry for onClick.
                header.findViewById(R.id.alc_card_health_top_left).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(healthInfoEntry.getImageUrl(), image1);
                title1.setText(healthInfoEntry.getTitle());
                image1.setOnClickListener(this);
                image1.setTag(healthInfoEntry);

            } else if (i == 1) {
                header.findViewById(R.id.alc_card_health_top_right).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(healthInfoEntry.getImageUrl(), image2);
                title2.setText(healthInfoEntry.getTitle());
                image2.setOnClickListener(this);
                image2.setTag(healthInfoEntry);
            } else {
                // Later positions reuse the row cached for that index and detach it from its old
                // parent before adding it, since a view can have only one parent; this keeps one
                // row per index when pages are redrawn.
                View view = viewCache.get(i);
                if (view == null) {
                    view = View.inflate(getContext(), R.layout.alc_card_list_item, null);
                    viewCache.put(i, view);
                }
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
                center.addView(view);
                TextView textView = (TextView) view.findViewById(R.id.alc_card_content_tv);
                textView.setText(healthInfoEntry.getTitle());
                textView.setOnClickListener(this);
                textView.setTag(healthInfoEntry);
            }
        }
        showContainer();
    }

    private void showContainer() {
        header.setVisibility(View.VISIBLE);
        center.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        // With no network and nothing to show, the error appears at once; when cached items exist,
        // the request still goes out.
        if (!hasNetwork() && items.isEmpty()) {
            showError();
            return;
        }
        // Ignores the call while a request is running.
        if (loading) {
            return;
        }
        Logger.debug(tag + " getData....");
        loading = true;
        ApiClient.requestUrl(getContext(), apiUrl,
                new RequestCallback(getContext()) {
                    @Override
                    public void onError(HttpError error) {
                        super.onError(error);
                        Logger.debug(tag + " getData....httpError:" + error.message);
                        // With entries already on screen, a failure only ends the loading state;
                        // with none, it shows the error, hides the header and footer, and clears
                        // the draw guard.
                        if (items.size() != 0) {
                            loading = false;
                            hideLoading();
                        } else {
                            loading = false;
                            requesting = false;
                            showError();
                            footer.setVisibility(View.GONE);
                            header.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        loading = false;
                        Logger.debug(tag, "health data:" + response);
                        // The body is cached before parsing, so bindView will later read this same
                        // body even when it holds no entries.
                        saveCache(cacheKey, response);
                        try {
                            DataResponse authResponse = (DataResponse) JsonUtils.fromJson(response, DataResponse.class);
                            List<DataEntry> itemList = authResponse.getData();
                            // An empty or missing list keeps the old items; showItems below then
                            // redraws them if any exist, which makes the footer visible again.
                            if (itemList == null || itemList.isEmpty()) {
                                showError();
                                footer.setVisibility(View.GONE);
                            } else {
                                items.clear();
                                items.addAll(itemList);
                            }
                            hideLoading();
                            // Cleared before showItems so that the new list is drawn from the
                            // current page.
                            requesting = false;
                            showItems();
                        } catch (Exception e) {
                            // A parse failure shows the error but does not clear requesting or
                            // hide the loading state.
                            showError();
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int position, AlmanacData data) {
        // A fresh layout has nothing drawn, so the draw guard is reset.
        requesting = false;
        root = inflater.inflate(R.layout.alc_card_thirdapi_view, null);
        header = root.findViewById(R.id.alc_health_card_header);
        center = (LinearLayout) root.findViewById(R.id.alc_health_card_center);
        footer = root.findViewById(R.id.alc_health_card_bottom);
        footer.setOnClickListener(this);
        image1 = (ImageView) header.findViewById(R.id.alc_card_health_top_image_1);
        title1 = (TextView) header.findViewById(R.id.alc_card_health_top_title_1);
        image2 = (ImageView) header.findViewById(R.id.alc_card_health_top_image_2);
        title2 = (TextView) header.findViewById(R.id.alc_card_health_top_title_2);
        TextView title = (TextView) root.findViewById(R.id.alc_thirdapi_title);
        title.setText(titleText);
        return root;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int position, AlmanacData data) {
        super.bindView(rootView, savedInstanceState, position, data);
        // Only an empty list triggers the cache read and the request, so binding a filled card
        // again neither refreshes nor redraws it.
        if (items.isEmpty()) {
            String cacheData = readCache(cacheKey);
            if (cacheData != null) {
                // An unparsed cache gives a null response, which falls through to showEmpty.
                DataResponse authResponse = (DataResponse) JsonUtils.fromJson(cacheData, DataResponse.class);
                List<DataEntry> itemList = authResponse != null ? authResponse.getData() : null;
                if (itemList != null) {
                    items.addAll(itemList);
                    showItems();
                } else {
                    showEmpty();
                }
            } else {
                showEmpty();
            }
            // The request runs even after a cache hit, so the cached entries are replaced when the
            // response arrives.
            loadData();
        }
    }

    @Override
    protected String getEventName() {
        return titleText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops cached rows so they are inflated again for a later view.
        viewCache.clear();
    }

    @Override
    public void onRetry() {
        // Clears the draw guard so the retried response can be drawn.
        requesting = false;
        loadData();
    }

    @Override
    public void onClick(View v) {
        // The footer id selects paging; any other click comes from an entry view that carries its
        // DataEntry as tag.
        if (v.getId() == R.id.alc_health_card_bottom) {
            EventLogger.logHealthCard(getContext(), titleText + "_换一批");
            nextPage();
        } else {
            DataEntry entry = (DataEntry) v.getTag();
            if (entry != null) {
                EventLogger.logHealthCard(getContext(), getEventName());
                AlcWebBrowserActivity.openWithExtra(getContext(), entry.getUrl(), entry.getTitle());
            }
        }
    }
}
