/*
 * Plain pair of a list position and a title for a selectable item; toString labels the position
 * "pos".
 */
package oms.mmc.app.almanac.module.bean;

public class BaseSelectionItem {
    public int position;
    public String title;

    @Override
    public String toString() {
        return "BaseSelectionItem{" +
                "pos=" + position +
                ", title='" + title + '\'' +
                '}';
    }
}
