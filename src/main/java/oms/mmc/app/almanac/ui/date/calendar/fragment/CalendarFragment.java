/*
 * Shows a month date picker above a list of cards for the selected day, and keeps the picker, a
 * week child fragment and the card list in step through one shared selectedDate field. Tapping a
 * day in the picker sets that field and tells the host activity. It then rebuilds the cards,
 * either at once or on an AsyncTask that also fetches remote cards and ads the first time, and
 * posts a CalendarDate on EventBus. EventBus date events from elsewhere only move the picker and
 * the field. buildCards fills mCards, the adapter renders each card through CardViewManager in
 * createView and bindView, and all cards share one AlmanacData cached per day. The host must
 * implement CalendarCallback and be an AlcBaseDateActivity, and the EventBus and broadcast
 * registrations are undone in onDetach and onDestroy.
 */
package oms.mmc.app.almanac.ui.date.calendar.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.velviria.alg.lunar.LunarUtils;
import com.velviria.util.StringResources;
import com.velviria.common.TimeFormatter;
import de.greenrobot.event.EventBus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.BusEventType;
import oms.mmc.app.almanac.busevent.FlagEvent;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.listener.MonthViewListeners;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.SettingActivity;
import oms.mmc.app.almanac.ui.date.AlcBaseDateActivity;
import oms.mmc.app.almanac.ui.date.DateChangeListener;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.calendar.ad.cache.AdCardCache;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardHelper;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardListener;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardViewManager;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.PlaceholderCardView;
import oms.mmc.app.almanac.ui.date.calendar.holder.CalendarDate;
import oms.mmc.app.almanac.ui.date.calendar.holder.CalendarValue;
import oms.mmc.app.almanac.ui.date.calendar.holder.DefaultDate;
import oms.mmc.app.almanac.ui.date.calendar.holder.NullDate;
import oms.mmc.app.almanac.ui.date.calendar.layout.WeekLabelLayout;
import oms.mmc.app.almanac.ui.date.calendar.model.IndexedCard;
import oms.mmc.app.almanac.ui.fragment.BaseListFragment;
import oms.mmc.app.almanac.ui.popup.CalendarPopup;
import oms.mmc.app.almanac.ui.helper.WeekUtils;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.YunshiStore;
import oms.mmc.app.almanac.view.AlcListView;
import oms.mmc.app.almanac.view.DatePickerView;
import oms.mmc.app.almanac.view.ExpendView;
import oms.mmc.app.almanac.view.monthview.DatePicker;
import oms.mmc.app.almanac.view.monthview.MonthView;
import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;
import oms.mmc.app.almanac.view.monthview.cons.DPMode;
import oms.mmc.app.almanac.view.monthview.draw.MonthDecorator;
import oms.mmc.app.almanac.util.JsonUtils;
import oms.mmc.util.Logger;

import org.json.JSONObject;

public class CalendarFragment extends BaseListFragment<IndexedCard> implements DateChangeListener, CardListener, CalendarPopup.CalendarPopupListener{

    /**
     * Key for the initial date in milliseconds. It is also the key under which an ad card's bean
     * goes into the card bundle, and the key read from the result intent for request 1024.
     */
    private static final String EXT_DATA = "ext_data";

    /**
     * Key for the card flag. Any value other than the default -1 makes the first background load
     * scroll the list to the first YUNSHI card.
     */
    private static final String CARD_TYPE = "alc_card_type";

