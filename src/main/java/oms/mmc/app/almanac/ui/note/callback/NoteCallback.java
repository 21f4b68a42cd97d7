package oms.mmc.app.almanac.ui.note.callback;

/**
 * Callback with a single completion signal, used by the note screens.
 */
public interface NoteCallback {

    void onComplete();

}
