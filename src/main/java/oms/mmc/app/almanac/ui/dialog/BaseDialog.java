/*
 * Runs an overridable preparation hook when the lifecycle creates it. The resume, destroy and
 * clear callbacks do nothing, so subclasses add any work they need, along with the cards they
 * contribute.
 */
package oms.mmc.app.almanac.ui.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.lifecycle.LifecycleHandler;
import oms.mmc.app.almanac.ui.date.calendar.cards.BaseCard;

/**
 * BaseDialog
 */

public class BaseDialog extends LifecycleHandler {

    @Override
    public void onCreate(Context context) {
        onPrepare();
    }

    /**
     * 在{@link LifecycleHandler#onCreate(Context)}中被执行
     */
    protected void onPrepare() {
        //子类可重写
    }

    /**
     * get Cards
     *
     * @return 返回 Dialog的相关子卡们 (返回Dialog卡片样式)
     */
    public List<BaseCard> getCards(Context context) {
        // Returns a new empty list on each call, so callers can add to the result without touching
        // shared state.
        return new ArrayList<BaseCard>();
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    public void onCleared() {

    }
}
