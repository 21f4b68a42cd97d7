/*
 * Event object carrying one of three event kinds, fixed when it is constructed.
 */
package oms.mmc.app.almanac.busevent;

public class BusEventType {
    public enum EventType {
        SHOW_HOME_DIALOG_INFO, UPDATE_GDT_AD, UPDATE_HUANGLIITEM
    }
    public EventType eventType;
    public BusEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
