/*
 * Serializable record of one reminder: its calendar time in milliseconds, its calendar key, when
 * it last fired and how it repeats. RemindWrapper stores it as JSON, with repeatType kept as its
 * ordinal.
 */
package oms.mmc.app.almanac.module.remind;

import java.io.Serializable;

import oms.mmc.app.almanac.CommonData;

public class RemindBean implements Serializable {

    public long time; //日历毫秒数
    public long lastRemindTime; //上次提醒的时间
    public String id;  //日历Key
    public CommonData.YueLiEnum.RepeatType repeatType;//提醒重复的类型

    @Override
    public String toString() {
        return "RemindBean{" +
                "time=" + time +
                ", lastRemindTime=" + lastRemindTime +
                ", id='" + id + '\'' +
                ", repeatType=" + repeatType +
                '}';
    }
}
