/*
 * Carries an int note type through EventBus; the add fragments post a NoteType ordinal.
 */
package oms.mmc.app.almanac.ui.note.bean;

public class NoteTypeEvent {
    public int type;

    public NoteTypeEvent(int type) {
        this.type = type;
    }
}
