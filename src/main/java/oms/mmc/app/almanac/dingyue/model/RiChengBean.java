/*
 * Gson-mapped schedule item with local display fields. getState works out whether the item is
 * already in the local schedule. It first compares r_time, in seconds, with the current time. For
 * a future item it queries the local records for the start of that item's day and looks for one
 * whose CId equals aid, keeping a match in jishiMap so callers can reach the stored record.
 */
package oms.mmc.app.almanac.dingyue.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.util.DateUtils;

public class RiChengBean implements Serializable {
    // 状态值{0,1,-1} 0 未订阅(可订阅), 1 已订阅(已加入到日程中), -1 过期(不可订阅)
    public static final int STATE_NO_DINGYUE = 0;
    public static final int STATE_DINGYUEED = 1;
    public static final int STATE_OVER = -1;
    // 用来显示不同的View
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_TOP = 1;
    public static final int VIEW_TYPE_YUELI = 2;
    public static final int VIEW_TYPE_LOADING = 3;

    @SerializedName("sid")
    @Expose
    public String sid;
    @SerializedName("aid")
    @Expose
    public String aid;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("desc")
    @Expose
    public String desc;
    @SerializedName("img")
    @Expose
    public String img;
    @SerializedName("r_time") // 日程的时间，秒
    @Expose
    public long r_time;
    @SerializedName("r_type")
    @Expose
    public int r_type;

    /***
     * 以下是非服务器数据字段
     */

    public long selectTime = System.currentTimeMillis() / 1000L;

    // 状态值{0,1,-1} 0 未订阅, 1 已订阅(已加入到日程中), -1 过期
    public int state = 0;
    public int viewType = 0;// 0列表 1 头部

    public JishiMap jishiMap;// 如果此日程已经加入到日程表,那么该字段不会为空

    public AuthorBean authorBean;

    /**
     * Recomputes state, stores it and returns it on every call. Example: r_time one hour ago gives
     * STATE_OVER without reading the records. r_time tomorrow with a matching record gives
     * STATE_DINGYUEED. A future item with no match gets STATE_NO_DINGYUE, and jishiMap keeps
     * whatever an earlier call set.
     */
    public int getState(Context context) {
        if (System.currentTimeMillis() / 1000 > r_time) {
            // 日程事件超过了,那么需要过期的处理
            state = STATE_OVER;
        } else {
            Calendar calendar = Calendar.getInstance();
            // r_time is in seconds, so it is scaled to milliseconds for the Calendar before the
            // day start is taken.
            calendar.setTimeInMillis(r_time * 1000);
            long calendarDayStartToSeconds = DateUtils.calendarDayStartSeconds(calendar);
            List<JishiMap> jishiMaps = JishiDBUtils.getInstance(context).queryByDayOfTimestamp(calendarDayStartToSeconds);
            Map<String, JishiMap> jishiMapMap = new HashMap<>();
            // Indexes the day's records by CId; when two records share a CId, the later one wins.
            for (int i = 0, size = jishiMaps.size(); i < size; i++) {
                JishiMap jishiMap = jishiMaps.get(i);
                jishiMapMap.put(jishiMap.getCId(), jishiMap);
            }
            if (jishiMapMap.containsKey(aid)) {
                // 这个如果包含了,那么就需要把这个Map保留下来
                JishiMap jishiMap = jishiMapMap.get(aid);
                this.jishiMap = jishiMap;
                state = STATE_DINGYUEED;
            } else {
                state = STATE_NO_DINGYUE;
            }
        }

        return state;
    }

    @Override
    public String toString() {
        return "RiChengBean{" +
                "jishiMap=" + jishiMap +
                ", authorBean=" + authorBean +
                ", state=" + state +
                ", viewType=" + viewType +
                ", sid='" + sid + '\'' +
                ", aid='" + aid + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", img='" + img + '\'' +
                ", r_time=" + r_time +
                ", r_type=" + r_type +
                '}';
    }
}
