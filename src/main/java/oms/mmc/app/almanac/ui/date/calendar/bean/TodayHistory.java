/*
 * Mutable holder for one history event with four string fields. A parser fills each field through
 * its setter, and the views read them back through the getters.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

/**
 * One "today in history" event as TodayHistoryParser reads it: year, name, page and image.
 */
public class TodayHistory {
    /**
     * All four fields stay null until their setter is called. The year is kept as the string it
     * was given and is never parsed as a number.
     */
    private String eventYear;
    private String eventName;
    private String eventUrl;
    private String eventImage;

    public String getEventYear() {
        return eventYear;
    }

    public void setEventYear(String eventYear) {
        this.eventYear = eventYear;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public void setEventImage(String eventImage) {
        this.eventImage = eventImage;
    }
}
