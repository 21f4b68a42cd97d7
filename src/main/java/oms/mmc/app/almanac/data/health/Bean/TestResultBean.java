/*
 * Serializable score record per type. Its four plain ints are only stored and printed, and nothing
 * here derives the converted score from the original score.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.io.Serializable;

public class TestResultBean implements Serializable {
    /**
     * type	： 体质编号
     * number	：体测题条目数
     * converScore:  转化得分
     * originalScore：原始得分
     */
    public int type;
    public int number;
    public int converScore;
    public int originalScore;

    @Override
    public String toString() {
        return "TestResultBean{" +
               "type=" + type +
               ", number=" + number +
               ", converScore=" + converScore +
               ", originalScore=" + originalScore +
               '}';
    }
}
