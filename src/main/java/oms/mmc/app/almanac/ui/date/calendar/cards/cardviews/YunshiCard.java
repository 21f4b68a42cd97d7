/*
 * Shows a daily fortune card for the stored contact: four progress bars for work, love, money and
 * health, plus a title with the contact's name and overall score, or an add entry when no contact
 * is stored. createView inflates the views once and reuses them. bindView decides whether the date
 * or contact has changed, wires the click handlers and calls loadYunshi. loadYunshi shows any
 * cached bean for the day at once, then requests fresh data, stores a good response and redraws
 * from the store. The requesting flag and lastDate are shared between binding and the request
 * callbacks.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.common.TimeFormatter;
import com.velviria.util.StringResources;
import com.velviria.core.callback.RequestCallback;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.JsonUtils;
import oms.mmc.app.almanac.util.YunshiStore;
import oms.mmc.app.almanac.ui.date.calendar.YunshiDetailActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiBean;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiContacts;
import oms.mmc.app.almanac.view.AlcYunShiProgressBar;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.util.Logger;

import org.json.JSONObject;

public class YunshiCard extends BaseCardView {
    private View rootView = null;
    private LinearLayout yunshiLayout = null;
    private LinearLayout nullLayout = null;
    private ImageView addImage = null;
    private TextView explainText = null;
    private TextView moreView;
    private TextView userNameView;
    private AlcYunShiProgressBar workBar;      //事业
    private AlcYunShiProgressBar loveBar;      //情感
    private AlcYunShiProgressBar moneyBar;     //财运
    private AlcYunShiProgressBar healthBar;    //健康

    /**
     * Day being shown, in seconds since the epoch; -1 means nothing is bound yet, so the next
     * bindView skips its same-day shortcut and loads.
     */
    private long lastDate = -1;
    private YunshiContacts contacts;

    /**
     * True from the start of a network request until onFinish or onError; while it is set,
     * bindView does nothing after its shortcut check.
     */
    private boolean requesting;

    public YunshiCard(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState, int dataPosition, AlmanacData data) {
        // Resetting lastDate forces the following bindView to reload even for the same day.
        lastDate = -1;
        // Views are inflated only on the first call, and later calls return the same root view, so
        // the fields always point at one view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_card_yunshi, null);
            yunshiLayout = (LinearLayout) rootView.findViewById(R.id.alc_yunshi_ll);
            nullLayout = (LinearLayout) rootView.findViewById(R.id.alc_card_yunshi_null_layout);
            addImage = (ImageView) rootView.findViewById(R.id.alc_card_yunshi_add_img);
            explainText = (TextView) rootView.findViewById(R.id.alc_card_yunshi_explain_text);
            moreView = (TextView) rootView.findViewById(R.id.alc_yunshi_more);
            userNameView = (TextView) rootView.findViewById(R.id.alc_yunshi_user_name_tv);
            workBar = (AlcYunShiProgressBar) rootView.findViewById(R.id.alc_yunshi_work_pb);
            loveBar = (AlcYunShiProgressBar) rootView.findViewById(R.id.alc_yunshi_love_pb);
            moneyBar = (AlcYunShiProgressBar) rootView.findViewById(R.id.alc_yunshi_caiyun_pb);
            healthBar = (AlcYunShiProgressBar) rootView.findViewById(R.id.alc_yunshi_health_pb);
        }

        // With no stored contact the card switches to the add entry straight away, before any
        // bind.
        contacts = loadContacts();
        if (contacts == null) {
            hideLoading();
            showAddEntry();
        }
        return rootView;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState, int dataPosition, final AlmanacData data) {
        super.bindView(view, savedInstanceState, dataPosition, data);
        Logger.info("[yunshi] date:" + TimeFormatter.format(data.solar));
        if (lastDate != -1) {
            // Converted from milliseconds to seconds to match lastDate, e.g. 1,700,000,000,123 ms
            // becomes 1,700,000,000.
            final long time = data.solar.getTimeInMillis() / 1000;
            // Same day, already showing data and the contact is unchanged: nothing to reload
            final YunshiContacts saved = loadContacts();
            // Only the birth field is compared, so a contact whose other fields changed but whose
            // birth is the same does not trigger a reload.
            if (lastDate == time && View.GONE == nullLayout.getVisibility()
                    && (contacts == null || (saved != null && contacts.birth == saved.birth))) {
                return;
            }
        }

        // While a request is in flight the rebind is skipped entirely, so lastDate keeps the day
        // of the running request.
        if (!requesting) {
            lastDate = data.solar.getTimeInMillis() / 1000;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the add screen only when the empty layout is visible and no contact is
                    // loaded; every other tap opens the detail page.
                    if (nullLayout.getVisibility() == View.VISIBLE && contacts == null) {
                        EventLogger.logCardClick(getContext(), getEventName() + "_添加");
                        ActivityLauncher.openYunshiContacts(getContext());
                    } else {
                        EventLogger.logCardClick(getContext(), getEventName() + "_详情");
                        // lastDate is read when the tap happens, not when the listener was
                        // created.
                        YunshiDetailActivity.start(getContext(), lastDate);
                    }
                }
            });

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YunshiDetailActivity.start(getContext(), lastDate);
                    EventLogger.logCardClick(getContext(), getEventName() + "_更多");
                }
            });

            hideLoading();
            loadYunshi(lastDate);
        }
    }

    @Override
    public void bindViewWithFlag(View view, Bundle savedInstanceState, int dataPosition, final AlmanacData data, boolean onlyPayload) {
        // Rebinds only for payload-only updates; a full bind request through this method does
        // nothing.
        if (onlyPayload) {
            bindView(view, savedInstanceState, dataPosition, data);
        }
    }

    private void loadYunshi(final long time) {
        // The cache is keyed by the same seconds value as lastDate.
        final YunshiBean cache = YunshiStore.findYunshiByTime(getContext(), time);
        log("cache datas = " + cache);
        // Showing the cached bean first gives the card content while the request runs.
        if (cache != null && isActivityAlive()) {
            updateView(cache);
        }

        contacts = loadContacts();
        if (contacts != null) {
            // Set before the request starts so a bindView arriving during it is ignored.
            requesting = true;
            showEmpty();
            yunshiLayout.setVisibility(View.GONE);
            nullLayout.setVisibility(View.GONE);
            explainText.setVisibility(View.GONE);

            ApiClient.requestContactFortune(getContext(), contacts, time, new RequestCallback(getContext()) {
                @Override
                public void onFinish() {
                    // Clears the in-flight flag and stops any animation left on the add image.
                    requesting = false;
                    addImage.clearAnimation();
                }

                @Override
                public void onError(HttpError err) {
                    super.onError(err);
                    // On failure the flag is cleared here too, and the bean cached before the
                    // request is shown again.
                    requesting = false;
                    log("request failure = " + err.toString());
                    if (cache != null) {
                        updateView(cache);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    log("new data = " + data);
                    JSONObject o = JsonUtils.parseJson(data);
                    // Only a parsed response with status 200 is stored and shown. Any other
                    // response leaves the cache unchanged and shows the cached bean again.
                    if (o != null && 200 == o.optInt("status")) {
                        YunshiStore.setData(YunshiCard.this.getContext(), data);
                        // The fresh bean is read back from the store using the current lastDate
                        // field rather than the time argument.
                        YunshiBean bean = YunshiStore.findYunshiByTime(YunshiCard.this.getContext(), lastDate);
                        if (isActivityAlive()) {
                            updateView(bean);
                        } else {
                            // A finishing activity gets the error state instead of a redraw.
                            showError();
                        }
                    } else if (cache != null) {
                        updateView(cache);
                    }
                }
            });
        } else {
            showAddEntry();
        }
    }

    /**
     * hideLoading runs before the try. The bar values come from index strings parsed with
     * Integer.valueOf. Any exception, such as a null bean, a non-numeric index or a null contact,
     * is caught and logged. The views then keep whatever was set before the failing step.
     */
    private void updateView(YunshiBean bean) {
        hideLoading();
        try {
            log("yunshi data = " + bean.toString());
            yunshiLayout.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
            workBar.setProgress(Integer.valueOf(bean.work.index));
            loveBar.setProgress(Integer.valueOf(bean.love.index));
            moneyBar.setProgress(Integer.valueOf(bean.money.index));
            healthBar.setProgress(Integer.valueOf(bean.body.index));

            // The title string is formatted with the contact's name and parsed as HTML before
            // display.
            String tvUserTitle = getFormattedString(R.string.alc_hl_home_yunshi_user_title, new Object[]{contacts.name});
            Spanned sp = Html.fromHtml(tvUserTitle);
            userNameView.setText(sp);

            // The overall score is appended in red after the title, e.g. a complex index of "85"
            // becomes "85分".
            SpannableString span = new SpannableString(bean.complex.index + "分");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(StringResources.getColor(R.color.alc_hl_color_red_first));
            span.setSpan(colorSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userNameView.append(span);
        } catch (Exception e) {
            log("updateView is error == " + e.toString());
        }
    }

    private void showAddEntry() {
        addImage.setImageResource(R.drawable.alc_card_yunshi_add_ic);
        yunshiLayout.setVisibility(View.GONE);
        nullLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getEventName() {
        return "每日运势";
    }

    /**
     * Callers treat a null result from toBean as "no contact stored".
     */
    private YunshiContacts loadContacts() {
        String str = YunshiStore.getContacts(getContext());
        YunshiContacts contacts = new YunshiContacts().toBean(str);
        return contacts;
    }

    private void log(String msg) {
        Logger.error("[YunshiCardView] " + msg);
    }

    @Override
    public void onRetry() {
        // Reloads the current day without changing requesting, so a retry can start a second
        // request while one is pending.
        loadYunshi(lastDate);
    }

    private boolean isActivityAlive() {
        // The card's context must be an Activity for this cast to succeed.
        Activity act = (Activity) getContext();
        return act != null && !act.isFinishing();
    }
}
