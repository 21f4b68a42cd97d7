/*
 * Shows the latest lottery draws as one row per game. When results are already in memory, bindView
 * renders them without a request. With none, it reads the raw response stored under cardType
 * through getValue and calls loadData for a fresh copy. A successful response replaces the list,
 * clears the layout, rebuilds the rows and is stored with save. Row views are kept by position in
 * itemViews and reused across renders. Tapping a row opens that game's page in
 * AlcWebBrowserActivity, and the more button opens the general lottery page.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import oms.mmc.app.almanac.ui.date.calendar.bean.LotteryResult;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;
import com.velviria.util.StringResources;

public class LotteryCardView extends BaseCardView implements View.OnClickListener {
    private SparseArray<View> itemViews = new SparseArray<>();

    private LinearLayout rootLayout;
    private List<LotteryResult> lotteries = new ArrayList<>();
    /**
     * Preference key for the raw response, written by save after each successful load and read by
     * getValue in bindView.
     */
    private String cardType = cacheKey(Card.CType.CAIPIAO);

    /**
     * Stops overlapping requests; both callbacks reset it.
     */
    private boolean loading;

    public LotteryCardView(Context context) {
        super(context);
    }

    private int resourceId(String prefix, int index) {
        return StringResources.getIdentifier(prefix + index, "id", getContext().getPackageName());
    }

    private void renderItems() {
        // With no layout yet or no results, the error state is shown instead of rows.
        if (rootLayout == null || lotteries.isEmpty()) {
            showError();
            return;
        }
        if (rootLayout.getVisibility() == View.GONE) {
            rootLayout.setVisibility(View.VISIBLE);
        }

        // Rows are built only into an empty layout, so repeated binds without new data add no
        // duplicates; onSuccess empties the layout first to force a rebuild.
        if (rootLayout.getChildCount() <= 0) {
            Logger.debug("[CardView] 今日彩票:onUpdateView..");

            for (int i = 0; i < lotteries.size(); i++) {
                LotteryResult result = lotteries.get(i);
                View rootView = itemViews.get(i);
                if (rootView == null) {
                    rootView = View.inflate(getContext(), R.layout.alc_card_caipiao_item, null);
                    itemViews.put(i, rootView);
                }

                // A reused row may still sit in an older layout from a previous createView, so it
                // is detached before being added here.
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
                // The first row hides its divider since nothing precedes it.
                if (i == 0) {
                    rootView.findViewById(R.id.alc_card_vertical_line).setVisibility(View.GONE);
                }


                TextView nameTextView = (TextView) rootView.findViewById(R.id.alc_card_caipiao_name);
                TextView issueTextView = (TextView) rootView.findViewById(R.id.alc_card_caipiao_issue);

                nameTextView.setText(result.game.gameName);
                issueTextView.setText(getFormattedString(R.string.alc_card_caipiao_qi, result.issue));

                String[] nums = result.numbers;
                if (nums != null) {
                    for (int j = 0; j < nums.length; j++) {
                        // Number j goes into the j-th slot of the row layout, whose ids end in j,
                        // so the layout needs a slot for every number.
                        FrameLayout parentLayout = (FrameLayout) rootView.findViewById(resourceId("lc_card_caipiao_item_parent_", j));
                        TextView numberView = (TextView) parentLayout.findViewById(resourceId("alc_card_caipiao_item_", j));
                        ImageView imageView = (ImageView) parentLayout.findViewById(resourceId("alc_card_caipiao_item_img_", j));

                        parentLayout.setVisibility(View.VISIBLE);

                        numberView.setText(nums[j]);
                        // ssq marks its last number blue, dlt its last two
                        if (result.game.gameId.equals("ssq") && j == nums.length - 1) {
                            imageView.setImageResource(R.drawable.alc_card_caipiao_blue_point);
                        } else if (result.game.gameId.equals("dlt") && j > nums.length - 3) {
                            imageView.setImageResource(R.drawable.alc_card_caipiao_blue_point);
                        }
                    }
                }
                rootView.setOnClickListener(this);
                // The tag carries the result so onClick can open its game URL.
                rootView.setTag(result);

                rootLayout.addView(rootView);
            }
        }
    }

    private void loadData() {
        // Being offline with nothing displayed shows the error at once; with results already
        // shown, the request is still attempted.
        if (!hasNetwork() && lotteries.isEmpty()) {
            showError();
            return;
        }
        if (loading) {
            return;
        }

        loading = true;
        ApiClient.requestLottery(getContext(), new RequestCallback(getContext()) {
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);

                hideLoading();
                loading = false;
                // Results already on screen stay visible when a refresh fails.
                if (lotteries.isEmpty()) {
                    rootLayout.setVisibility(View.GONE);
                    showError();
                }
            }

            @Override
            public void onSuccess(String data) {
                // The old list is dropped before parsing, so an empty parse leaves no results and
                // hides the rows.
                lotteries.clear();
                lotteries.addAll(LotteryResult.parseLotteries(data));

                if (!lotteries.isEmpty()) {
                    hideLoading();
                    rootLayout.removeAllViews();
                    renderItems();
                    save(cardType, data);
                } else {
                    rootLayout.setVisibility(View.GONE);
                    showError();
                }
                loading = false;
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle sis, int index, AlmanacData almanacData) {
        // A new layout is inflated on every call and rootLayout points at it, so the next bindView
        // renders the retained results into it.
        View contentView = inflater.inflate(R.layout.alc_card_caipiao_view, null);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.alc_card_caipiao_rootview);
        contentView.findViewById(R.id.alc_home_hl_more_btn).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void bindView(View contentView, Bundle sis, int index, AlmanacData almanacData) {
        // Ensures the StateController exists before showEmpty or showError are used.
        super.bindView(contentView, sis, index, almanacData);

        if (lotteries.isEmpty()) {
            String cache = getValue(cardType);
            if (!TextUtils.isEmpty(cache)) {
                lotteries.addAll(LotteryResult.parseLotteries(cache));
                renderItems();
            } else {
                showEmpty();
            }
            loadData();
        } else {
            renderItems();
        }
    }

    @Override
    protected String getEventName() {
        return "今日彩票";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reused row views so they are no longer held after the card is destroyed.
        itemViews.clear();
    }

    @Override
    public void onRetry() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alc_home_hl_more_btn) {
            EventLogger.logLotteryCard(getContext(), getEventName() + "_更多");

            // The device IMEI is appended as a query value to the lottery page URL; a row instead
            // opens its game URL with the IMEI appended directly.
            String url = AlmanacConfig.getBaseUrl() + "/web/lottery/?fr=partnerapp&imei=" + AppUtil.getImei(getContext());
            AlcWebBrowserActivity.openWithExtra(getContext(), url, getString(R.string.alc_card_title_caipiao));
        } else {
            LotteryResult tag = (LotteryResult) v.getTag();
            if (tag != null) {
                EventLogger.logLotteryCard(getContext(), getEventName());
                AlcWebBrowserActivity.openWithExtra(getContext(), tag.game.gameUrl + AppUtil.getImei(getContext()), tag.game.gameName);
            }
        }
    }
}
