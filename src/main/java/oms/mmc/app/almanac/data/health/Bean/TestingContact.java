/*
 * Person entry for a test: nickname, sex, birth value, a selection flag and the result type.
 * TestingResult turns a stored type from 0 to 8 into an enum constant.
 */
package oms.mmc.app.almanac.data.health.Bean;

import java.io.Serializable;

public class TestingContact implements Serializable {
    public enum TestingResult {
        YANGXU,// 阳虚质
        YINGXU,// 阴虚质
        QIXU,// 气虚质
        TANSI,// 痰湿质
        SIRE,// 湿热质
        XUEYU,// 血瘀质
        TEBING,// 特禀质
        QIYU,// 气郁质
        PINGHE;// 平和质

        /**
         * Maps 0 to 8 onto the constants in declaration order, so 3 gives TANSI and 8 gives
         * PINGHE. Any other value, including the untested -1, falls back to YANGXU, so check type
         * before mapping.
         */
        public static TestingResult valueOf(int value) {
            switch (value) {
                case 0:
                    return YANGXU;
                case 1:
                    return YINGXU;
                case 2:
                    return QIXU;
                case 3:
                    return TANSI;
                case 4:
                    return SIRE;
                case 5:
                    return XUEYU;
                case 6:
                    return TEBING;
                case 7:
                    return QIYU;
                case 8:
                    return PINGHE;
                default:
                    return YANGXU;
            }
        }
    }

    public TestingContact() {
        // System.nanoTime has an arbitrary origin, so createTime orders contacts made in one
        // process but is not a calendar time.
        createTime = System.nanoTime();
    }

    public long createTime;
    public String nickname;
    public int sex;
    public long birth;

    public int type = -1;// 0-8 体测结果(9种)，-1未测试
    public boolean isSelect = false;// 是否选中状态

    @Override
    public String toString() {
        return "TestingContact{" +
               "createTime=" + createTime +
               ", nickname='" + nickname + '\'' +
               ", sex=" + sex +
               ", birth=" + birth +
               ", type=" + type +
               ", isSelect=" + isSelect +
               '}';
    }
}
