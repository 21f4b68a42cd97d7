/*
 * Describes which cards the calendar screen shows and in what order. A Card pairs a CType with
 * that type's ordinal as its id. The static factories build a fresh, mutable, ordered list for
 * each package flavour, and getCards and getCompactCards choose between them through
 * PackageUtils.isGmPackage. removeCards strips optional types from a list, and getAstroCards lists
 * the types that CardHelper drops from saved lists. CardHelper saves the ordinal, and
 * CType.valueOf(int) turns it back into a type.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.util.Logger;

/**
 * 对应每一个分类的卡片数据。
 */
public class Card {
    /**
     * Constant order matters: ordinals are saved as card ids, and valueOf(int) maps fixed numbers,
     * so inserting or reordering constants would change what saved numbers mean.
     */
    public static enum CType {
        TODAY, WETH, YIJI, SHICHEN, XINGYAO, SHENSHA, FEAST, LUOPAN,
        XINGXIU, RICHENG, YUNSHI, FEIXING, MANAGE, TODAYHISTORY, ADCARDVIEW, HOTNEWS, HEALTHINFO, CAIPIAO, FOOTBALL,
        TODAYFOOD, ADIMAGETYPE, ADTEXTTYPE, GOOGLE_NATIVE_AD, JOKE, MOTTO, XIAOSHUO, CAIJING;

        /**
         * Maps a saved number back to a type. The listed numbers match the current ordinals, but
         * 14 (ADCARDVIEW) and 22 (GOOGLE_NATIVE_AD) are not listed, so they fall back to MANAGE,
         * as do other unlisted values such as -1 or 27. For example, 23 gives JOKE, while a saved
         * 22 comes back as MANAGE.
         */
        public static CType valueOf(int value) {
            CType ret = MANAGE;
            switch (value) {
                case 0:
                    ret = TODAY;
                    break;
                case 1:
                    ret = WETH;
                    break;
                case 2:
                    ret = YIJI;
                    break;
                case 3:
                    ret = SHICHEN;
                    break;
                case 4:
                    ret = XINGYAO;
                    break;
                case 5:
                    ret = SHENSHA;
                    break;
                case 6:
                    ret = FEAST;
                    break;
                case 7:
                    ret = LUOPAN;
                    break;
                case 8:
                    ret = XINGXIU;
                    break;
                case 9:
                    ret = RICHENG;
                    break;
                case 10:
                    ret = YUNSHI;
                    break;
                case 11:
                    ret = FEIXING;
                    break;
                case 13:
                    ret = TODAYHISTORY;
                    break;
                case 15:
                    ret = HOTNEWS;
                    break;
                case 16:
                    ret = HEALTHINFO;
                    break;
                case 17:
                    ret = CAIPIAO;
                    break;
                case 18:
                    ret = FOOTBALL;
                    break;
                case 19:
                    ret = TODAYFOOD;
                    break;

                case 20:
                    ret = ADIMAGETYPE;
                    break;
                case 21:
                    ret = ADTEXTTYPE;
                    break;
                case 23:
                    ret = JOKE;
                    break;
                case 24:
                    ret = MOTTO;
                    break;

                case 25:
                    ret = XIAOSHUO;
                    break;
                case 26:
                    ret = CAIJING;
                    break;

            }
            return ret;
        }
    }

    /**
     * Cards are matched elsewhere by id or by type name rather than equals, which Card does not
     * override.
     */
    public CType type;
    public int id;

    public Card(CType type) {
        this.type = type;
        // id equals the ordinal at construction, e.g. TODAY gives 0 and CAIJING gives 26.
        id = type.ordinal();
    }

    /**
     * Twelve-card set used by getCompactCards outside the GM package.
     */
    public static List<Card> getReducedCards() {
        List<Card> mCards = new ArrayList<Card>();
        mCards.add(new Card(Card.CType.TODAY));
        mCards.add(new Card(Card.CType.YUNSHI));
        mCards.add(new Card(Card.CType.WETH));
        mCards.add(new Card(Card.CType.HEALTHINFO));
        mCards.add(new Card(Card.CType.CAIJING));
        mCards.add(new Card(Card.CType.JOKE));
        mCards.add(new Card(Card.CType.HOTNEWS));
        mCards.add(new Card(Card.CType.XIAOSHUO));
        mCards.add(new Card(Card.CType.FOOTBALL));
        mCards.add(new Card(Card.CType.CAIPIAO));
        mCards.add(new Card(Card.CType.TODAYHISTORY));
        mCards.add(new Card(Card.CType.TODAYFOOD));
        return mCards;
    }

