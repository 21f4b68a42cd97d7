/*
 * Shows up to three "on this day in history" events for the selected date and opens them in the
 * in-app browser. bindView first shows the list last saved in the cache. loadHistory then requests
 * fresh entries for the date's MMdd string. A success saves the raw response to the cache,
 * reparses it into the shared histories list, and bindHistories writes it into the three item
 * views. The base class's hasData flag marks a request in flight, and callbacks touch views only
 * while the hosting Activity is not finishing.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards.cardviews;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.util.StringResources;
import com.velviria.common.ChineseConverter;
import com.velviria.core.callback.RequestCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.date.calendar.parser.TodayHistoryParser;
import oms.mmc.app.almanac.ui.date.calendar.bean.TodayHistory;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.util.Logger;

public class TodayHistoryCard extends BaseCardView implements View.OnClickListener {

	private View rootView;
	private View contentView;
	/**
	 * Three fixed item views, matched in order to the first three entries of histories.
	 */
	private TextView[] historyItems = new TextView[3];

	/**
	 * Date of the last load, also used by retry and by the fallback link in onClick. It holds the
	 * same Calendar object that was passed in as newData.solar.
	 */
	private Calendar lastDate;
	private List<TodayHistory> histories = new ArrayList<TodayHistory>();
	// 数据访问入口
	private TodayHistoryParser historyParser = new TodayHistoryParser();
	private String cardType = cacheKey(Card.CType.TODAYHISTORY);

	public TodayHistoryCard(Context context) {
		super(context);
	}

	/**
	 * Builds a view id from a name prefix and an index, e.g. prefix alc_card_history_ with 0
	 * resolves alc_card_history_0.
	 */
	private int resourceId(String res, int i) {
		return StringResources.getIdentifier(res + i, "id", getContext().getPackageName());
	}

	/**
	 * 获取历史上的今天
	 */
	private void loadHistory(Calendar date) {
		// With no network and nothing loaded, the error state is shown and no request is made.
		// With items already loaded, the request still goes out even without a network.
		if (!hasNetwork() && histories.isEmpty()) {
			showError();
			return;
		}
		// hasData is set while a request is pending and reset in both callbacks, so a call made in
		// the meantime does nothing.
		if (!hasData) {
			hasData = true;
			setContentVisible(false);

			// For example, March 5 becomes 0305. The request asks for three entries, matching the
			// number of item views.
			String formatRi = DateUtils.formatCalendar("MMdd", date);
			int size = 3;
			ApiClient.requestDictionary(getContext(), formatRi, size, new RequestCallback(getContext()) {

				@Override
				public void onError(HttpError e) {
					super.onError(e);
					if (isActivityAlive()) {
						hasData = false;
						showError();
						setContentVisible(false);
					}
				}

				@Override
				public void onSuccess(String sResult) {
					hasData = false;
					Logger.debug("[card] [histae] result data=>>" + sResult);
					// 得到历史上的今天的数据
					if (isActivityAlive()) {
						// The raw response is cached before parsing, under a key that does not
						// include the date, so the next bindView shows it first whatever day is
						// selected.
						saveCache(cardType, sResult);
						histories.clear();
						histories.addAll(historyParser.parse(sResult));
						if (histories != null) {
							hideLoading();
							bindHistories();
						} else {
							showError();
							setContentVisible(false);
						}

					}
				}
			});
		}
	}

	private boolean isActivityAlive() {
		// The cast requires the card's context to be an Activity; any other context throws
		// ClassCastException.
		Activity curr = (Activity) getContext();
		if (curr != null && !curr.isFinishing()) {
			return true;
		}
		return false;
	}

	@Override
	public View createView(LayoutInflater inflater, Bundle data, int flags, AlmanacData newData) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.alc_card_today_history, null);
			rootView.setOnClickListener(this);
			rootView.findViewById(R.id.alc_home_hl_more_btn).setOnClickListener(this);

			contentView = rootView.findViewById(R.id.alc_card_content_view);

			// history 1,2,3
			TextView item = null;
			for (int i = 0; i < historyItems.length; i++) {
				item = (TextView) rootView.findViewById(resourceId("alc_card_history_", i));
				item.setOnClickListener(this);
				historyItems[i] = item;
			}
			lastDate = Calendar.getInstance();
		}

		// 加载今日历史的缓存
		if (!histories.isEmpty()) {
			// A reused card redraws the items already in memory straight away.
			bindHistories();
		}
		return rootView;
	}

	@Override
	public void bindView(View view, Bundle data, int flags, AlmanacData newData) {
		super.bindView(view, data, flags, newData);
		// Reloads when nothing is loaded or the selected day differs from lastDate. Cached
		// entries, or the empty state, are shown at once, and a network request follows. The
		// assignment inside the call records the new day.
		if (histories.isEmpty() || !DateUtils.isSameDay(lastDate, newData.solar)) {// 非相同天
			// 加载缓存
			String cache = loadCache(cardType);
			if (!TextUtils.isEmpty(cache)) {
				histories.clear();
				histories.addAll(historyParser.parse(cache));
				bindHistories();
			} else {
				showEmpty();
			}
			// 加载历史上的今天的数据
			loadHistory(lastDate = newData.solar);
		} else if (!histories.isEmpty()) {
			// Same day with data loaded: the items are redrawn only if the content was hidden, for
			// example by a load that started or failed.
			if (contentView.getVisibility() == View.GONE) {
				bindHistories();
			}
		}
	}

	/**
	 * 设置内容的显示状态。
	 * 
	 */
	public void setContentVisible(boolean vibile) {
		contentView.setVisibility(vibile ? View.VISIBLE : View.GONE);
	}

	@Override
	protected String getEventName() {
		return "今日历史";
	}

	public void bindHistories() {
		setContentVisible(true);
		TodayHistory his = null;
		TextView item = null;
		String msg = null;
		for (int i = 0; i < historyItems.length; i++) {
			// Items past the end of the list are hidden, e.g. two entries leave item 2 gone.
			if (i > histories.size() - 1) {
				historyItems[i].setVisibility(View.GONE);
			} else {
				his = histories.get(i);
				// HTML in the event name is reduced to plain text and written back into the entry,
				// so the tag read by onClick carries the plain name.
				String fromHtml = Html.fromHtml(his.getEventName()).toString();
				his.setEventName(fromHtml);
				msg = his.getEventYear() + "    " + fromHtml;
				// A non-zero language mode converts the line to traditional characters.
				if (LocaleUtils.getLanguageMode(getContext()) != 0) {
					msg = ChineseConverter.toTraditional(msg);
				}
				item = historyItems[i];
				item.setTag(his);
				item.setText(msg);
			}
		}
	}

	/** 点击错误时，重新获取历史上的今天 */
	@Override
	public void onRetry() {
		setContentVisible(false);
		loadHistory(lastDate);
	}

	@Override
	public void onClick(View v) {
		String title = getString(R.string.alc_history_brows_title);
		// Only the history items carry a tag. The root view and the more button have none, so they
		// take the else branch.
		TodayHistory history = (TodayHistory) v.getTag();

		EventLogger.logCardClick(getContext(), "今日历史");
		if (history != null) {
			String url = history.getEventUrl();
			url += "&fr=shunli";
			AlcWebBrowserActivity.openWithExtraFlag(getContext(), url, title, false);
		} else {
			int m = lastDate.get(Calendar.MONTH) + 1;
			int d = lastDate.get(Calendar.DAY_OF_MONTH);

			// For March 5 the URL becomes base +
			// /web/history/3月5日?date=0305&platform=android&fr=shunli.
			String miaoRi = String.format("%s月%s日", m, d);
			String ri = DateUtils.formatCalendar("MMdd", lastDate);
			String url = AlmanacConfig.getBaseUrl() + "/web/history/%s?date=%s&platform=android" + "&fr=shunli";
			url = String.format(url, miaoRi, ri);
			AlcWebBrowserActivity.openWithExtra(getContext(), url, title);
		}
	}

}
