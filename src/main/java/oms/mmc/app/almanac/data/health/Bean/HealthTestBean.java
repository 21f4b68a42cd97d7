/*
 * Serializable state for one question as shown to the user: the question text and ids, its score
 * type, whether the answers are shown, and the chosen answer, which starts at -1 before any choice
 * is stored.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.io.Serializable;

public class HealthTestBean implements Serializable {
    /**
     * 是否显示答案
     */
    public boolean showRadio;

    /**
     * 题目id
     */
    public int id;

    /**
     * 题目
     */
    public String title;

    /**
     * 资源id
     */
    public int rid;

    /**
     * 类型id
     */
    public int type;

    /**
     * 选择的答案
     */
    public int checkedId = -1;

    /**
     * 评分类型
     */
    public int scoreType;

    @Override
    public String toString() {
        return "HealthTestBean{" +
               "id=" + id +
               ", showRadio=" + showRadio +
               ", title='" + title + '\'' +
               ", rid=" + rid +
               ", type=" + type +
               ", checkedId=" + checkedId +
               ", scoreType=" + scoreType +
               '}';
    }
}
