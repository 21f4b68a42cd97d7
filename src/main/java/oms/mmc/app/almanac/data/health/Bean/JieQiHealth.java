/*
 * Serializable container with an id, a name and a list of JieQiHealthList groups, each of which
 * holds its own item list.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JieQiHealth implements Serializable {

    public int id;
    public String name;
    public List<JieQiHealthList> datas = new ArrayList<>();

    public int localCode = -1;

    /**
     * Clearing empties the same list object that any other holder sees. The inner groups' own
     * lists are left untouched.
     */
    public void recycle() {
        if (this.datas != null) {
            this.datas.clear();
            this.datas = null;
        }
    }

    @Override
    public String toString() {
        return "JieQiHealth{" +
               "id=" + id +
               ", name='" + name + '\'' +
               ", datas=" + datas +
               ", localCode=" + localCode +
               '}';
    }
}
