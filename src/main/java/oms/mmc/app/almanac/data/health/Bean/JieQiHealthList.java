/*
 * Named group of HealthBaseItem entries. recycle clears the items list and sets it to null, so a
 * repeated call is harmless and toString then prints null.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JieQiHealthList implements Serializable {

    public int id;
    public String name;
    public List<HealthBaseItem> items = new ArrayList<>();

    public void recycle() {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
    }

    @Override
    public String toString() {
        return "JieQiHealthList{" +
               "id=" + id +
               ", name='" + name + '\'' +
               ", items=" + items +
               '}';
    }
}
