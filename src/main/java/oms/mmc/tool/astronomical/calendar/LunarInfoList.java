/*
 * Plain public-field holder for one day's sun and moon times at a place; it has no logic, and
 * every field is set and read directly.
 */
package oms.mmc.tool.astronomical.calendar;

/**
 * Sun and moon times of a day at a place, as "HH:mm" local time ("--:--" when it does not
 * happen that day).
 */
public class LunarInfoList {

    /** Sunrise, sunset, the sun's transit. */
    public Object s;
    public Object j;
    public Object z;
    /** Civil dawn and dusk. */
    public Object c;
    public Object h;
    /** Sunrise to sunset, and the length of the day. */
    public Object sj;
    /**
     * The sun fields are typed Object while the moon fields are String, so readers of the sun
     * fields must cast or call toString.
     */
    public Object ch;
    /** Moonrise, moonset, the moon's transit. */
    public String Ms;
    public String Mj;
    public String Mz;
}
