/*
 * Health item that also holds a list of child items. It inherits id, title, content, isShow and
 * imageId, but toString prints only the list.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.util.ArrayList;
import java.util.List;

public class CorporeityItemList extends HealthBaseItem {

    public List<HealthBaseItem> list = new ArrayList<>();

    public void recycle() {
        if (this.list != null) {
            this.list.clear();
            this.list = null;
        }
    }

    @Override
    public String toString() {
        return "CorporeityItemList{" +
               "list=" + list +
               '}';
    }
}
