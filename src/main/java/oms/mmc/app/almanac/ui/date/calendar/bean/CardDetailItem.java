/*
 * Holds a name and summary pair; its toBean and toJson both return null without reading or writing
 * JSON, so only toString renders the fields.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

import oms.mmc.app.almanac.module.bean.AbsJsonable;

public class CardDetailItem extends AbsJsonable<CardDetailItem> {

    public String name;
    public String summary;

    @Override
    public CardDetailItem toBean(String json) {
        return null;
    }

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public String toString() {
        return "CardDetailItem{" +
                "name='" + name + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
