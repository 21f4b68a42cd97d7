/*
 * Holds one section of the discovery list: an id, a group title, the sub-entries shown in its
 * grid, a DiscoverFactory.ItemKey and the layout resource for its row. The list fragments read
 * getLayoutId by position, and DiscoverItemHolder reads getGroup and getChild when it binds the
 * card.
 */
package oms.mmc.app.almanac.home.discovery.bean;

import java.io.Serializable;
import java.util.List;

import oms.mmc.app.almanac.home.discovery.DiscoverFactory;

public class DiscoverItem implements Serializable {

    private int id;
    private String group;
    /**
     * DiscoverItemHolder's grid calls size() on this list, so it has to be set before the card is
     * bound.
     */
    private List<DiscoverSubItem> child;
    private DiscoverFactory.ItemKey itemKey;
    private int layoutId;

    public List<DiscoverSubItem> getChild() {
        return child;
    }

    public String getGroup() {
        return group;
    }

    public int getId() {
        return id;
    }

    public DiscoverFactory.ItemKey getItemKey() {
        return itemKey;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setChild(List<DiscoverSubItem> child) {
        this.child = child;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemKey(DiscoverFactory.ItemKey itemKey) {
        this.itemKey = itemKey;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
}
