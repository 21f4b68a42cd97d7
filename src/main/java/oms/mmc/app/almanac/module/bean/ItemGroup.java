/*
 * Groups AppItem entries behind an enabled flag; setItems keeps the given list itself, not a copy.
 */
package oms.mmc.app.almanac.module.bean;

import java.util.List;

public class ItemGroup {

    private boolean enabled;
    private List<AppItem> items;

    public void setItems(List<AppItem> items) {
        this.items = items;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<AppItem> getItems() {
        return items;
    }
}
