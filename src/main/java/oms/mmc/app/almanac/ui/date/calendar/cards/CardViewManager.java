/*
 * Caches one BaseCard per card type for each activity, so repeated requests for a type reuse one
 * object instead of building a new one. getInstance returns the single manager. getCardView looks
 * up or builds a card in the activity's map, and releaseAll runs each cached card's onDestroy and
 * drops that map. Ad types are not built here but taken from the activity, which must then be an
 * AlcBaseDateActivity.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.date.AlcBaseDateActivity;
import oms.mmc.app.almanac.ui.date.calendar.ad.card.AdImageCard;
import oms.mmc.app.almanac.ui.date.calendar.ad.card.AdTextCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.DefaultCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.FeixingCardView;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.FestivalCardView;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.FootballCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.GodsCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.HotNewsCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.JokeCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.LotteryCardView;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.LuopanCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.ManageCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.MottoCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.ScheduleCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.ShichenCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.TodayCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.TodayFoodCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.TodayHistoryCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.ThirdApiCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.WeatherCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.XiaoShuoCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.XingXiuCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.XingYaoCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.YiJiCard;
import oms.mmc.app.almanac.ui.date.calendar.cards.cardviews.YunshiCard;
import oms.mmc.app.almanac.util.AlmanacConfig;

/**
 * 作用：内存缓存卡片View，每种卡片只初始化一次
 */
public class CardViewManager {
    /**
     * volatile lets the double-checked lazy creation in getInstance hand a fully built instance to
     * other threads.
     */
    private static volatile CardViewManager instance;
    /**
     * Each activity's cards keyed by type ordinal, so each type holds at most one BaseCard per
     * activity until releaseAll clears that activity's map.
     */
    private HashMap<Activity, HashMap<Integer, BaseCard>> activityCards = new HashMap<Activity, HashMap<Integer, BaseCard>>();

    private CardViewManager() {
    }

    public static CardViewManager getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (CardViewManager.class) {
                if (instance == null) {
                    instance = new CardViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the activity's cached card for card's type and creates it on first request. Its
     * context is set to the given activity on every call, not only on creation.
     */
    public BaseCard getCardView(Activity activity, Card card) {
        // Fetching the map creates an empty one for an activity not seen before.
        HashMap<Integer, BaseCard> cardViews = cards(activity);
        BaseCard cardView = null;
        // Keys are ordinals, so a cached card is found by type alone; the Card's id field is not
        // consulted.
        if (cardViews.containsKey(card.type.ordinal())) {
            cardView = cardViews.get(card.type.ordinal());
            cardView.setContext(activity);

        } else {
            // Each type maps to its own card class, built with the activity as its context.
            switch (card.type) {
                case TODAY:
                    cardView = new TodayCard(activity);
                    break;
                case WETH:
                    cardView = new WeatherCard(activity);
                    break;
                case YIJI:
                    cardView = new YiJiCard(activity);
                    break;
                case SHICHEN:
                    cardView = new ShichenCard(activity);
                    break;
                case XINGYAO:
                    cardView = new XingYaoCard(activity);
                    break;
                case SHENSHA:
                    cardView = new GodsCard(activity);
                    break;
                case FEAST:
                    cardView = new FestivalCardView(activity);
                    break;
                case LUOPAN:
                    cardView = new LuopanCard(activity);
                    break;
                case XINGXIU:
                    cardView = new XingXiuCard(activity);
                    break;
                case RICHENG:
                    cardView = new ScheduleCard(activity);
                    break;
                case MANAGE:
                    cardView = new ManageCard(activity);
                    break;
                case YUNSHI:
                    cardView = new YunshiCard(activity);
                    break;
                case FEIXING:
                    cardView = new FeixingCardView(activity);
                    break;
                // Both ad types come from the activity's findCard, so passing an activity that is
                // not an AlcBaseDateActivity throws ClassCastException. If findCard returns null,
                // the card is not cached and null is returned.
                case GOOGLE_NATIVE_AD:
                case ADCARDVIEW:
                    cardView = ((AlcBaseDateActivity) activity).findCard(card);
                    break;
                case TODAYHISTORY:
                    cardView = new TodayHistoryCard(activity);
                    break;
                case HOTNEWS:
                    cardView = new HotNewsCard(activity);
                    break;
                case HEALTHINFO:
                    // The health and finance cards share ThirdApiCard and differ only in title
                    // resource and in the type parameter of the news URL built on
                    // AlmanacConfig.getBaseUrl().
                    cardView = new ThirdApiCard(activity, R.string.alc_card_title_healthinfo, AlmanacConfig.getBaseUrl() + "/newspool/topnews?qid=laohuangli&type=jiankang");
                    break;
                case CAIJING:
                    cardView = new ThirdApiCard(activity, R.string.alc_card_title_caijing, AlmanacConfig.getBaseUrl() + "/newspool/topnews?qid=laohuangli&type=caijing");
                    break;
                case CAIPIAO:
                    cardView = new LotteryCardView(activity);
                    break;
                case FOOTBALL:
                    cardView = new FootballCard(activity);
                    break;
                case TODAYFOOD:
                    cardView = new TodayFoodCard(activity);
                    break;
                case ADIMAGETYPE:
                    cardView = new AdImageCard(activity);
                    break;
                case ADTEXTTYPE:
                    cardView = new AdTextCard(activity);
                    break;
                case JOKE:
                    cardView = new JokeCard(activity);
                    break;
                case MOTTO:
                    cardView = new MottoCard(activity);
                    break;
                case XIAOSHUO:
                    cardView = new XiaoShuoCard(activity);
                    break;
                // Every current CType has its own case, so only a constant added without a case
                // lands on DefaultCard.
                default:
                    cardView = new DefaultCard(activity);
                    break;
            }
            // Only the ad branch can yield null, and this check keeps null out of the map, so the
            // next call asks findCard again.
            if (cardView != null) {
                cardView.setContext(activity);
                cardViews.put(card.type.ordinal(), cardView);
            }
        }

        return cardView;
    }

    /**
     * The map is keyed by the Activity object itself, so an activity's entries stay until
     * releaseAll removes them.
     */
    private HashMap<Integer, BaseCard> cards(Activity activity) {
        if (!activityCards.containsKey(activity)) {
            activityCards.put(activity, new HashMap<Integer, BaseCard>());
        }
        return activityCards.get(activity);
    }

    /**
     * Calls onDestroy on every card cached for the activity before emptying its cache, so the next
     * getCardView builds fresh instances; other activities keep theirs.
     */
    public void releaseAll(Activity activity) {
        // This goes through cards(), so releasing an activity with nothing cached briefly creates
        // an empty map that the final remove discards.
        HashMap<Integer, BaseCard> cardViews = cards(activity);
        Iterator<Integer> it = cardViews.keySet().iterator();
        while (it.hasNext()) {
            // The iterator is only read, never used to remove, so the map is not changed while it
            // is being walked.
            cardViews.get(it.next()).onDestroy();
        }
        activityCards.remove(activity);
    }
}
