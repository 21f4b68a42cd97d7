/*
 * Stores the user's card order in preferences under "cards" as comma-separated type ordinals; for
 * example, TODAY, WETH, YUNSHI is stored as "0,1,10,". saveCards writes that string after removing
 * repeats, and loadCards parses it back through CType.valueOf(int). refreshCards runs until a card
 * version is marked, seeding or cleaning the saved list. The two writers are synchronized on the
 * class, so refreshCards can call saveCards while already holding the lock.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.util.Logger;

public class CardHelper {
    /**
     * If the version is already marked, refreshCards writes nothing, and loadCards returns an
     * empty list without recursing again.
     */
    public static List<Card> loadCards(Context context) {
        String typesString = getSavedCardsString(context);

        List<Card> cards = new ArrayList<Card>();
        if (!TextUtils.isEmpty(typesString)) {
            String[] types = typesString.split(",");

            for (String string : types) {
                if (!TextUtils.isEmpty(string)) {
                    // split drops the empty token after the trailing comma, and a non-numeric
                    // token makes Integer.valueOf throw NumberFormatException.
                    int type = Integer.valueOf(string);
                    cards.add(new Card(Card.CType.valueOf(type)));
                }
            }
        } else {
            // When nothing is saved, refreshCards may write a list, and the value is read again if it did.
            refreshCards(context);
            if (!TextUtils.isEmpty(getSavedCardsString(context))) {
                cards = loadCards(context);
            }
        }
        return cards;
    }

    /**
     * 保存卡片类型（先去除重复的卡片）
     */
    public synchronized static void saveCards(Context context, List<Card> tempList) {
        StringBuilder card = new StringBuilder();
        // Keeps the first card for each id, scanning inward from the end so removals don't shift
        // indexes still to visit; for example, [TODAY, WETH, TODAY] becomes [TODAY, WETH]. The
        // caller's list is modified.
        for (int i = 0; i < tempList.size(); i++) {
            for (int x = tempList.size() - 1; x > i; x--) {
                if (tempList.get(i).id == tempList.get(x).id) {
                    tempList.remove(x);
                }
            }
        }

        for (Card c : tempList) {
            card.append(c.type.ordinal());
            card.append(",");
        }
        AlmanacPrefs.setString(context, "cards", card.toString());
    }

    /**
     * 刷新卡片
     */
    public synchronized static void refreshCards(Context context) {
        if (AlmanacPrefs.hasCardVersion(context)) {
            Logger.log("[cardhelper] already update !");
            return;
        }
        // 默认卡片列表
        List<Card> tempList = Card.getCompactCards(context);

        // 已保存的卡片
        List<Card> oldList = TextUtils.isEmpty(getSavedCardsString(context))
                ? new ArrayList<Card>() : CardHelper.loadCards(context);

        // A saved list holding a single card, or nothing saved, is replaced by the compact default set.
        if (oldList.size() <= 1) {
            saveCards(context, tempList);
            Logger.log("[cardhelper] 列表无变化 返回 !");
            AlmanacPrefs.markCardVersion(context);
            return;
        }
        // 移除天象卡片
        List<Card> astroCards = Card.getAstroCards();

        for (Card astroCard : astroCards) {
            Logger.logWithTag("CardHelper", "tempType name:" + astroCard.type.name() + " id: " + astroCard.id);

            for (Card savedCard : oldList) {
                // Breaking straight after the remove leaves the for-each loop before its iterator
                // runs again, which avoids ConcurrentModificationException; only the first match
                // for each astro type is removed.
                if (astroCard.id == savedCard.id) {

                    oldList.remove(savedCard);
                    break;
                }
            }
        }

        saveCards(context, oldList);

        AlmanacPrefs.markCardVersion(context);
    }

    /**
     * 获得卡片类型
     */
    public static String getSavedCardsString(Context context) {
        return AlmanacPrefs.getStringPref(context, "cards");
    }
}
