/*
 * Builds intents that open the note screens and supplies the option lists and time arithmetic for
 * schedule reminders. The open methods start an activity directly, passing a JishiMap and flags
 * under the keys ext_data_1 to ext_data_4, so the receiving screens must read the same keys.
 * remindOptions, remindDayOptions and repeatOptions build BaseSelectionItem lists whose position
 * is the ordinal of a RemindType or RepeatType constant. applyRemindOffset turns such an ordinal
 * back into an offset from the event time. showDatePicker forwards to DatePickerHelper with a
 * fixed format flag.
 */
package oms.mmc.app.almanac.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.CommonData.YueLiEnum.NoteType;
import oms.mmc.app.almanac.CommonData.YueLiEnum.RemindType;
import oms.mmc.app.almanac.CommonData.YueLiEnum.RepeatType;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.BaseSelectionItem;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.ui.note.BianQianAddActivity;
import oms.mmc.app.almanac.ui.note.BianQianDetailActivity;
import oms.mmc.app.almanac.ui.note.JieRiActivity;
import oms.mmc.app.almanac.ui.note.RiChengHistroyActivity;
import oms.mmc.app.almanac.ui.note.RichengActivity;
import oms.mmc.app.almanac.ui.note.RichengAddActivity;

public class AlmanacNoteHelper {

    /**
     * Returns an intent aimed at RichengActivity for both RICHENG and BIRTH, and any other
     * NoteType returns an intent with no target class. Nothing is started here: the caller adds
     * any extras and starts it.
     */
    public static Intent noteIntent(Context context, NoteType type) {
        Intent intent = new Intent();
        switch (type) {
            case RICHENG:
                intent.setClass(context, RichengActivity.class);
                break;
            case BIRTH:
                intent.setClass(context, RichengActivity.class);
                break;
        }
        return intent;
    }

    /**
     * 打开日程历史内容
     *
     * @param activity activity
     */
    public static void openRichengHistory(Context activity) {
        // No extras are attached, unlike openJieRi and openRicheng.
        Intent i = new Intent(activity, RiChengHistroyActivity.class);
        activity.startActivity(i);
    }

    /**
     * 打开节日
     */
    public static void openJieRi(Activity act, JishiMap j) {
        // The record travels under ext_data_1, and putExtra only accepts it because JishiMap is
        // Serializable or Parcelable.
        Intent intent = new Intent(act, JieRiActivity.class);
        intent.putExtra("ext_data_1", j);
        act.startActivity(intent);
    }

    /**
     * 打开日程
     *
     * @param act       activity
     * @param j         记事数据
     * @param time      事件时间
     * @param hasAlarm  是否有闹钟
     * @param onlyLocal 是否只是本地
     */
    public static void openRicheng(Activity act, JishiMap j, long time, boolean hasAlarm, boolean onlyLocal) {
        // Extras ext_data_1 to ext_data_4 carry the record, event time, alarm flag and local-only
        // flag in that order, and RichengActivity must read them under the same keys. This is the
        // same screen that noteIntent targets.
        Intent i = new Intent(act, RichengActivity.class);
        i.putExtra("ext_data_1", j);
        i.putExtra("ext_data_2", time);
        i.putExtra("ext_data_3", hasAlarm);
        i.putExtra("ext_data_4", onlyLocal);
        act.startActivity(i);
    }

    public static void openRichengAdd(Context activity) {
        // Starts the add page with no extras, from any Context rather than only an Activity.
        Intent i = new Intent(activity, RichengAddActivity.class);
        activity.startActivity(i);
    }

    /**
     * 打开便签
     */
    public static void openBianQianDetail(Activity activity, JishiMap j, boolean isEdit) {
        Intent intent = new Intent(activity, BianQianDetailActivity.class);
        // isEdit goes under ext_data_2, next to the record under ext_data_1, following the same
        // key scheme as openJieRi and openRicheng.
        intent.putExtra("ext_data_1", j);
        intent.putExtra("ext_data_2", isEdit);
        activity.startActivity(intent);
    }

