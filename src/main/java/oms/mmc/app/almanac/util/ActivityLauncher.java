/*
 * Starts the app's screens from anywhere in the code. Each public method builds an explicit Intent
 * for one activity, fills it with extras under the shared keys "ext_data", "ext_data_1" to
 * "ext_data_5" and "ext_tag", then either starts it or returns it to the caller. Screens that
 * report back go through launchForResult with a fixed request code, which the calling activity
 * must match in onActivityResult. dispatchAction turns an integer action code into one of these
 * calls. The home screen variants all target HomeActivity and differ only in the "action_tab_type"
 * string and the date passed in "ext_data".
 */
package oms.mmc.app.almanac.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.velviria.alg.lunar.Lunar;
import com.velviria.core.utdid.UTDID;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.HealthBaseItem;
import oms.mmc.app.almanac.data.health.Bean.TestingContact;
import oms.mmc.app.almanac.dingyue.DyRichengYueLiActivity;
import oms.mmc.app.almanac.dingyue.DyTuiJianActivity;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.BaishiTongActivity;
import oms.mmc.app.almanac.ui.FestDetailActivity;
import oms.mmc.app.almanac.ui.SettingActivity;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.calendar.CardsManageActivity;
import oms.mmc.app.almanac.ui.date.calendar.FeixingDetailActivity;
import oms.mmc.app.almanac.ui.date.calendar.FootballMoreActivity;
import oms.mmc.app.almanac.ui.date.calendar.JokeMoreAcitity;
import oms.mmc.app.almanac.ui.date.calendar.ShichenDetailActivity;
import oms.mmc.app.almanac.ui.date.calendar.TabCardDetailActivity;
import oms.mmc.app.almanac.ui.date.calendar.XingxiuDetailActivity;
import oms.mmc.app.almanac.ui.date.calendar.XingyaoDetailActivity;
import oms.mmc.app.almanac.ui.date.calendar.YunshiContactsActivity;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.huangli.HuangliActivity;
import oms.mmc.app.almanac.ui.feedback.UmengConversationActivity;
import oms.mmc.app.almanac.ui.health.HealthActivity;
import oms.mmc.app.almanac.ui.health.HealthAddContactActivity;
import oms.mmc.app.almanac.ui.health.HealthContactActivity;
import oms.mmc.app.almanac.ui.health.HealthDetailActivity;
import oms.mmc.app.almanac.ui.health.HealthResultActivity;
import oms.mmc.app.almanac.ui.health.HealthSelectActivity;
import oms.mmc.app.almanac.ui.health.HealthTestActivity;
import oms.mmc.app.almanac.ui.luopan.LuoPanActivity;
import oms.mmc.app.almanac.ui.message.MessageAcitivty;
import oms.mmc.app.almanac.ui.note.NotesSearchActivity;
import oms.mmc.app.almanac.ui.user.UserScoreTaskActivity;
import oms.mmc.app.almanac.ui.zeri.HunJiaAdditionalActivity;
import oms.mmc.app.almanac.ui.zeri.HunjiashuActivity;
import oms.mmc.app.almanac.ui.zeri.ZeRiMainActivity;
import oms.mmc.app.almanac.ui.zeri.ZeriCollectActivity;
import oms.mmc.app.almanac.ui.zeri.ZeriDateActivity;
import oms.mmc.app.almanac.ui.zeri.ZeriRecordActivity;
import oms.mmc.app.almanac.ui.zeri.ZeriResultListActivity;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.weather.CityChoiceActivity;
import oms.mmc.app.almanac.weather.WeatherDetailActivity;
import oms.mmc.app.almanac.weather.utils.WeatherUtils;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.util.AppUtil;

/**
 * Holds no fields and every member is static, so it is used without an instance.
 */
public class ActivityLauncher implements CommonData {

    /**
     * Starts the activity with no extras or flags, so context is expected to be an Activity.
     */
    public static void startUserScoreTask(Context context) {
        context.startActivity(createIntent(context, UserScoreTaskActivity.class));
    }


    /**
     * Names the component directly, so the intent resolves only to that activity class; it carries
     * no flags or extras, and each caller adds its own before starting it.
     */
    private static Intent createIntent(Context context, Class<? extends Activity> clazz) {
        return new Intent(context, clazz);
    }

    /**
     * Requires the app's Application object to be an AlmanacApplication; otherwise the cast throws
     * ClassCastException.
     */
    public static void applyTheme(Activity activity, boolean storeInPreferences) {
        ((AlmanacApplication) activity.getApplication()).applyTheme(activity, storeInPreferences);
    }

