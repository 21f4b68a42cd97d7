/*
 * Shows a card of featured items four at a time: the first item of a page goes in a header with an
 * image and title, the next three become text rows, and a bottom view swaps in the next batch. On
 * first bind, items come from a cached channel-list response, and then a network request runs; a
 * successful, non-empty reply replaces the list and rewrites the cache. The busy flag stops
 * showItems from redrawing until nextBatch or new data clears it. The loading flag stops a second
 * request while one is running. Tapping the header image or a row opens the browser activity with
 * that item's note and title.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.SettingItem;
import oms.mmc.app.almanac.ui.date.calendar.parser.FeaturedParser;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

public class XiaoShuoCard extends BaseCardView implements View.OnClickListener {

    private final String tag = "XiaoShuoCardView";
    private View contentView;
    private View headerView;
    private ImageView topImage;
    private TextView topTitle;
    private LinearLayout centerLayout;
    private View bottomView;
    /**
     * Row views for page positions 1 to 3, keyed by position, so each slot is inflated once and
     * reused on later pages.
     */
    private SparseArray<View> cardViews = new SparseArray<View>();
    private List<SettingItem> items = new ArrayList<SettingItem>();
    /**
     * True while a channel-list request is running; loadData starts no new request until it is
     * cleared here or by onRetry.
     */
    private boolean loading = false;

    /**
     * Set once a page is drawn, so further showItems calls do nothing until nextBatch, createView
     * or a successful load resets it.
     */
    private boolean busy = false;
    private int page = 0;//页码
    private int pageSize = 4;//每页条数

    public XiaoShuoCard(Context context) {
        super(context);
    }

    @Override
    protected String getEventName() {
        return "书香云集";
    }

    /**
     * Clears busy before advancing so that showItems draws again; the page wraps to 0 inside
     * showItems.
     */
    private void nextBatch() {
        busy = false;
        page++;
        showItems();
    }

    private void showItems() {
        if (busy) {
            return;
        }
        // Index of the last full page. With 10 items it is 10/4-1 = 1, so pages 0 and 1 show items
        // 0-7, and items 8 and 9 never appear. With fewer than 4 items it is -1 and nothing is
        // drawn.
        final int itemsCount = items.size() / pageSize - 1;
        if (itemsCount < 0) {
            return;
        }
        // Wraps around: with 10 items, nextBatch from page 1 gives page 2, which is past index 1
        // and resets to 0.
        if (page > itemsCount) {
            page = 0;
        }

        if (bottomView.getVisibility() == View.GONE) {
            bottomView.setVisibility(View.VISIBLE);
        }
        if (headerView.getVisibility() == View.GONE) {
            headerView.setVisibility(View.VISIBLE);
        }

        busy = true;

        final int cur = page * pageSize;
        int next_page = page + 1;
        final int next = next_page * pageSize;
        // Because page never exceeds itemsCount, next is at most items.size(). For page 1 this is
        // subList(4, 8).
        List<SettingItem> list = items.subList(cur, next);
        for (int i = 0; i < list.size(); i++) {
            final SettingItem item = list.get(i);
            if (i == 0) {
                topImage.setVisibility(View.VISIBLE);
                // The item is stored as the view's tag so that onClick can read it back.
                topImage.setTag(item);
                topTitle.setText(item.getTitle());
                if (!TextUtils.isEmpty(item.getLabel())) {
                    ImageLoader.getInstance().displayImage(item.getLabel(), topImage);
                }
            } else {
                View listView = cardViews.get(i);
                if (listView == null) {
                    listView = View.inflate(getContext(), R.layout.alc_card_list_item, null);
                    cardViews.put(i, listView);
                }

                // Android throws if a view that already has a parent is added again, so the reused
                // row is detached first. Re-adding appends it, which keeps the rows in order of i.
                ViewGroup parent = (ViewGroup) listView.getParent();
                if (parent != null) {
                    parent.removeView(listView);
                }

                centerLayout.addView(listView);

                TextView textView = (TextView) listView.findViewById(R.id.alc_card_content_tv);
                textView.setText(item.getTitle());
                textView.setOnClickListener(this);
                textView.setTag(item);
            }
        }
        showLayout();
    }

    private void showLayout() {
        hideLoading();
        headerView.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        // An error is shown only when there is no network and nothing to display; cached items
        // stay on screen offline.
        if (!hasNetwork() && items.isEmpty()) {
            showError();
        } else if (!loading) {
            Logger.info(tag + " getData....");
            loading = true;
            ApiClient.requestChannelList(getContext(), new RequestCallback(getContext()) {

                @Override
                public void onError(HttpError err) {
                    super.onError(err);
                    // When items are already shown, the error only hides the loading indicator
                    // instead of replacing the card with an error.
                    if (!items.isEmpty()) {
                        hideLoading();
                    } else {
                        loading = false;
                        showError();
                    }
                }

                @Override
                public void onSuccess(String data) {
                    List<SettingItem> newItems = FeaturedParser.parse(data);
                    if (newItems.isEmpty()) {
                        onError((HttpError) null);
                    } else {
                        items.clear();
                        items.addAll(newItems);
                        // Clearing busy lets the new list redraw the current page, even right
                        // after cached items were drawn.
                        busy = false;
                        showItems();

                        // Saves the raw response under the card's cache key; bindView parses it on
                        // the next empty bind.
                        save(cacheKey(Card.CType.XIAOSHUO), data);
                        loading = false;
                    }


                }
            });
        }
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int days, AlmanacData solarData) {
        busy = false;
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.alc_card_xiaoshuo, null);
            headerView = contentView.findViewById(R.id.alc_xiaoshou_card_header);
            centerLayout = (LinearLayout) contentView.findViewById(R.id.alc_xiaoshou_card_center);
            bottomView = contentView.findViewById(R.id.alc_xiaoshou_card_bottom);

            bottomView.setOnClickListener(this);

            topImage = (ImageView) headerView.findViewById(R.id.alc_card_xiaoshou_top_image);
            topImage.setOnClickListener(this);
            topTitle = (TextView) headerView.findViewById(R.id.alc_card_xiaoshou_top_title);
        }
        return contentView;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState, int days, AlmanacData solarData) {
        super.bindView(view, savedInstanceState, days, solarData);

        // Fills the card only while the list is empty: the cached response is drawn first, then
        // loadData always asks the network for fresh data.
        if (items.isEmpty()) {
            final String value = getValue(cacheKey(Card.CType.XIAOSHUO));
            if (!TextUtils.isEmpty(value)) {
                List<SettingItem> newItems = FeaturedParser.parse(value);
                items.addAll(newItems);
                showItems();
            } else {
                showEmpty();
            }
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cached row views, so later pages inflate new ones.
        cardViews.clear();
    }

    @Override
    public void onRetry() {
        loading = false;
        loadData();
    }

    @Override
    public void onClick(View v) {
        //换一批
        if (v.getId() == R.id.alc_xiaoshou_card_bottom) {
            EventLogger.logHotBooksCard(getContext(), "书香云集_换一批");
            nextBatch();
        } else {
            //点击某一本书
            final SettingItem item = (SettingItem) v.getTag();
            if (item != null) {
                EventLogger.logHotBooksCard(getContext(), getEventName());
                AlcWebBrowserActivity.openWithExtra(getContext(), item.getNote(), item.getTitle());
            }
        }
    }
}
