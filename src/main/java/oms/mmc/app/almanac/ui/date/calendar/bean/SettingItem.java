/*
 * Mutable holder for one settings row with a title, note, label, checked flag and value; each
 * getter returns what its setter last stored, or null or false if that setter never ran.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

public class SettingItem {
    private String title;
    private String note;
    private String label;
    private boolean checked;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
