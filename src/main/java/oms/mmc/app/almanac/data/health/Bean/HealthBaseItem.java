/*
 * Serializable display item with an id, text, a visibility flag that starts false and a string
 * image id. Other beans in this package hold lists of it.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.io.Serializable;

public class HealthBaseItem implements Serializable {

    public int id;
    public String title;
    public String content;
    public boolean isShow = false;
    // 资源ID
    public String imageId;

    @Override
    public String toString() {
        return "HealthBaseItem{" +
               "id=" + id +
               ", title='" + title + '\'' +
               ", content='" + content + '\'' +
               ", isShow=" + isShow +
               ", imageId=" + imageId +
               '}';
    }
}