    /**
     * 打开便签添加页面
     */
    public static void openBianQianAdd(Activity activity) {
        Intent intent = new Intent(activity, BianQianAddActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 日程提醒时间列表
     */
    public static List<BaseSelectionItem> remindOptions(Context context) {
        // Builds five entries in display order: 0, 5, 10 and 30 minutes, then NULL. Each position
        // is an enum ordinal, not a list index, so callers must pass the item's position, not its
        // index in this list, to applyRemindOffset.
        List<BaseSelectionItem> list = new ArrayList<BaseSelectionItem>();
        BaseSelectionItem itemO = new BaseSelectionItem();
        itemO.position = RemindType.O_MIN.ordinal();
        itemO.title = context.getResources().getString(R.string.alc_remind_0_min);
        list.add(itemO);

        BaseSelectionItem itemF = new BaseSelectionItem();
        itemF.position = RemindType.FIVE_MIN.ordinal();
        itemF.title = context.getResources().getString(R.string.alc_remind_5_min);
        list.add(itemF);

        BaseSelectionItem itemT = new BaseSelectionItem();
        itemT.position = RemindType.TEN_MIN.ordinal();
        itemT.title = context.getResources().getString(R.string.alc_remind_10_min);
        list.add(itemT);

        BaseSelectionItem itemTh = new BaseSelectionItem();
        itemTh.position = RemindType.THIRTY_MIN.ordinal();
        itemTh.title = context.getResources().getString(R.string.alc_remind_30_min);
        list.add(itemTh);

        BaseSelectionItem itemN = new BaseSelectionItem();
        itemN.position = RemindType.NULL.ordinal();
        itemN.title = context.getResources().getString(R.string.alc_remind_null);
        list.add(itemN);
        return list;
    }

    /**
     * 日程重复时间列表
     */
    public static List<BaseSelectionItem> repeatOptions(Context context) {
        // Five entries in the order ONES, YEAR, MONTH, WEEK, DAY. Positions are RepeatType
        // ordinals, so reordering that enum changes what a saved selection means.
        List<BaseSelectionItem> list = new ArrayList<BaseSelectionItem>();
        BaseSelectionItem itemO = new BaseSelectionItem();
        itemO.position = RepeatType.ONES.ordinal();
        itemO.title = context.getResources().getString(R.string.alc_repeat_ones);
        list.add(itemO);

        BaseSelectionItem itemY = new BaseSelectionItem();
        itemY.position = RepeatType.YEAR.ordinal();
        itemY.title = context.getResources().getString(R.string.alc_repeat_year);
        list.add(itemY);

        BaseSelectionItem itemM = new BaseSelectionItem();
        itemM.position = RepeatType.MONTH.ordinal();
        itemM.title = context.getResources().getString(R.string.alc_repeat_month);
        list.add(itemM);

        BaseSelectionItem itemW = new BaseSelectionItem();
        itemW.position = RepeatType.WEEK.ordinal();
        itemW.title = context.getResources().getString(R.string.alc_repeat_week);
        list.add(itemW);

        BaseSelectionItem itemD = new BaseSelectionItem();
        itemD.position = RepeatType.DAY.ordinal();
        itemD.title = context.getResources().getString(R.string.alc_repeat_day);
        list.add(itemD);
        return list;
    }

    /**
     * 日程提醒时间列表（按天）
     */
    public static List<BaseSelectionItem> remindDayOptions(Context context) {
        // Day-based variant of remindOptions: O_MIN, ONE_DAY, THREE_DAY, then NULL. It shares
        // O_MIN and NULL with the minute list, so both lists reach the same cases in
        // applyRemindOffset.
        List<BaseSelectionItem> list = new ArrayList<BaseSelectionItem>();
        BaseSelectionItem itemO = new BaseSelectionItem();
        itemO.position = RemindType.O_MIN.ordinal();
        itemO.title = context.getResources().getString(R.string.alc_remind_0_min);
        list.add(itemO);

        BaseSelectionItem item1 = new BaseSelectionItem();
        item1.position = RemindType.ONE_DAY.ordinal();
        item1.title = context.getResources().getString(R.string.alc_remind_1_day);
        list.add(item1);

        BaseSelectionItem item2 = new BaseSelectionItem();
        item2.position = RemindType.THREE_DAY.ordinal();
        item2.title = context.getResources().getString(R.string.alc_remind_3_day);
        list.add(item2);

        BaseSelectionItem itemN = new BaseSelectionItem();
        itemN.position = RemindType.NULL.ordinal();
        itemN.title = context.getResources().getString(R.string.alc_remind_null);
        list.add(itemN);
        return list;
    }

    /**
     * get remind time of second
     */
    public static long applyRemindOffset(long notiTime, int remindType) {
        // remindType is expected to be a position taken from remindOptions or remindDayOptions.
        RemindType rType = RemindType.valueOf(remindType);
        // notiTime is in seconds, so each offset is in seconds. With notiTime 1,000,000 and
        // FIVE_MIN the result is 1,000,000 - 300 = 999,700. NULL, O_MIN and any constant not
        // listed leave the time unchanged.
        switch (rType) {
            // 不提醒
            case NULL:
                break;
            // 0分钟
            case O_MIN:
                break;
            // 5分钟
            case FIVE_MIN:
                notiTime -= 5 * 60;
                break;
            // 10分钟
            case TEN_MIN:
                notiTime -= 10 * 60;
                break;
            case THIRTY_MIN:
                notiTime -= 30 * 60;
                break;
            case ONE_DAY:
                // One day is 86,400 seconds, so THREE_DAY subtracts 259,200.
                notiTime -= 60 * 60 * 24;
                break;
            case THREE_DAY:
                notiTime -= 3 * 60 * 60 * 24;
                break;
        }
        return notiTime;
    }

    /**
     * 显示时间表
     */
    @Deprecated
    public static void showDatePicker(Context context, TextView showEditView, DatePickerHelper.DateSetListener listener, Calendar cal) {
        // formatDateText matches this flag to the alc_date_format_ymdhm strings, so the picked
        // date is shown down to the minute.
        long lastFlag = 1048575L;
        DatePickerHelper.showPicker(context, showEditView, listener, cal, lastFlag);
    }

}
