/*
 * Base class for the calendar's home cards: a subclass builds its view in createView and fills it
 * in bindView, while bindViewWithFlag drops its flag and calls bindView. Helper methods read
 * strings, arrays and integers from StringResources. onCardClick sends a MobclickAgent analytics
 * event labelled by the subclass's getEventName. onDestroy is an empty hook that
 * CardViewManager.releaseAll calls.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.velviria.util.StringResources;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.home.cache.CardCache;

/**
 * 卡片抽象类
 */
public abstract class BaseCard extends CardCache {

    /**
     * Null until setListener is called, so subclasses reading getListener must handle null.
     */
    private CardListener listener;

    public BaseCard(Context context) {
        super(context);
    }

    public abstract View createView(LayoutInflater inflater, Bundle savedInstanceState, int position,
                                    AlmanacData data);

    protected String getString(int resId) {
        return StringResources.getString(resId);
    }

    protected String getFormattedString(int rid, Object... objs) {
        return StringResources.getString(rid, objs);
    }

    public abstract void bindView(View v, Bundle savedInstanceState, int position, AlmanacData data);

    /**
     * 默认忽略标识，直接绑定视图
     */
    public void bindViewWithFlag(View v, Bundle savedInstanceState, int position, AlmanacData data, boolean isMe) {
        bindView(v, savedInstanceState, position, data);
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    protected abstract String getEventName();

    protected void logEvent(String eventId, String eventLabel) {
        MobclickAgent.onEvent(getContext(), eventId, eventLabel);
    }

    protected String[] getStringArray(int resId) {
        return StringResources.getStringArray(resId);
    }

    protected int getInt(int id) {
        return StringResources.getInteger(id);
    }

    protected CardListener getListener() {
        return listener;
    }

    /**
     * Every click is logged under the same event id, and getEventName supplies the label that
     * tells the card types apart.
     */
    public void onCardClick() {
        logEvent("卡片点击", getEventName());
    }

    public void onDestroy() {
    }
}
