/*
 * Shows the first item of a food list as a card with a title, text and image, using the cached
 * response under typeKey at bind time and then a network request. bindView and the success
 * callback in loadData both parse the raw string with the same foodParser into foods and call
 * showFood, which fills fixed views from foods.get(0) only. The loading flag blocks overlapping
 * requests. onClick opens the page named by the InfoBean stored in the tapped view's tag.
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
import com.velviria.core.callback.RequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.InfoBean;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.parser.NewsParser;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

public class TodayFoodCard extends BaseCardView implements View.OnClickListener {

    /**
     * Prefix for this card's log lines.
     */
    private static String logTag = "[CardView] 今日美食:";

    private View rootView;
    private List<InfoBean> foods = new ArrayList<>();
    private boolean loading = false;
    /**
     * One parser instance serves both cached and network strings.
     */
    private NewsParser foodParser = new NewsParser();
    private String typeKey;

    public TodayFoodCard(Context context) {
        super(context);
        typeKey = cacheKey(Card.CType.TODAYFOOD);
    }

    private void loadData() {
        // Offline with no items gives the error state; otherwise a request starts only if none is
        // running.
        if (!hasNetwork() && foods.isEmpty()) {
            showError();
        } else if (!loading) {
            Logger.log(logTag + "getFoodData...");
            loading = true;
            // The arguments 1 and "0" are constant, so every refresh sends the same request.
            ApiClient.requestNewsByChannel(getContext(), 1, "0", new RequestCallback(getContext()) {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onError(HttpError error) {
                    super.onError(error);
                    // An error is shown only when nothing is on screen. With items already
                    // displayed the error is ignored.
                    loading = false;
                    if (foods.isEmpty()) {
                        showError();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    // The list is cleared and refilled in place with the parsed items.
                    foods.clear();
                    foods.addAll(foodParser.parse(s));
                    if (foods == null) {
                        showError();
                    } else {
                        // Cache save, hiding the loading state, display and clearing loading all
                        // happen in this branch.
                        save(typeKey, s);
                        hideLoading();
                        showFood();
                        loading = false;
                    }
                }
            });
        }
    }

    private void showFood() {
        // With no items the food view is left in whatever state it already has.
        if (foods == null || foods.size() == 0) {
            return;
        }
        View foodView = rootView.findViewById(R.id.alc_card_food_view);
        // The food view is made visible only once an item exists.
        foodView.setVisibility(View.VISIBLE);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.alc_card_food_icon_img);
        TextView titleView = (TextView) rootView.findViewById(R.id.alc_card_food_title_tv);
        TextView textView = (TextView) rootView.findViewById(R.id.alc_card_food_text_tv);
        InfoBean food = foods.get(0);
        // The title view shows code, the text view shows title, and the image loads from extra.
        titleView.setText(food.code);
        textView.setText(food.title);
        foodView.setOnClickListener(this);
        foodView.setTag(food);
        ImageLoader.getInstance().displayImage(food.extra, iconView);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int cardType, AlmanacData data) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_card_todayfood, null);
        }
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int cardType, AlmanacData data) {
        super.bindView(rootView, savedInstanceState, cardType, data);
        // Once foods hold data, rebinding skips both the cache read and the request.
        if (foods.isEmpty()) {
            String cache = getValue(typeKey);
            if (!TextUtils.isEmpty(cache)) {
                // Cached items show first; the loadData call below still requests fresh data.
                foods.addAll(foodParser.parse(cache));
                showFood();
            } else {
                showEmpty();
            }
            loadData();
        }
    }

    @Override
    protected String getEventName() {
        return "今日美食";
    }

    @Override
    public void onRetry() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Views without an InfoBean tag do nothing; for a food, description is opened as the page
        // URL with code as its title.
        InfoBean food = (InfoBean) v.getTag();
        if (food != null) {
            EventLogger.logFoodsCard(getContext());
            AlcWebBrowserActivity.openWithExtra(getContext(), food.description, food.code);
        }
    }
}
