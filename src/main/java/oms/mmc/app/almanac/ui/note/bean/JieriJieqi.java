/*
 * Holds a festival or solar term's name, description and time, and copies the name into the
 * inherited title and the time into the inherited alert time, so calling the setters is what keeps
 * both in step.
 */
package oms.mmc.app.almanac.ui.note.bean;

import oms.mmc.app.almanac.module.db.jishi.JishiMap;

/**
 * A festival or solar term of the notes' festival list. It is a JishiMap so the note screens can
 * list and open it like a note; the timestamp (seconds) is also its alert time.
 */
public class JieriJieqi extends JishiMap {

    private static final long serialVersionUID = 1L;

    private String name;
    private String desc;
    private long timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Setting the name also sets the title, so the list shows it without a separate call;
        // setting the title directly leaves name unchanged.
        setTitle(name);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** Seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // The same seconds value becomes the alert time, so the two are equal after this call.
        setAlertTime(timestamp);
    }
}