    /**
     * Sets only the date, so a fragment given this bundle reads the card flag as -1 and never
     * auto-scrolls.
     */
    public static Bundle createArguments(long dateInMills){
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_DATA, dateInMills);
        return bundle;
    }
    
    /**
     * onAttach throws unless the host implements this. It is called once the view is created and
     * again whenever the picker scrolls to another date.
     */
    public interface CalendarCallback{
        void onCalendarDateChanged(Calendar calendar);
    }
    
    private CalendarCallback mCallback;

    /**
     * Parsed from the arguments in onViewCreated. selectedDate starts as this same object, so
     * in-place changes to one show in the other until selectedDate is reassigned.
     */
    private Calendar argDate;
    /**
     * The shared selected day. Day taps, EventBus events and onDateSelected replace it, while
     * picker scrolling changes it in place through set.
     */
    private Calendar selectedDate;

    /**
     * Replaced by a new list on every buildCards call. getViewTypeCount2 only checks whether it is
     * null.
     */
    private List<IndexedCard> mCards;

    private ExpendView mExpendView;
    private DatePicker mDatePicker;

    /**
     * Last state reported by the scroll listener. bindView tells cards whether the list is idle,
     * and a return to idle rebinds every row.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private View adView;  // 包括广告语的整个布局
    private TextView adTextView;
    /**
     * Set on the first background load, so the ad request and the card refresh run at most once
     * per fragment instance.
     */
    private boolean cardsLoaded;

    /**
     * Unlike createArguments, this also stores the card flag that the first background load reads.
     */
    public static CalendarFragment newInstance(long dateInMills, int flag){
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_DATA, dateInMills);
        bundle.putInt(CARD_TYPE, flag);
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps the current time of day from Calendar.getInstance and replaces only the date. The
     * month goes straight into Calendar.set, which counts months from 0.
     */
    private Calendar toCalendar(CalendarDay calendarDay) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(calendarDay.year,calendarDay.month,calendarDay.day);
        return selectedDate;
    }
    /**
     * Passes the zero-based Calendar month on unchanged, the same numbering toCalendar reads back
     * from the picker.
     */
    private void setPickerDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mDatePicker.setDate(year,monthOfYear, dayOfMonth);
    }

    /**
     * Guards loadCards. A request that arrives while a load is running is ignored, not queued.
     */
    private boolean isLoading;
    /**
     * 加载所有卡片
     */
    private void loadCards(final Calendar date, boolean selected){
        if(isLoading){
            return;
        }
        isLoading = true;
        // Unselected days are built and shown on the calling thread, so the guard can be cleared
        // right away.
        if (!selected) {
            showCards(buildCards(date));
            isLoading = false;
        }else {
            // Selected days build on a worker thread. The guard is cleared only in onPostExecute,
            // on the main thread.
            new AsyncTask<Calendar, Void, List<IndexedCard>>(){
                @Override
                protected List<IndexedCard> doInBackground(Calendar... params) {
                    // 加载外部卡片
                    if (!cardsLoaded) {
                        // Set before the requests start, so a later load never repeats them, even
                        // if this one is still in progress.
                        cardsLoaded = true;
                        AdCardCache.requestAds(getActivity());
                        CardHelper.refreshCards(getActivity());
                    }
                    // Runs after the refresh on the same worker thread, so the list is built from
                    // the refreshed cards.
                    return buildCards(params[0]);
                }

                @Override
                protected void onPostExecute(List<IndexedCard> cards) {
                    showCards(cards);
                    // Only the first background load uses the card flag. Unselected loads leave
                    // isFirstLoad set.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        int cardFlag = getArguments().getInt(CARD_TYPE, -1);
                        if (-1 != cardFlag) {
                            // Scans the items the adapter holds right after showCards, so i is the
                            // card's list position.
                            List<IndexedCard> data = adapter.getItems();
                            for (int i = 0; i < data.size(); i++) {
                                IndexedCard card = data.get(i);
                                if (card.type == Card.CType.YUNSHI) {
                                    // Resets the expand view's offset to 0 before the list jumps
                                    // to the found card.
                                    mExpendView.setDefaultOffset(0);
                                    getListView().setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                    isLoading = false;
                }
            }.execute(date);
        }
    }

    private boolean isFirstLoad = true;
    private List<IndexedCard> buildCards(Calendar date) {
        // A new list each time: the list view's adapter holds the last one, and a day picked with
        // day.selected builds on a background thread.
        mCards = new ArrayList<IndexedCard>();
        // Each day's list ends with the MANAGE card, which the placeholder rules below rely on.
        List<Card> cards = CardHelper.loadCards(getActivity());
        cards.add(new Card(Card.CType.MANAGE));
        // Only today gets placeholder cards and ads. Every other day shows the reduced set from
        // Card.removeCards.
        if (TimeFormatter.isSameDay(date, Calendar.getInstance())) {
            for (int i = 0; i < cards.size(); ++i) {
                IndexedCard indexedCard = new IndexedCard(cards.get(i));
                indexedCard.index = i;
                mCards.add(indexedCard);
            }
            // add placeholder cards
            List<PlaceholderCardView> placeholderCards = dateActivity.getCards();
            if (placeholderCards != null && placeholderCards.size() != 0) {
                for (PlaceholderCardView placeholderCard : placeholderCards) {
                    if (placeholderCard != null) {
                        int pos = placeholderCard.getPosition();
                        IndexedCard indexedCard = new IndexedCard(placeholderCard.getCard());
                        // The index is the card count before the insert, not the final list
                        // position. With five cards the first placeholder gets index 5 even if it
                        // is inserted at position 2.
                        indexedCard.index = mCards.size();
                        // -1 or an out-of-range position puts the card before the last one
                        int index;
                        // Example with four loaded cards plus MANAGE (size 5): position 2 inserts
                        // at 2, while position -1 or 9 inserts at 4, just before MANAGE. The size
                        // grows after each insert, so later placeholders see the larger list.
                        if (pos == -1) {
                            index = mCards.size() - 1;
                        } else if (mCards.size() > pos) {
                            index = pos;
                        } else {
                            index = mCards.size() - 1;
                        }
                        mCards.add(index, indexedCard);
                    }
                }
            }

         // insertAds returns the list to keep. Cards it marks isAd are later looked up in
         // AdCardCache.adBeans by their index.
         mCards = AdCardCache.insertAds(getActivity(), mCards);
        } else {
            // other days only show the cards kept by Card.removeCards
            List<Card> otherDayCards = Card.removeCards(cards);
            for (int i = 0; i < otherDayCards.size(); ++i) {
                IndexedCard indexedCard = new IndexedCard(otherDayCards.get(i));
                indexedCard.index = i;
                mCards.add(indexedCard);
            }
        }

        return mCards;
    }

    private AlmanacData almanacData;
    private CitySortReceiver citySortReceiver;
    
    /**
     * Caches one day's data and reloads only when selectedDate falls on another day. selectedDate
     * must already be set.
     */
    private AlmanacData getAlmanacData(){
        if(almanacData == null || !TimeFormatter.isSameDay(almanacData.solar, selectedDate)){
            almanacData = AlmanacDataLoader.load(getActivity(), selectedDate);
        }
        return almanacData;
    }
    
    /**
     * Reads an online config value named by a string resource. An empty value hides the banner.
     * Otherwise it is parsed as JSON, and the banner text shows only when status is 1 and isopen
     * is true. With an empty ads_link the text shows but does nothing when tapped.
     */
    private void initAds(){
        MobclickAgent.updateOnlineConfig(getContext());
        String ext = MobclickAgent.getConfigParams(getContext(),getString(R.string.alc_card_ads));
        Logger.error("[cards] [today] ads json: " + ext);
        if(TextUtils.isEmpty(ext)){
            adView.setVisibility(View.GONE);
        } else {
            JSONObject jsonObject = JsonUtils.parseJson(ext);
            int status = jsonObject.optInt("status");
            boolean isAds = jsonObject.optBoolean("isopen",false); // 如果没有这个isopen 默认为false;
            if (1 == status && isAds) {
                final String adName = jsonObject.optString("ads_name");
                final String adLink = jsonObject.optString("ads_link");
                adTextView.setText(adName);
                if (!TextUtils.isEmpty(adLink)) {
                    adTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Parameters are appended at tap time, and only to the local copy. The
                            // event log records the link without them.
                            String adLinkNew =adLink;
                            if (AlmanacConfig.needsParams(adLinkNew)) {
                                adLinkNew = AlmanacConfig.appendParams(getContext(), adLinkNew);
                            }
                            AlcWebBrowserActivity.openWithExtra(getContext(), adLinkNew, adName);
                            logEvent("万年历广告", adLink);
                        }
                    });
                }
            } else {  // 如果status不等1 或者 isopen不为true 就隐藏
                adView.setVisibility(View.GONE);
            }
        }
        // The close button is wired whatever the config said, and hiding the banner only lasts for
        // this view.
        View closeView = adView.findViewById(R.id.alc_yueli_ad_colse_img);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Adds the items to the adapter, then posts requestLayout to the list's queue so it runs after
     * the current call returns.
     */
    private void showCards(List<IndexedCard> data){
        addItems(data);
        getListView().post(new Runnable() {
            @Override
            public void run() {
                getListView().requestLayout();
            }
        });
    }

    @Override
    public int getViewTypeCount2() {
        // Reports one type per CType once cards have been built, which matches the ordinal
        // returned by getItemViewType2.
        return mCards == null ? 1 : Card.CType.values().length;
    }

    @Override
    public int getItemViewType2(int position) {
        List<IndexedCard> list = getItems();
        return list == null? 0 : list.get(position).type.ordinal();
    }
    
    @Override
    public View createView(LayoutInflater inflater, int position, IndexedCard data) {
        Logger.debug("[calendar] [listview] onCreateView, pos= " + position + ", card= " + data);

        // The CardViewManager singleton supplies the card object. This fragment becomes its
        // listener, so the card's actions arrive in onResult.
        final BaseCard card = CardViewManager.getInstance().getCardView(getActivity(), data);

        card.setListener(this);

        Bundle bundle = new Bundle();
        // Ad cards get their bean from AdCardCache.adBeans at the card's index. Other cards get an
        // empty bundle.
        if(data.isAd){
            bundle.putSerializable(EXT_DATA, AdCardCache.adBeans.get(data.index));
        }

        return card.createView(inflater, bundle, position, getAlmanacData());
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_calendar, null);
    }
    
    private WeekFragment weekFragment;

    @Override
    public void onResult(int action, Object object) {
        switch (action) {
            case 0:
                ((HomeActivity)getActivity()).onCalendarTag(getCurrentDate(),"t_h_huangli");
                break;
            case 1:
                AlcBaseDateActivity context = (AlcBaseDateActivity)getActivity();
                if (context != null) {
                    context.openNoteDialog();
                }
                break;
            case 2:
                ActivityLauncher.openCardsManage(getActivity());
                break;
        }
    }

    @Override
    public void bindView(View cardView, int position, IndexedCard data) {
        // Rebinds through the same manager card with a fresh bundle. The last argument is true
        // only while the list is not scrolling.
        BaseCard card = CardViewManager.getInstance().getCardView(getActivity(), data);
        AlmanacData ad = getAlmanacData();
        Bundle bundle = new Bundle();
        if(data.isAd){
            bundle.putSerializable(EXT_DATA, AdCardCache.adBeans.get(data.index));
        }

        card.bindViewWithFlag(cardView, bundle, position, ad, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Override
    public void onItemViewClick(View view, IndexedCard data) {

    }
    
    @Override
    public void onDatePicked(DatePickerView view, int yt, int year, int monthOfYear, int dayOfMonth, int hour, int minute, String second) {
        Calendar selectedDate = Calendar.getInstance();
        // Clears every field, so the solar date has no time of day left over from getInstance.
        selectedDate.clear();
        Log.i("CalenFragmentLog","ppw选择的日期 "+year+ "year--"+monthOfYear+"monthOfYear--"+dayOfMonth+"dayOfMonth--"+hour+"hour--"+minute);
        if(1 == yt){
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The popup counts months from 1 and Calendar counts from 0, so the month is lowered
            // by one.
            selectedDate.set(Calendar.MONTH, monthOfYear -1);
            selectedDate.set(Calendar.YEAR, year);
            Log.i("CalenFragmentLog","ppw显示的 "+TimeFormatter.format(selectedDate));
        }else{
            int circle = LunarUtils.getLeapMonth(year);
            // In the popup's month list the leap month comes right after its base month. Example:
            // with leap month 4, index 5 is the leap month, index 6 is month 5 and index 3 stays
            // 3.
            boolean leap = circle > 0 && monthOfYear == (circle+1);
            
            // Months after the leap entry shift down one. In that example index 5 becomes 4 and
            // then, being leap, 16.
            if(circle != 0 && monthOfYear > circle){
                monthOfYear --;
            }
            // a leap month is passed on as month + 12
            if (leap) {
                monthOfYear+=12;
            }
            
            selectedDate = LunarUtils.lunarToSolar(year, monthOfYear, dayOfMonth);
            
        }
        mDatePicker.setDate(selectedDate.get(Calendar.YEAR),selectedDate.get(Calendar.MONTH),selectedDate.get(Calendar.DAY_OF_MONTH));
        selectedDate.set(Calendar.HOUR_OF_DAY, 1);
    }

    @Override
    public void onDateChanging(Calendar calendar) {

    }

    @Override
    public void onDateSelected(Calendar calendar) {
        Logger.debug("[calendar]  showDate...");

        if(this.selectedDate == null){
            this.selectedDate = Calendar.getInstance();
        }

        if(TimeFormatter.isSameDay(calendar, Calendar.getInstance())){
            EventBus.getDefault().post(new BusEventType(BusEventType.EventType.UPDATE_GDT_AD));
        }

        this.selectedDate = calendar;
        setPickerDate(calendar);
    }

    @Override
    public void onCalendarDateChanged(Calendar calendar) {

    }

    @Override
    public Calendar getCurrentDate() {
        return selectedDate;
    }

    @Override
    public void onDateTitleClick() {
        // This fragment is passed as the popup's listener, so the chosen date comes back through
        // onDatePicked.
        CalendarPopup popup = new CalendarPopup(getActivity(), 1044480L, this);
        popup.showWithCalendar(getView(), 0, this.selectedDate);
    }

    @Override
    public void onTodaySelected() {
        Calendar current = Calendar.getInstance();
        onDateSelected(current);
        EventBus.getDefault().post(new CalendarDate(current));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the layout's list to be an AlcListView, because touch interception is
        // set on it below.
        final AlcListView listView = (AlcListView) getListView();
        mExpendView.setExpendListener(new ExpendView.ExpendListener() {
            @Override
            public void onOffsetChanged(float p) {
            }

            @Override
            public void onExpandStateChanged(int status) {
                if (Logger.DEBUG) {
                    Logger.debug("[calendar] [expendview] status changed, status=" + status);
                }
                // The list intercepts touches only while the expand view reports state 2.
                listView.setNeedInterceptTouchEvent(status == 2);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int status) {
                if (Logger.DEBUG) {
                    Logger.debug("[calendar] [listview] onScrollStateChanged, scrollState= " + status);
                }
                scrollState = status;
                // 0 is SCROLL_STATE_IDLE. Rows bound during scrolling got a non-idle flag, so they
                // are rebound now.
                if (status == 0) {
                    notifyAdapter();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        YunshiStore.markCalendarOpenTime(getActivity());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (597 == requestCode) {
                // loadCards with false calls buildCards again, so mCards is rebuilt twice on this
                // path.
                buildCards(selectedDate);
                initAdapter();
                loadCards(selectedDate, false);
            } else if (1024 == requestCode) {
                long long_date = data.getLongExtra(EXT_DATA, System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTimeInMillis(long_date);
                onDateSelected(calendar);
            } else if (598 == requestCode) {
                loadCards(selectedDate, false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After this check the host is also cast to AlcBaseDateActivity, so it must be both types.
        if (!(activity instanceof CalendarCallback)) {
            throw new IllegalArgumentException("Your activity must implements CalendarFragment.CalendarCallback");
        };
        mCallback = (CalendarCallback) activity;
        dateActivity = (AlcBaseDateActivity) activity;
        // Paired with unregister in onDetach. The onEventMainThread methods receive events only
        // between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity here and unregistered in onDestroy, while getActivity can
        // still return the host.
        citySortReceiver = new CitySortReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("alc_city_sort");
        getActivity().registerReceiver(citySortReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(citySortReceiver != null){
            getActivity().unregisterReceiver(citySortReceiver);
        }
    }
    
    private class CitySortReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("alc_city_sort")) {
                Logger.error("天气 收到city广播");
                // A city sort broadcast rebinds the rows so their views are rebuilt with current
                // data.
                notifyAdapter();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // Releases the pooled card views and clears the ad beans. Ad card indexes only match again
        // after the cards are rebuilt.
        CardViewManager.getInstance().releaseAll(getActivity());
        AdCardCache.adBeans.clear();
    }

    /**
     * Goes through onDateSelected, so today's ad update event is also posted.
     */
    public void onEventMainThread(DefaultDate defaultDate){
        onDateSelected(defaultDate.calendar);
    }

    public void onEventMainThread(CalendarDate use) {
        // Leaves selectedDate as it is. It logs the click and posts a FlagEvent of type 0 computed
        // from the current selectedDate.
        if (Logger.DEBUG) {
            Logger.debug("[calendar] [update] EmsUpdateDay, date: " + TimeFormatter.format(use.calendar));
        }
        if(TimeFormatter.isSameDay(use.calendar, Calendar.getInstance())){
            EventBus.getDefault().post(new BusEventType(BusEventType.EventType.UPDATE_GDT_AD));
        }

        EventLogger.logYueliClick(getActivity());
        EventBus.getDefault().post(new FlagEvent(!AppLauncher.check(selectedDate), 0));
    }

    /**
     * NullDate and CalendarValue both replace selectedDate and move the picker, without the today
     * ad event or a card rebuild.
     */
    public void onEventMainThread(NullDate use) {
        if (Logger.DEBUG) {
            Logger.log( "CalendarFragmentLOG", "EmsUpdateWeek, date: " + TimeFormatter.format(use.calendar));
        }
        selectedDate = use.calendar;
        setPickerDate(selectedDate);
    }

    public void onEventMainThread(CalendarValue use) {
        selectedDate = use.calendar;
        if (Logger.DEBUG) {
            Logger.log( "CalendarFragmentLOG", "EmsUpdateWeek, date: " + TimeFormatter.format(use.calendar));
        }
        setPickerDate(selectedDate);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each show or hide posts the same type 0 FlagEvent that onResume posts.
        EventBus.getDefault().post(new FlagEvent(!AppLauncher.check(selectedDate), 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes right after view creation, so only later resumes rebind the rows.
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            notifyAdapter();
        }
        EventBus.getDefault().post(new FlagEvent(!AppLauncher.check(selectedDate), 0));
    }

    private boolean isFirstResume = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("[calendar] [state] onSaveInstanceState from CalendarFragment");
    }

    AlcBaseDateActivity dateActivity;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // With no date in the arguments, the fragment opens on the current moment.
        long long_calendar = args.getLong(EXT_DATA, System.currentTimeMillis());
        argDate = Calendar.getInstance();
        argDate.clear();
        argDate.setTimeInMillis(long_calendar);
        this.selectedDate = argDate;
        // Called before the picker exists, so the host learns the initial date first.
        mCallback.onCalendarDateChanged(this.selectedDate);
        // Fills mCards so getViewTypeCount2 reports every type. It does not add any cards to the
        // adapter.
        buildCards(this.selectedDate);
        
        mExpendView = (ExpendView) view.findViewById(R.id.alc_calendar_expendview);
        mDatePicker = (DatePicker) view.findViewById(R.id.alc_calendar_datepicker);
        mDatePicker.setMode(DPMode.SINGLE);
        mDatePicker.setLunarDayDisplay(true);
        mDatePicker.setTodayDisplay(true);
        mDatePicker.setShowGanzhi(AlmanacPrefs.isShowGanzhi(getActivity()));
        mDatePicker.setDate(argDate.get(Calendar.YEAR),  argDate.get(Calendar.MONTH), argDate.get(Calendar.DAY_OF_MONTH));
        weekFragment = WeekFragment.newInstance(selectedDate.getTimeInMillis());
        // commitAllowingStateLoss lets the week fragment be added even after the state has been
        // saved.
        getChildFragmentManager().beginTransaction().add(R.id.alc_clendar_float_weeklayout,weekFragment).commitAllowingStateLoss();
        mDatePicker.setOnDatePickedListener(new MonthViewListeners.OnMonthSelectListener(){
            @Override
            public void onDaySelected(CalendarDay day) {
                // day.selected picks the background path in loadCards. The host is told the new
                // date before the cards load.
                selectedDate = toCalendar(day);
                ((AlcBaseDateActivity)getActivity()).setSelectedDate(selectedDate);
                loadCards(CalendarFragment.this.selectedDate,day.selected);
                EventBus.getDefault().post(new CalendarDate(selectedDate));
                if (Logger.DEBUG) {
                    Logger.log( "CalendarFragmentLOG", "点击日期："+ DateUtils.formatCalendar("yyyy-MM-dd", selectedDate));
                }
            }
        });
        mDatePicker.setOnDateChangeListener(new MonthView.OnDateChangeListener() {
            @Override
            public void onDateChanged(int year, int monthMultiThousand, int day) {
                // Changes selectedDate in place and keeps its time of day. monthMultiThousand is
                // used as a Calendar month as it stands.
                CalendarFragment.this.selectedDate.set(year,monthMultiThousand,day);
                CalendarFragment.this.mCallback.onCalendarDateChanged(selectedDate);
                if (Logger.DEBUG) {
                    Logger.log( "CalendarFragmentLOG", "滚动日期 月份："+ CalendarFragment.this.selectedDate.get(Calendar.MONTH));
                }
            }
        });
        mDatePicker.setDPDecor(new MonthDecorator(){
            @Override
            public void drawBackground(Canvas canvas, Rect rect, Paint paint,CalendarDay day) {
                // A holiday takes precedence over a workday. The bitmap is decoded again on every
                // draw of that cell.
                if (day.holiday) {
                    int resId;
                    // LocaleUtils.regionIndex 1 selects the alternative holiday background.
                    if (LocaleUtils.regionIndex == 1){
                        resId = R.drawable.alc_yueli_holiday_hk_bg;
                    }else {
                        resId = R.drawable.alc_yueli_holiday_bg;
                    }
                    Bitmap holiday = BitmapFactory.decodeResource(StringResources.getResources(), resId);
                    canvas.drawBitmap(holiday,rect.left,rect.top,paint);
                }else if(day.workday){
                    Bitmap tiaoxiu = BitmapFactory.decodeResource(StringResources.getResources(), R.drawable.alc_yueli_tiaoxiu_bg);
                    canvas.drawBitmap(tiaoxiu,rect.left,rect.top,paint);
                }
            }
            @Override
            public void drawForeground(Canvas canvas, Rect rect, Paint paint, CalendarDay calendarDay) {
                // draws the text vertically, one character below the other
                String lunarTextStr = AlmanacTextFormatter.format(calendarDay.lunarText);
                // Each character's own width is used as the step down from rect.top. Example: two
                // characters 20 wide drawn from top 100 get baselines at 120 and 140, both at the
                // cell's horizontal center.
                float yPosition = rect.top;
                for (int i = 0; i < lunarTextStr.length(); i++) {
                    char c = lunarTextStr.charAt(i);
                    float charWidth = paint.measureText(lunarTextStr, i, i + 1);
                    yPosition += charWidth;
                    canvas.drawText(String.valueOf(c), rect.centerX(), yPosition, paint);
                }
            }
        });

        adView = view.findViewById(R.id.alc_yueli_ad_ll);
        adTextView = (TextView) adView.findViewById(R.id.alc_yueli_ad_tv);
        WeekLabelLayout weekLayout = (WeekLabelLayout) view.findViewById(R.id.alc_calendar_weeklayout);
        weekLayout.setLabels(WeekUtils.getWeekLabelItems(getActivity()));
        // Runs last because it needs adView and adTextView, found just above.
        initAds();
    }


    @Override
    public void onNoteListRequested() {

    }

    @Override
    public void onGanzhiToggled() {
        // Flips the stored preference and the picker together. The FlagEvent carries the old
        // value, and the week fragment is redrawn to match.
        boolean isGanzhi = AlmanacPrefs.isShowGanzhi(getActivity());
        mDatePicker.setShowGanzhi(!isGanzhi);
        AlmanacPrefs.setShowGanzhi(getActivity(),!isGanzhi);
        EventBus.getDefault().post(new FlagEvent(isGanzhi, 2));
        logEvent("显示干支", !isGanzhi?"开":"关");
        weekFragment.notifyAdapterChanged();
    }

    @Override
    public void onSettingsRequested() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @Override
    public void onCardManageRequested() {
        ActivityLauncher.openCardsManage(getActivity());
    }
}
