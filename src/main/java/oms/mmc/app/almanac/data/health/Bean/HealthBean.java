/*
 * One question category: a type id, its name and the questions in it, with each Item carrying its
 * own id, score type and type id. The two constants are the values Item.scoreType takes: 1 for
 * forward scoring and 2 for inverted scoring.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 健康体测的条目
public class HealthBean implements Serializable {
    // 正向性得分
    public static final int SCORE_TYPE_FORWARD = 1;
    // 反向性得分
    public static final int SCORE_TYPE_INVERTED = 2;

    /**
     * 类型id
     */
    public int type;

    /**
     * 类型中文名称字段
     */
    public String typeName;

    public List<Item> ques = new ArrayList<>();

    /**
     * Clears and nulls the question list, so any later reader of ques must expect null.
     */
    public void recycle() {
        if (this.ques != null) {
            this.ques.clear();
            this.ques = null;
        }
    }

    @Override
    public String toString() {
        return "HealthBean{" +
               "type=" + type +
               ", typeName=" + typeName +
               ", ques=" + ques +
               '}';
    }

    /**
     * Item.typeId is a separate field from the outer type, and nothing here keeps the two equal.
     */
    public static class Item implements Serializable {
        /**
         * 题号id
         */
        public int id;

        /**
         * 评分类型 1正分 2反分
         */
        public int scoreType;

        /**
         * 类型id
         */
        public int typeId;

        /**
         * 题目
         */
        public String name;

        @Override
        public String toString() {
            return "Item{" +
                   "id=" + id +
                   ", scoreType=" + scoreType +
                   ", typeId=" + typeId +
                   ", name='" + name + '\'' +
                   '}';
        }
    }
}