    /**
     * Thirteen-card set returned by getCards outside the GM package; unlike the reduced set it
     * adds FEAST and places HOTNEWS and TODAYHISTORY right after the weather card.
     */
    public static List<Card> getFullCards() {
        List<Card> mCards = new ArrayList<Card>();
        mCards.add(new Card(Card.CType.TODAY));
        mCards.add(new Card(Card.CType.YUNSHI));
        mCards.add(new Card(Card.CType.WETH));
        mCards.add(new Card(Card.CType.HOTNEWS));
        mCards.add(new Card(Card.CType.TODAYHISTORY));
        mCards.add(new Card(Card.CType.HEALTHINFO));
        mCards.add(new Card(Card.CType.CAIJING));
        mCards.add(new Card(Card.CType.CAIPIAO));
        mCards.add(new Card(Card.CType.FOOTBALL));
        mCards.add(new Card(Card.CType.TODAYFOOD));
        mCards.add(new Card(Card.CType.JOKE));
        mCards.add(new Card(Card.CType.XIAOSHUO));
        mCards.add(new Card(CType.FEAST));
        return mCards;
    }

    /**
     * Three-card set for the GM package's compact list.
     */
    public static List<Card> getMinimalCards() {
        List<Card> mCards = new ArrayList<Card>();
        mCards.add(new Card(Card.CType.TODAY));
        mCards.add(new Card(Card.CType.YUNSHI));
        mCards.add(new Card(Card.CType.WETH));
        return mCards;
    }

    /**
     * Four-card set returned by getCards for the GM package, ending with FEAST.
     */
    public static List<Card> getDefaultCards() {
        List<Card> mCards = new ArrayList<Card>();
        mCards.add(new Card(Card.CType.TODAY));
        mCards.add(new Card(Card.CType.WETH));
        mCards.add(new Card(Card.CType.YUNSHI));
        mCards.add(new Card(Card.CType.FEAST));

        return mCards;
    }

    public static List<Card> getCards(Context context) {
        // The GM package gets the four default cards; any other package gets the thirteen full
        // cards.
        return PackageUtils.isGmPackage(context) ? getDefaultCards() : getFullCards();
    }

    /**
     * Removes, in place, entries whose type appears in getRemovableCards and returns the same list
     * object, so callers holding the list see the change.
     */
    public static List<Card> removeCards(List<Card> mCards) {
        List<Card> removableCards = getRemovableCards();

        for (int i = 0; i < removableCards.size(); i++) {
            Card c = removableCards.get(i);
            for (int j = 0; j < mCards.size(); j++) {
                Card md = mCards.get(j);
                // 对已存在的卡片集合
                if (md.type.name().equals(c.type.name())) {
                    Logger.log("[Card] 移除卡片：" + md.type.name());
                    mCards.remove(j);
                }
            }
        }

        return mCards;
    }

    /**
     * Types treated as optional by removeCards: weather, the content feeds and the ad types.
     */
    public static List<Card> getRemovableCards() {
        List<Card> mCards = new ArrayList<Card>();
        mCards.add(new Card(Card.CType.WETH));
        mCards.add(new Card(Card.CType.HOTNEWS));

        mCards.add(new Card(Card.CType.HEALTHINFO));
        mCards.add(new Card(Card.CType.CAIPIAO));
        mCards.add(new Card(Card.CType.FOOTBALL));
        mCards.add(new Card(Card.CType.TODAYFOOD));
        mCards.add(new Card(Card.CType.ADIMAGETYPE));
        mCards.add(new Card(Card.CType.ADTEXTTYPE));
        mCards.add(new Card(Card.CType.ADCARDVIEW));
        mCards.add(new Card(Card.CType.CAIJING));
        mCards.add(new Card(CType.JOKE));
        mCards.add(new Card(CType.MOTTO));
        mCards.add(new Card(CType.XIAOSHUO));
        return mCards;
    }

    /**
     * Types that CardHelper.refreshCards strips from a saved list before saving it again.
     */
    public static List<Card> getAstroCards() {
        List<Card> mCards = new ArrayList<Card>();

        mCards.add(new Card(CType.YIJI));
        mCards.add(new Card(CType.SHICHEN));
        mCards.add(new Card(CType.XINGYAO));
        mCards.add(new Card(CType.SHENSHA));
        mCards.add(new Card(CType.LUOPAN));
        mCards.add(new Card(CType.XINGXIU));

        mCards.add(new Card(CType.FEIXING));
        return mCards;
    }

    public static List<Card> getCompactCards(Context context) {
        // The GM package gets three cards, other packages twelve.
        return PackageUtils.isGmPackage(context) ? getMinimalCards() : getReducedCards();
    }

    /**
     * hashCode is included so that separate Card instances of the same type can be told apart in
     * logs.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Card{");
        builder.append("type=");
        builder.append(type);
        builder.append(", id=");
        builder.append(id);

        builder.append(", hash=");
        builder.append(hashCode());
        builder.append("}");
        return builder.toString();
    }
}