    public static void openHome(Context context) {
        // Uses 0L as the date, so "ext_data" on HomeActivity is 0.
        openHomeAt(context, 0L);
    }

    /**
     * Codes 1 to 10 each map to one screen; any other value, including 0 or a negative one, does
     * nothing. title is used only by code 1. Example: actionType 3 calls
     * openHomeCalendarTab(context, 0L), which opens HomeActivity with "ext_data" 0 and
     * "action_tab_type" "t_h_calendar".
     */
    public static void dispatchAction(Context context, int actionType, String title, String subtitle) {
        switch (actionType) {
            case 1:
                // subtitle holds the URL to open in the in-app browser
                if (subtitle != null) {
                    // The URL is rewritten only when needsParams says so; whichever string results
                    // is the one opened, and a null subtitle opens nothing.
                    if (AlmanacConfig.needsParams(subtitle)) {
                        subtitle = AlmanacConfig.appendParams(context, subtitle);
                    }
                    AlcWebBrowserActivity.openWithExtra(context, subtitle, title);
                }
                break;
            case 2:
                openHomeHuangliTab(context, 0L);
                break;
            case 3:
                openHomeCalendarTab(context, 0L);
                break;
            case 4:
                openZeRiMain(context);
                break;
            case 5:
                openHomeZeriTab(context, 0L);
                break;
            case 6:
                openSigninPage(context);
                break;
            case 7:
                openHealthActivity(context, 0L);
                break;
            case 8:
                // The name of a WeatherUtils.WeatherSource constant is passed as the city string,
                // so it ends up in the weather screen's "ext_data".
                openWeather(context, WeatherUtils.WeatherSource.万年历卡片.name());
                break;
            case 9:
                openBaishiTong(context);
                break;
            case 10:
                // Opens the compass at the current moment; Calendar.getInstance() gives the
                // present time in the default time zone.
                Calendar calendar = Calendar.getInstance();
                openLuoPan(context, calendar);
                break;
            default:
                break;
        }
    }

