/*
 * Value type for one festival name of a day; FeastManager builds and sorts these.
 */
package com.velviria.feast.core;

import java.io.Serializable;

/**
 * A festival of a day. festivalType: 0 法定节假日 (the holiday's own day), 1 放假调休 (other days
 * of a holiday and its make-up work days), 2 the main lunar and solar festivals, 3 other
 * commemorative days. id: solar 1000 + month * 100 + day, lunar 2000 + month * 100 + day (除夕
 * 3230), solar weekday festivals 4000 + month * 100 + week * 10 + weekday, holidays 6000 + the
 * holiday's number, other days 0.
 */
public class Feast implements Comparable<Feast>, Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    /**
     * Not final, because FeastManager raises a festival to type 0 when it falls on a holiday's own
     * day.
     */
    public int festivalType;

    public Feast(int id, String name, int festivalType) {
        this.id = id;
        this.name = name;
        this.festivalType = festivalType;
    }

    @Override
    public int compareTo(Feast other) {
        // Lower types sort first, so type 0 comes before types 1, 2 and 3. Within a type lower ids
        // come first, so the solar 1101 comes before the lunar 2101.
        if (festivalType != other.festivalType) {
            return festivalType < other.festivalType ? -1 : 1;
        }
        return id < other.id ? -1 : (id == other.id ? 0 : 1);
    }

    @Override
    public String toString() {
        return name;
    }
}
