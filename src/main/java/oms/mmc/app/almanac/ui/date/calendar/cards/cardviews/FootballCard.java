/*
 * Shows up to two football matches as a card, filled first from the cached response string under
 * typeKey and then from a network request. bindView starts both steps only while matches is empty.
 * loadData's success callback passes the response to parseMatches, which trims the list and calls
 * renderMatches, and then saves the raw string back to the cache. renderMatches reuses item views
 * kept in itemViews by position, so the same View objects survive re-renders until onDestroy
 * clears them. Clicks on the more button and on each match row both reach onClick, which tells
 * them apart by view id and tag.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.FootballData;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.parser.RecommendParser;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

public class FootballCard extends BaseCardView implements View.OnClickListener {
    private View rootView;
    /**
     * The one list shared by parsing and rendering; it is cleared and refilled in place and never
     * reassigned.
     */
    private List<FootballData> matches = new ArrayList<>();
    /**
     * Inflated rows are cached by row index so a re-render reuses them instead of inflating new
     * ones.
     */
    private SparseArray<View> itemViews = new SparseArray<>();
    /**
     * Blocks overlapping requests; it is set before the request starts and cleared in both
     * callbacks.
     */
    private boolean loading;
    private String typeKey;

    public FootballCard(Context context) {
        super(context);
        typeKey = cacheKey(Card.CType.FOOTBALL);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int cardType, AlmanacData data) {
        // Inflation, the more-button listener and the empty message happen only on the first call;
        // later calls return the same root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_card_football, null);
            rootView.findViewById(R.id.alc_home_hl_more_btn).setOnClickListener(this);
            showMessage(getString(R.string.alc_card_football_empty));
        }
        // Re-renders any matches already held, so a recreated card shows them without waiting for
        // the network.
        if (matches != null)
            renderMatches();
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle savedInstanceState, int cardType, AlmanacData data) {
        super.bindView(rootView, savedInstanceState, cardType, data);
        // Once matches hold data, rebinding does nothing beyond the super call: no cache read and
        // no request.
        if (matches.isEmpty()) {
            String cache = getValue(typeKey);
            if (!TextUtils.isEmpty(cache)) {
                parseMatches(cache);
            } else {
                showEmpty();
            }
            // Runs even when the cache supplied data, so cached matches show first and are
            // replaced when the response arrives.
            loadData();
        }
    }

    @Override
    protected String getEventName() {
        return "足球风云";
    }

    public void renderMatches() {
        if (matches == null)
            return;
        LinearLayout rootView = (LinearLayout) this.rootView.findViewById(R.id.alc_card_football_container);
        // The container is emptied before rows are added so repeated renders don't stack
        // duplicates.
        if (rootView.getChildCount() > 0)
            rootView.removeAllViews();
        for (int i = 0; i < matches.size(); i++) {
            final FootballData match = matches.get(i);
            View inflate = itemViews.get(i);
            if (inflate == null) {
                inflate = View.inflate(getContext(), R.layout.alc_card_football_item, null);
                itemViews.put(i, inflate);
            }
            // Hides the divider of the last row. No branch sets it visible again, so a reused view
            // keeps it hidden.
            if (i == matches.size() - 1) {
                inflate.findViewById(R.id.alc_card_football_line).setVisibility(View.GONE);
            }
            TextView leagueName = (TextView) inflate.findViewById(R.id.alc_card_football_league_name);
            TextView leagueHour = (TextView) inflate.findViewById(R.id.alc_card_football_league_hour);
            TextView leagueDay = (TextView) inflate.findViewById(R.id.alc_card_football_league_day);
            ImageView homeLogo = (ImageView) inflate.findViewById(R.id.alc_card_football_home_logo);
            TextView homeName = (TextView) inflate.findViewById(R.id.alc_card_football_home_name);
            ImageView guestLogo = (ImageView) inflate.findViewById(R.id.alc_card_football_guest_logo);
            TextView guestName = (TextView) inflate.findViewById(R.id.alc_card_football_guest_name);
            CheckedTextView dingYue = (CheckedTextView) inflate.findViewById(R.id.alc_card_football_dingyue_checked);
            // The toggle only flips its own checked state and label and logs an event; nothing is
            // stored, so the state lives only in the reused item view.
            dingYue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView ctv = (CheckedTextView) v;
                    ctv.toggle();
                    if (ctv.isChecked()) {
                        EventLogger.logFootballCard(getContext(), "已关注");
                        ctv.setText(R.string.alc_card_football_subscribed);
                    } else {
                        EventLogger.logFootballCard(getContext(), "取消关注");
                        ctv.setText(R.string.alc_card_football_subscribe);
                    }
                }
            });
            leagueName.setText(match.getLeague());
            // The match date is parsed from getStatus with the pattern yyyy-MM-dd HH:mm:ss, and
            // the same Calendar feeds both the hour-minute and month-day labels.
            Calendar calendar = DateUtils.parseCalendar(match.getStatus(), "yyyy-MM-dd HH:mm:ss");
            leagueHour.setText(DateUtils.formatHourMinute(calendar));
            leagueDay.setText(DateUtils.formatMonthDay(getContext(), calendar));
            homeName.setText(match.getHome());
            guestName.setText(match.getGuest());
            ImageLoader.getInstance().displayImage(match.getTime(), homeLogo);
            // The guest logo URL is getScore with every " {" substring removed.
            ImageLoader.getInstance().displayImage(match.getScore().replace(" {", ""), guestLogo);
            // A cached row may still belong to a previous container, and Android refuses to add a
            // view that already has a parent, so the row is detached first.
            ViewGroup parent = (ViewGroup) inflate.getParent();
            // onClick reads this tag back to build the detail page URL.
            inflate.setTag(match);
            inflate.setOnClickListener(this);
            if (parent != null)
                parent.removeView(inflate);
            rootView.addView(inflate);
        }
        // Runs even when matches is empty, so the loading state is cleared with no rows added.
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        itemViews.clear();
    }

    @Override
    public void onRetry() {
        loadData();
    }

    public void loadData() {
        // The error state appears only when offline with nothing to show; offline with matches
        // present still attempts a request if none is running.
        if (!hasNetwork() && matches.isEmpty()) {
            showError();
        } else if (!loading) {
            loading = true;
            ApiClient.requestFootball(getContext(), new RequestCallback(getContext()) {
                @Override
                public void onError(HttpError error) {
                    super.onError(error);
                    Logger.log("[football] data onError....");
                    // The error state appears only when no matches are shown.
                    loading = false;
                    if (matches.isEmpty()) {
                        showError();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    Logger.log("[football] data onSuccess....");
                    loading = false;
                    // The raw string is saved after parsing whether or not the parser returned a
                    // list.
                    parseMatches(s);
                    save(typeKey, s);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The more button opens the full list; any other clicked view is treated as a match row
        // through its tag.
        if (v.getId() == R.id.alc_home_hl_more_btn) {
            EventLogger.logFootballCard(getContext(), getEventName() + "_更多");
            ActivityLauncher.openFootballMore(getContext());
        } else {
            FootballData data = (FootballData) v.getTag();
            if (data != null) {
                EventLogger.logFootballCard(getContext(), getEventName());
                // The page URL is getHalfScore followed by the app's URL parameters, and the
                // league name is passed as the page title.
                String url = data.getHalfScore() + AppUtil.getUrlParams(getContext());
                AlcWebBrowserActivity.openWithExtra(getContext(), url, data.getLeague());
            }
        }
    }

    // Keeps at most the first two matches
    private void parseMatches(String s) {
        // If the parser returns null, matches and the display stay as they were. Example: 5 parsed
        // items keep items 0 and 1, 1 item is kept as is, and 0 items clear matches so nothing is
        // rendered.
        List<FootballData> data = RecommendParser.parseRecommend(s);
        if (data != null) {
            matches.clear();
            if (data.size() >= 2) {
                // addAll copies the two elements out of the subList view into matches.
                matches.addAll(data.subList(0, 2));
            } else if (data.size() > 0) {
                matches.addAll(data);
            }
            renderMatches();
        }
    }
}