    public static void openHomeAt(Context context, long extraData) {
        // A fresh Intent is passed, so the home screen gets only the date and the flag that
        // openHomeWithIntent adds.
        openHomeWithIntent(context, new Intent(), extraData);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added, so this works from a non-Activity context.
     * "action_from_push" is always true and the tab type is always "t_h_zeri"; only the note tab
     * extra depends on gmtbId.
     */
    public static void openHomeWithNoteTab(Context context, long extraData, int gmtbId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ext_data", extraData);
        intent.putExtra("action_tab_type", "t_h_zeri");
        intent.putExtra("action_from_push", true);
        // gmtbId 1, 2 and 3 choose "tab_bianqian", "tab_richeng" and "tab_jieri". Any value
        // outside 1 to 4 leaves "action_note_tab_type" unset.
        if (gmtbId == 1) {
            intent.putExtra("action_note_tab_type", "tab_bianqian");
        } else if (gmtbId == 2) {
            intent.putExtra("action_note_tab_type", "tab_richeng");
        } else if (gmtbId == 3) {
            intent.putExtra("action_note_tab_type", "tab_jieri");
        } else if (gmtbId == 4) {
            // For 4 the "tab_dingyue" tab is requested only when isGmPackage returns false; when
            // it returns true the intent carries no note tab extra at all.
            boolean isgm = PackageUtils.isGmPackage(context);
            if (!isgm) {
                intent.putExtra("action_note_tab_type", "tab_dingyue");
            }
        }
        context.startActivity(intent);
    }

    public static void openHunJiaDetail(Context context, long maleTime, long femaleTime, long dayTime) {
        launch(context, HunJiaAdditionalActivity.newIntent(context, maleTime, femaleTime, dayTime));
    }

    private static void launch(Context context, Intent intent) {
        context.startActivity(intent);
    }

    private static void launchForResult(Context context, Intent intent, int requestCode) {
        // The result comes back to the activity's onActivityResult under the given request code. A
        // push opening a module (ModuleRouter) has no Activity: the screen then opens without a result.
        if (!(context instanceof Activity)) {
            launch(context, intent);
            return;
        }
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openHomeWithIntent(Context context, Intent intent, long date) {
        // setClass replaces any component already on the caller's intent, while the extras and
        // flags the caller added are kept and sent along.
        intent.setClass(context, HomeActivity.class);
        intent.putExtra("ext_data", date);
        // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are
        // finished instead of a new home being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch(context, intent);
    }

    public static void openWeather(Context from_yunshi_card, String CityCode) {
        openWeatherDetail(from_yunshi_card, true, CityCode);
    }

    public static void openHunjiashuDetail(Context context, String lunarDesc, String result, long calendar, long wife, Lunar suihunbirthLunar) {
        launch(context, HunjiashuActivity.newIntent(context, lunarDesc, result, calendar, wife, suihunbirthLunar));
    }

    public static void openHealthDetail(Context context, String title, List<HealthBaseItem> data, int position, String from) {
        // Passes null as the status, so "ext_data_4" holds a null string.
        openHealthDetailWithExtra(context, title, data, position, null, from);
    }

    public static void openHealthDetailWithExtra(Context context,
                                                 String title, List<HealthBaseItem> list,
                                                 int position, String status, String from) {
        // Passes false, so "ext_tag" is false unless openHealthDetailFull is called directly.
        openHealthDetailFull(context, title, list, position, status, from, false);
    }

    public static void openHealthDetailFull(Context context,
                                            String title, List<HealthBaseItem> list,
                                            int position, String status, String from, boolean tag) {

        Intent intent = createIntent(context, HealthDetailActivity.class);
        intent.putExtra("ext_tag", tag);
        intent.putExtra("ext_data", title);
        // The list must be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException; a null list passes the cast and is stored as null.
        intent.putExtra("ext_data_1", (Serializable) list);
        intent.putExtra("ext_data_3", position);
        intent.putExtra("ext_data_4", status);
        intent.putExtra("ext_data_5", from);
        launch(context, intent);
    }

    public static void openLuoPan(Context context, Calendar c) {
        Intent intent = createIntent(context, LuoPanActivity.class);
        intent.putExtra("ext_data", c);
        launch(context, intent);
    }

    /**
     * The varargs arrive as a String[] stored under "ext_data_1"; with no feast names the array is
     * empty, not null.
     */
    public static void openFestDetail(Context context, Calendar calendar, String... feast) {
        Intent intent = createIntent(context, FestDetailActivity.class);
        intent.putExtra("ext_data", calendar);
        intent.putExtra("ext_data_1", feast);
        launch(context, intent);
    }

    public static void openHealthResult(Context context, TestingContact.TestingResult result) {
        Intent intent = createIntent(context, HealthResultActivity.class);
        intent.putExtra("ext_data", result);
        launch(context, intent);
    }

    public static void openHealthAddContact(Context context, TestingContact contact) {
        Intent intent = createIntent(context, HealthAddContactActivity.class);
        // With a null contact no "ext_data" is set, so the screen receives no contact;
        // openHealthAddNew relies on this.
        if (contact != null) {
            intent.putExtra("ext_data", contact);
        }
        // The result returns under request code 1001.
        launchForResult(context, intent, 1001);
    }

    public static void openRichengYueLi(Context context, DingYueBean bean) {
        Intent intent = createIntent(context, DyRichengYueLiActivity.class);
        // The bean goes into a Bundle whose entries putExtras copies into the intent's extras, so
        // the receiver reads it under "ext_data" like the other screens.
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("ext_data", bean);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }

    public static void openZeriDate(Context context, ZeriType type) {
        context.startActivity(ZeriDateActivity.newIntent(context, type));
    }

    public static void openZeriResultList(Context context,
                                          ZeriType type,
                                          long rangeStart,
                                          long rangeEnd,
                                          long maleTime, long femaleTime) {
        launch(context, ZeriResultListActivity.newIntent(context, type, rangeStart, rangeEnd, maleTime, femaleTime));
    }

    public static void openTabCardDetail(Context context, boolean isLocal, long startTime, int type) {
        Intent intent = createIntent(context, TabCardDetailActivity.class);
        intent.putExtra("ext_data", isLocal);
        intent.putExtra("ext_data_1", startTime);
        intent.putExtra("ext_data_2", type);

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        launch(context, intent);
    }

    public static void openWeatherDetail(Context context, boolean isMust, String cityType) {
        Intent intent = createIntent(context, WeatherDetailActivity.class);
        // isMust is stored as the boolean "ext_tag" and cityType as the string "ext_data". The
        // result returns under request code 598.
        intent.putExtra("ext_tag", isMust);
        intent.putExtra("ext_data", cityType);
        launchForResult(context, intent, 598);
    }

    public static void openZeRiMain(Context context) {
        launch(context, createIntent(context, ZeRiMainActivity.class));
    }

    /** The home screen's calendar at the day given. */
    public static void openDate(Context context, long date) {
        openHomeCalendarTab(context, date);
    }

    public static void openHomeCalendarTab(Context context, long date) {
        // No FLAG_ACTIVITY_NEW_TASK and no CLEAR_TOP are added, unlike openHomeWithIntent; context
        // is expected to be an Activity, and a new HomeActivity is placed on the current task.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("ext_data", date);
        intent.putExtra("action_tab_type", "t_h_calendar");
        context.startActivity(intent);
    }

    /**
     * Same extras as openLuoPan plus FLAG_ACTIVITY_NEW_TASK, for callers whose context is not an
     * Activity.
     */
    public static void openLuoPanNewTask(Context context, Calendar c) {
        Intent intent = createIntent(context, LuoPanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ext_data", c);
        launch(context, intent);
    }

    /**
     * The NEW_TASK variant of openZeRiMain, for callers without an Activity context.
     */
    public static void openZeRiMainNewTask(Context context) {
        Intent intent = createIntent(context, ZeRiMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(context, intent);
    }

    public static void openHomeZeriTab(Context context, long date) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("ext_data", date);
        intent.putExtra("action_tab_type", "t_h_zeri");
        context.startActivity(intent);
    }

    public static void openSigninPage(Context context) {
        // The sign-in event is logged before the URL is built, so it is recorded even if opening
        // the page later fails.
        EventLogger.logSignInCard(context);
        String dt = UTDID.getUtdid(context);
        final String urlFormat = AlmanacConfig.getBaseUrl() + "/credits/duiba/signin?dt=%s&v=%s&id=%s";
        // On API levels above M (24 and up) dt is the AppUtil device id; at M and below it is the
        // UTDID. The UTDID is fetched either way. v is the version name and id is the package
        // name.
        String url = String.format(urlFormat, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? AppUtil.getDeviceId(context) : dt, AppInfoUtil.getVersionName(context), context.getPackageName());
        // Opens the page inside AlcWebBrowserActivity, titled with the alc_home_qiandao string.
        // openSigninPageInBrowser builds the same URL, so a change to the URL must be made in both
        // methods.
        AlcWebBrowserActivity.openWithExtra(context, url, context.getString(R.string.alc_home_qiandao));
    }

    public static void openHomeDingyueTab(Context context, long date) {
        // Note tab 4 is the "tab_dingyue" case, so the tab is chosen only when isGmPackage returns
        // false.
        openHomeWithNoteTab(context, date, 4);
    }

    public static void openSigninPageInBrowser(Context context) {
        EventLogger.logSignInCard(context);
        String dt = UTDID.getUtdid(context);
        final String urlFormat = AlmanacConfig.getBaseUrl() + "/credits/duiba/signin?dt=%s&v=%s&id=%s";
        String url = String.format(urlFormat, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? AppUtil.getDeviceId(context) : dt, AppInfoUtil.getVersionName(context), context.getPackageName());
        // Same logging and URL as openSigninPage, but the page is handed to the device's default
        // browser instead of the in-app one.
        AppUtil.openDefaultBrowser(context, url);
    }


    public static void openHomeHuangliTab(Context context, long date) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("ext_data", date);
        intent.putExtra("action_tab_type", "t_h_huangli");
        context.startActivity(intent);
    }


    public static void openWeatherDetailDefault(Context context) {
        // A null city type reaches the weather screen as a null "ext_data" string, with "ext_tag"
        // true.
        openWeatherDetail(context, true, null);
    }

    public static void openHealthActivity(Context context, long calendarInMillis) {
        Intent intent = createIntent(context, HealthActivity.class);
        // The date is a millisecond timestamp under "ext_data"; dispatchAction passes 0L.
        intent.putExtra("ext_data", calendarInMillis);
        launch(context, intent);
    }

    public static void openBaishiTong(Context context) {
        // Starts the activity with no extras or flags.
        context.startActivity(new Intent(context, BaishiTongActivity.class));
    }

    public static void openHuangliDetail(Context context, long calendarInMillis) {
        Intent intent = createIntent(context, HuangliActivity.class);
        intent.putExtra("ext_data", calendarInMillis);
        // The result returns under request code 1024.
        launchForResult(context, intent, 1024);
    }

    public static void openCityChoice(Context context) {
        Intent intent = createIntent(context, CityChoiceActivity.class);
        // The result returns under request code 596.
        launchForResult(context, intent, 596);
    }

    public static void openXingxiuDetail(Context context, long calendarInMillis) {
        Intent intent = createIntent(context, XingxiuDetailActivity.class);
        // The same single millisecond "ext_data" pattern is shared by the star, planet, feixing
        // and shichen detail screens below.
        intent.putExtra("ext_data", calendarInMillis);
        launch(context, intent);
    }

    public static void openUmengConversation(Context context) {
        Intent intent = new Intent(context, UmengConversationActivity.class);
        launch(context, intent);
    }

    public static void openXingyaoDetail(Context context, long calendarInMillis) {
        Intent intent = createIntent(context, XingyaoDetailActivity.class);
        intent.putExtra("ext_data", calendarInMillis);
        launch(context, intent);
    }

    public static void openHealthTest(Context context) {
        // The result returns under request code 1002.
        launchForResult(context, createIntent(context, HealthTestActivity.class), 1002);

    }

    public static void openFeixingDetail(Context context, long calendarInMillis) {
        Intent intent = createIntent(context, FeixingDetailActivity.class);
        intent.putExtra("ext_data", calendarInMillis);
        launch(context, intent);
    }

    public static void openHealthContact(Context context) {
        Intent intent = createIntent(context, HealthContactActivity.class);
        // The result returns under request code 1003.
        launchForResult(context, intent, 1003);

    }

    /**
     * The same extra as openFeixingDetail, plus FLAG_ACTIVITY_NEW_TASK for non-Activity callers.
     */
    public static void openFeixingDetailNewTask(Context context, long calendarInMillis) {
        Intent intent = createIntent(context, FeixingDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ext_data", calendarInMillis);
        launch(context, intent);
    }

    public static void openHealthAddNew(Context context) {
        // A null contact means no "ext_data", so the add-contact screen starts empty.
        openHealthAddContact(context, null);
    }

    public static void openShichenDetail(Context context, long calendarInMillis) {
        Intent intent = createIntent(context, ShichenDetailActivity.class);
        intent.putExtra("ext_data", calendarInMillis);
        launch(context, intent);

    }

    public static void openHealthSelect(Context context) {
        Intent intent = createIntent(context, HealthSelectActivity.class);
        // The result returns under request code 1002, the same code openHealthTest uses.
        launchForResult(context, intent, 1002);
    }

    public static void openNotesSearch(Context context) {
        Intent intent = createIntent(context, NotesSearchActivity.class);
        launch(context, intent);
    }

    public static void openCardsManage(Context context) {
        // The result returns under request code 597.
        launchForResult(context, createIntent(context, CardsManageActivity.class), 597);
    }

    public static void openYunshiContacts(Context context) {
        // The result returns under request code 598, the same code openWeatherDetail uses.
        launchForResult(context, createIntent(context, YunshiContactsActivity.class), 598);
    }

    public static Intent createYunshiContactsIntent(Context context) {
        // Returns the bare intent without starting it, so the caller chooses how to launch it;
        // openYunshiContacts instead starts it for a result.
        return createIntent(context, YunshiContactsActivity.class);
    }

    public static void openZeriRecord(Context ctx) {
        launch(ctx, createIntent(ctx, ZeriRecordActivity.class));
    }

    public static void openZeriCollect(Context ctx) {
        launch(ctx, createIntent(ctx, ZeriCollectActivity.class));
    }

    public static void openSettings(Context mContext) {
        mContext.startActivity(new Intent(mContext, SettingActivity.class));
    }

    public static void openMessage(Context ctx) {
        ctx.startActivity(new Intent(ctx, MessageAcitivty.class));
    }

    public static void openFootballMore(Context ctx) {
        ctx.startActivity(new Intent(ctx, FootballMoreActivity.class));
    }

    public static Intent getAppIntent(Context ctx) {

        // ctx must itself be the AlmanacApplication instance, such as the value of
        // getApplicationContext(); an Activity or another context here makes the cast throw
        // ClassCastException.
        return ((AlmanacApplication) ctx).getNotifyIntent(ctx);
    }

    public static void openJokeMore(Context ctx) {
        ctx.startActivity(new Intent(ctx, JokeMoreAcitity.class));
    }

    public static Intent createYunshiCardIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        // The card type is stored as its enum ordinal, so reordering Card.CType constants changes
        // this number; the reader must decode it with the same ordering. No "ext_data" date is
        // set.
        intent.putExtra("alc_card_type", Card.CType.YUNSHI.ordinal());
        intent.putExtra("action_tab_type", "t_h_calendar");
        return intent;
    }

    public static void openDingyueRecommend(Context ctx) {
        ctx.startActivity(createIntent(ctx, DyTuiJianActivity.class));
    }
}
