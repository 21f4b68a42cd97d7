/*
 * Reports analytics events through MobclickAgent.onEvent. Each method sends one fixed event id,
 * plus the caller's label when it takes one. The ids are the values seen in reports, so changing a
 * string splits its history; several ids differ from their method names. logWeatherRequestFail
 * filters by network state and logYunyinCardClicked fills in an empty label. logCopyCard,
 * logPostCard and logSmsCard reuse logWebShare with fixed labels. The class keeps no state and
 * every method is static.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.util.AppUtil;

public class EventLogger {
    public EventLogger() {
    }

    public static void logShareDetail(Context context, String label) {
        // Label-taking methods like this pass the label through unchanged. Only
        // logYunyinCardClicked substitutes anything for an empty one.
        MobclickAgent.onEvent(context, "share_alc_detail", label);
    }

    public static void logShareAppGuide(Context context, String label) {
        MobclickAgent.onEvent(context, "share_app_guide", label);
    }

    public static void logWebviewAdH5(Context context, String event) {
        MobclickAgent.onEvent(context, "alc_webview_ad_h5", event);
    }

    public static void logShareOpen(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_open", label);
    }

    public static void logShareCreate(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_create", label);
    }

    public static void logShareFollow(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_follow", label);
    }

    public static void logShareWriter(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_writer", label);
    }
    public static void logShareWriterGuest(Context context,String label){
        MobclickAgent.onEvent(context,"share_alc_writer_guest",label);
    }
    public static void logShareFlow(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_flow", label);
    }

    public static void logShareCreatePhoto(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_create_photo", label);
    }

    public static void logShareSetting(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_setting", label);
    }

    public static void logShareHotIntro(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_hot_intro", label);
    }

    public static void logShareDelete(Context context, String label) {

        // The id is "share_alc_del", not a name matching the method.
        MobclickAgent.onEvent(context, "share_alc_del", label);
    }

    public static void logShedCreate(Context context, String label){
        // The three "shed" methods report under "share_shed_*" ids, apart from the "share_alc_*"
        // family above.
        MobclickAgent.onEvent(context, "share_shed_create",label);
    }

    public static void logShedCreatePhoto(Context context, String label){
        MobclickAgent.onEvent(context, "share_shed_create_photo",label);
    }

    public static void logShedFollow(Context context,String label){
        MobclickAgent.onEvent(context, "share_shed_follow",label);
    }

    public static void logShareInvite(Context context, String event) {
        MobclickAgent.onEvent(context, "share_alc_invite", event);
    }

    public static void logShareLeadPic(Context context, String event) {
        MobclickAgent.onEvent(context, "share_alc_leadpic", event);
    }

    public static void logShareFrom(Context context, String event) {
        MobclickAgent.onEvent(context, "share_alc_from", event);
    }

/******************************************/

    //天气
    public static void logWeatherRequest(Context context, String event) {
        MobclickAgent.onEvent(context, "weather_request", event);
    }

    public static void logWeatherClicked(Context context, String event) {
        MobclickAgent.onEvent(context, "weather_clicked", event);
    }

    public static void logWeatherRequestFail(Context context, String event) {
        // A failure is counted only while a network is available, so failed requests made while
        // offline never appear.
        if (AppUtil.isNetworkAvailable(context)){
            MobclickAgent.onEvent(context, "weather_request_fail", event);
        }
    }

    //友盟统计
    public static void logHuangliPaging(Context context, int type) {
        String label = String.valueOf(type);
        // The int type is sent as its decimal string, so 3 becomes "3".
        MobclickAgent.onEvent(context, "huangli_pagingone", label);
    }

    //友盟统计——tab点击事件
    public static void logTabClicked(Context context, String tabNumber) {
        MobclickAgent.onEvent(context, "tabclicked", tabNumber);
    }

    public static void logNoticeReadAll(Context context) {
        // The memo, schedule, festival and similar methods without a label use the single-argument
        // onEvent and report only a count.
        MobclickAgent.onEvent(context, "noticereadall");
    }

    public static void logNoticeRead(Context context, String event) {
        MobclickAgent.onEvent(context, "noticeread", event);
    }

    public static void logMemoViewed(Context context) {
        MobclickAgent.onEvent(context, "memoViewed");
    }


    public static void logMemoEdit(Context context) {
        MobclickAgent.onEvent(context, "memoEdit");
    }

    public static void logMemoFastAdd(Context context) {
        MobclickAgent.onEvent(context, "memofastAdd");
    }

    public static void logMemoDelete(Context context) {
        MobclickAgent.onEvent(context, "memoDelete");
    }


    public static void logScheduleViewed(Context context) {
        MobclickAgent.onEvent(context, "scheduleViewed");
    }

    public static void logScheduleEdit(Context context) {
        MobclickAgent.onEvent(context, "scheduleEdit");
    }

    public static void logScheduleDelete(Context context) {
        MobclickAgent.onEvent(context, "scheduleDelete");
    }

    public static void logJishiSearch(Context context) {
        MobclickAgent.onEvent(context, "jishiSearch");
    }

    public static void logJishiClicked(Context context, String event) {
        MobclickAgent.onEvent(context, "jishiclicked", event);
    }

    public static void logFestivalViewed(Context context) {
        MobclickAgent.onEvent(context, "festivalViewed");
    }

    public static void logAddJishi(Context context, String event) {
        MobclickAgent.onEvent(context, "addJishi", event);
    }

    public static void logCardClick(Context context, String event) {
        // The event id is a Chinese string, not an ASCII name like the others.
        MobclickAgent.onEvent(context, "卡片点击", event);
    }

    public static void logMoreNews(Context context) {
        MobclickAgent.onEvent(context, "morenews");
    }

    public static void logHotNewsCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_hot_news");
    }

    public static void logHotBooksCard(Context context, String id) {
        MobclickAgent.onEvent(context, "alc_card_hot_books", id);
    }

    public static void logFoodsCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_foods");
    }

    public static void logXingyaoCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_xingyao");
    }

    public static void logLuopanCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_luopan");
    }

    public static void logJiugongCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_jiugong");
    }

    public static void logLotteryCard(Context context, String id) {
        // The "*Card" methods map to "alc_card_*" ids whose suffixes do not always match the
        // method name; search by id string, not by method name.
        MobclickAgent.onEvent(context, "alc_card_caipiao", id);
    }

    public static void logXingxiuCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_xingxiu");
    }

    public static void logGoodBadCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_time_goodandbad");
    }

    public static void logJokeCard(Context context, String id) {
        MobclickAgent.onEvent(context, "alc_card_joke", id);
    }

    public static void logFestivalCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_jierishendan");
    }

    public static void logFortuneCard(Context context, String id) {
        MobclickAgent.onEvent(context, "alc_card_yunshi", id);
    }

    public static void logFootballCard(Context context, String id) {
        MobclickAgent.onEvent(context, "alc_card_football", id);
    }

    public static void logHealthCard(Context context, String id) {
        MobclickAgent.onEvent(context, "alc_card_health", id);
    }

    public static void logSignInCard(Context context) {
        MobclickAgent.onEvent(context, "alc_card_signin");
    }

    public static void logYunyinCard(Context context) {
        // logYunyinCard and logYunyinCardClicked report under separate ids, so a view and a click
        // are counted apart.
        MobclickAgent.onEvent(context, "yunyincard");
    }


    /**
     * 运营卡点击
     *
     * @param clickType 点击类型
     */
    public static void logYunyinCardClicked(Context context, String clickType) {
        // Null and empty labels are both replaced by the default text before sending.
        if (TextUtils.isEmpty(clickType)) {
            clickType = "首页运营点击";
        }
        MobclickAgent.onEvent(context, "yunyincardclicked", clickType);
    }

    // 在线卡片
    public static void logOnlineCard(Context context, String clickType) {
        MobclickAgent.onEvent(context, "onlinecard", clickType);
    }


    public static void logYueliClick(Context context) {
        MobclickAgent.onEvent(context, "yueli_click");
    }


    //微天气
    public static void logWethTuijianApp(Context context, String event) {
        MobclickAgent.onEvent(context, "weth_tuijian_app", event);
    }

    public static void logWebShare(Context context, String event) {
        MobclickAgent.onEvent(context, "webShare", event);
    }

    public static void logCopyCard(Context context) {
        // This method and the next two report under "webShare", told apart only by their fixed
        // labels.
        logWebShare(context, "复制");
    }

    public static void logPostCard(Context context) {
        logWebShare(context, "贺卡");
    }

    public static void logSmsCard(Context context) {
        logWebShare(context, "短信");
    }

    public static void logDiscoverTab(Context context, String event) {
        MobclickAgent.onEvent(context, "discovertab", event);
    }

    public static void logDesktopNotifyDialog(Context context, String event) {
        MobclickAgent.onEvent(context, "desktop_notify_dialog", event);
    }

    /** Notes hub: which kind the add button created, and which sub-tab was shown. */
    public static void logNoteAdd(Context context, String label) {
        MobclickAgent.onEvent(context, "alc_note_add", label);
    }

    public static void logNoteTab(Context context, String label) {
        MobclickAgent.onEvent(context, "alc_note_tab", label);
    }

    public static void logDingYue(Context context, String label) {
        MobclickAgent.onEvent(context, "alc_dingyue", label);
    }

    public static void logDingYueEntry(Context context, String label) {
        MobclickAgent.onEvent(context, "alc_dingyue_entry", label);
    }

    /** A click on a part of a card or screen; label names the part, e.g. "运势_详情". */
    public static void logClick(Context context, String label) {
        MobclickAgent.onEvent(context, "alc_click", label);
    }

    /** Creating a shared calendar; label tells whether it carries a picture (是/否). */
    public static void logShareCreateWithImage(Context context, String label) {
        MobclickAgent.onEvent(context, "share_alc_create_image", label);
    }
}
