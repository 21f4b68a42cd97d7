/*
 * Serializable bean that groups a title with a list of analysis items, one health item and two
 * item lists. recycle releases only the analysis list, so health, fruit and diet keep their
 * contents.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Corporeity implements Serializable {

    public int id;
    public String title;
    public List<HealthBaseItem> analysis = new ArrayList<>();
    public HealthBaseItem health = new HealthBaseItem();
    public CorporeityItemList fruit = new CorporeityItemList();
    public CorporeityItemList diet = new CorporeityItemList();

    public int localCode = -1;

    /**
     * Clears and drops the analysis list. Afterwards the field is null, and a second call does
     * nothing.
     */
    public void recycle() {
        if (this.analysis != null) {
            this.analysis.clear();
            this.analysis = null;
        }
    }

    @Override
    public String toString() {
        return "Corporeity{" +
               "id=" + id +
               ", title='" + title + '\'' +
               ", analysis=" + analysis +
               ", health=" + health +
               ", fruit=" + fruit +
               ", diet=" + diet +
               ", localCode=" + localCode +
               '}';
    }
}
