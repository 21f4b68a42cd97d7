/*
 * Shows up to three festival entries for the bound date. bindView collects the ids of the date's
 * festivals, with types 0 and 1 ahead of the rest, and loadFestivals uses the comma-joined ids as
 * a key. A cached response in the alc_fest_data preferences is rendered at once; otherwise
 * ApiClient.requestFestivals is called and its result cached. Each callback compares the
 * AlmanacData it was started for with the current one, so a response for a date the user has left
 * is cached but not shown. Tapping the card or its more button opens festival details for that
 * date.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.velviria.feast.core.Feast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.module.http.fest.FestivalsBody;
import oms.mmc.app.almanac.module.http.fest.FestivalsDetails;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;
import com.velviria.util.StringResources;

public class FestivalCardView extends BaseCardView implements View.OnClickListener {
    private View rootView;
    /**
     * Three fixed slots, filled in createView from generated ids.
     */
    private View[] itemViews = new View[3];
    /**
     * line0 goes with slot 1 and line1 with slot 2; each is shown or hidden together with its
     * slot.
     */
    private View line1, line0;
    private TextView[] nameViews = new TextView[3];
    private TextView[] summaryViews = new TextView[3];

    private List<FestivalsBody> festivals;

    /**
     * Festival ids from the last bindView, kept so onRetry can repeat the same request.
     */
    private String[] dateKeys;

    /**
     * True while a request started for loadingData is still running; only the matching request's
     * onFinish clears it.
     */
    private boolean loading;

    private AlmanacData loadingData;

    private AlmanacData almanacData;

    public FestivalCardView(Context context) {
        super(context);
    }

    private int resourceId(String prefix, int index) {
        return StringResources.getIdentifier(prefix + index, "id", getContext().getPackageName());
    }

    private void showFestivals(final List<FestivalsBody> lists) {
        this.festivals = lists;
        renderItems();
    }

    /**
     * When body.extra.isEmpty is set, the name comes from the local Feast with the same id, and
     * stays empty if none matches. Otherwise it is body.title. "&nbsp;" entities are removed
     * before HTML parsing.
     */
    private void bindFestival(FestivalsBody body, int index) {
        String name = "";
        Spanned summary = Html.fromHtml(body.content.replaceAll("&nbsp;", ""));
        if (body.extra.isEmpty) {
            Feast feast = findFestival(body.device_map_id);
            if (feast != null) {
                name = feast.name;
            }
        } else {
            name = body.title;
        }
        nameViews[index].setText(name);
        summaryViews[index].setText(summary);
    }

    private void loadFestivals(final String[] dates) {
        // Only a running request for this same AlmanacData object blocks a new one; binding
        // another date starts a second request alongside it.
        if (loading && loadingData == almanacData) {
            return;
        }
        // Captured so the callbacks can tell whether the card has moved to another date by the
        // time they run.
        final AlmanacData requestData = almanacData;
        String cache = loadCache(dates);
        if (!TextUtils.isEmpty(cache)) {
            hideLoading();
            parseResponse(cache);
            return;
        }


        loading = true;
        loadingData = requestData;
        // getContext must be an Activity here, or the cast throws.
        Activity activity = (Activity) getContext();
        if (isActive()) {
            showEmpty();
        }

        ApiClient.requestFestivals(activity, new RequestCallback(activity) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Example: a request for date X is running when date Y starts its own, so
                // loadingData becomes Y. When X finishes, its requestData no longer matches, and
                // loading stays true for Y's request.
                if (requestData == loadingData) {
                    loading = false;
                }
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);

                // The error is shown only if the card is still on the requested date and no cached
                // result has appeared since, for example from another request for the same ids.
                if (isActive() && requestData == almanacData && TextUtils.isEmpty(loadCache(dates))) {
                    clearItems();
                    showError();
                }

                Logger.error("[card] [fest] onFailure=>>" + error);
            }

            @Override
            public void onSuccess(String result) {
                Logger.error("[card] [fest] result data=>>" + result);
                // Saved even when the result is no longer shown, so returning to that date reads
                // it from the cache.
                saveCache(dates, result);
                if (isActive() && requestData == almanacData) {
                    hideLoading();
                    parseResponse(result);
                }
            }
        }, dates);
    }

    private void saveCache(String[] dates, String result) {
        if (getContext() != null) {
            SharedPreferences prefs = AlmanacPrefs.getPrefs(getContext(), "alc_fest_data");
            prefs.edit().putString(buildCacheKey(dates), result).commit();
        }
    }

    private String loadCache(String[] dates) {
        SharedPreferences prefs = AlmanacPrefs.getPrefs(getContext(), "alc_fest_data");
        return prefs.getString(buildCacheKey(dates), "");
    }

    /**
     * Joins the ids with commas and drops the trailing one, so {"12", "7"} becomes "12,7". dates
     * must be non-empty or the substring call throws.
     */
    private String buildCacheKey(String[] dates) {
        StringBuilder builder = new StringBuilder();
        for (String d : dates) {
            builder.append(d).append(",");
        }
        String key = builder.toString();
        key = key.substring(0, key.length() - 1);
        return key;
    }

    private void renderItems() {
        // At most three entries are shown; with two, slots 0 and 1 are filled and slot 2 is hidden
        // along with line1.
        int size = festivals.size() > 3 ? 3 : festivals.size();
        for (int i = 0; i < nameViews.length; i++) {
            if (i > size - 1) {
                hideItem(i);
            } else {
                showItem(i);
                bindFestival(festivals.get(i), i);
            }
        }
    }

    private void hideItem(int index) {
        itemViews[index].setVisibility(View.GONE);
        if (index == 1) {
            line0.setVisibility(View.GONE);
        }
        if (index == 2) {
            line1.setVisibility(View.GONE);
        }
    }

    private void showItem(int index) {
        itemViews[index].setVisibility(View.VISIBLE);
        if (index == 1) {
            line0.setVisibility(View.VISIBLE);
        }
        if (index == 2) {
            line1.setVisibility(View.VISIBLE);
        }
    }

    private void parseResponse(String baseBody) {
        // The whole card is made visible again before the parsed list replaces the slot contents.
        rootView.setVisibility(View.VISIBLE);

        FestivalsDetails details = new FestivalsDetails().toBean(baseBody);
        showFestivals(details.lists);

        Logger.error("[card] [fest] result=>>" + details);
    }

    /**
     * Linear search by id in the current date's festival list; returns null when no data is bound
     * or nothing matches.
     */
    private Feast findFestival(int festId) {
        if (almanacData == null) {
            return null;
        }
        List<Feast> list = almanacData.festivalList;
        if (list == null || list.size() == 0) {
            return null;
        }
        for (Feast f : list) {
            if (f.id == festId) {
                return f;
            }
        }
        return null;
    }

    private void clearItems() {
        // Slot 0 stays visible with blank text, while slots 1 and 2 and both separators are
        // hidden.
        for (int i = 0; i < nameViews.length; i++) {
            if (i != 0) {
                itemViews[i].setVisibility(View.GONE);
            }
            nameViews[i].setText("");
            summaryViews[i].setText("");
        }
        line1.setVisibility(View.GONE);
        line0.setVisibility(View.GONE);
    }

    private boolean isActive() {
        Activity activity = (Activity) getContext();
        return activity != null && !activity.isFinishing();
    }

    private void addToCalendar() {
        if (almanacData == null) {
            return;
        }
        List<Feast> festivals = almanacData.festivalList;
        if (festivals == null || festivals.size() == 0) {
            return;
        }

        // Festivals of type 0 and 1 come first, all others after them
        List<String> festCodes = new ArrayList<>();
        for (Feast feast : festivals) {
            if (feast.festivalType == 0 || feast.festivalType == 1) {
                festCodes.add(String.valueOf(feast.id));
            }
        }
        for (Feast feast : festivals) {
            if (feast.festivalType != 0 && feast.festivalType != 1) {
                festCodes.add(String.valueOf(feast.id));
            }
        }
        if (festCodes.size() == 0) {
            return;
        }
        // clear() resets every field first, so only year, month and day are set and the time of
        // day is zero.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, almanacData.solarYear);
        calendar.set(Calendar.MONTH, almanacData.solarMonth);
        calendar.set(Calendar.DAY_OF_MONTH, almanacData.solarDay);

        ActivityLauncher.openFestDetail(getContext(), calendar, festCodes.toArray(new String[0]));
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle sis, int index, AlmanacData almanacData) {
        // Forgetting the bound data makes the next bindView reload even for the same date, since
        // the reused rootView may hold another date's entries.
        this.almanacData = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_card_feast, null);
            line0 = rootView.findViewById(R.id.alc_card_feast_line_0);
            line1 = rootView.findViewById(R.id.alc_card_feast_line_1);
            rootView.findViewById(R.id.alc_card_feast_layout).setOnClickListener(this);
            rootView.findViewById(R.id.alc_home_hl_more_btn).setOnClickListener(this);
            for (int i = 0; i < nameViews.length; i++) {
                itemViews[i] = rootView.findViewById(resourceId("alc_card_item_root_", i));
                nameViews[i] = (TextView) rootView.findViewById(resourceId("alc_card_feast_name_text_", i));
                summaryViews[i] = (TextView) rootView.findViewById(resourceId("alc_card_feast_summary_text_", i));
            }
        }
        return rootView;
    }

    @Override
    public void bindView(View contentView, Bundle sis, int index, AlmanacData almanacData) {
        if (this.almanacData != null) {
            Logger.debug("[feast]" + this.almanacData.lunarDateStr + " : " + almanacData.lunarDateStr);
            // The same lunar date as last time keeps what is already shown and skips any request.
            if (this.almanacData.lunarDateStr.equals(almanacData.lunarDateStr)) {
                Logger.debug("[feast] true");
                return;
            }
        }
        // Creates the StateController on first use so the state helpers below take effect.
        super.bindView(contentView, sis, index, almanacData);

        this.almanacData = almanacData;

        List<Feast> festivals = almanacData.festivalList;
        // A date without festivals shows the empty message and starts no request.
        if (festivals == null || festivals.size() == 0) {
            clearItems();
            showMessage(StringResources.getString(R.string.alc_card_status_empty));
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        List<String> festCodes = new ArrayList<>();
        for (Feast feast : festivals) {
            if (feast.festivalType == 0 || feast.festivalType == 1) {
                festCodes.add(String.valueOf(feast.id));
            }
        }
        for (Feast feast : festivals) {
            if (feast.festivalType != 0 && feast.festivalType != 1) {
                festCodes.add(String.valueOf(feast.id));
            }
        }
        // dateKeys is replaced only when a new list is built; onRetry repeats the latest one.
        if (festCodes.size() != 0) {
            dateKeys = festCodes.toArray(new String[0]);
            loadFestivals(dateKeys);
        }
    }

    @Override
    protected String getEventName() {
        return "节日神诞";
    }

    @Override
    public void onRetry() {
        loadFestivals(dateKeys);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the card body and the more button lead to the same detail screen.
        if (id == R.id.alc_card_feast_layout || id == R.id.alc_home_hl_more_btn) {
            addToCalendar();
            EventLogger.logFestivalCard(getContext());
        }
    }
}
