/*
 * Shows the settings screen and stores each change the moment a switch or picker is used. onCreate
 * loads the option lists and a required push notice dialog, then loadSettings records the starting
 * values and binds every switch, label and row. onCheckedChanged and onSelected write to
 * AlmanacPrefs and start any side effect such as sticky notifications or reminder services.
 * Leaving through Back or the home button runs applyChangesAndFinish, which compares the stored
 * values with the starting ones. It then either just finishes or clears cached data and relaunches
 * the app's launch activity.
 */
package oms.mmc.app.almanac.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Calendar;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.data.cache.CacheManager;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.service.LunarRemindService;
import oms.mmc.app.almanac.service.PublicHolidayRemindService;
import oms.mmc.app.almanac.social.WXService;
import oms.mmc.app.almanac.ui.dialog.PushNoticeDialog;
import oms.mmc.app.almanac.ui.feedback.UmengConversationActivity;
import oms.mmc.app.almanac.view.AlcSettingSwitchView;
import oms.mmc.app.almanac.view.OptionPopup;
import oms.mmc.liba_login.model.LoginRouter;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

/**
 * Settings screen. loadSettings snapshots the stored preferences into fields, the switches and
 * pickers write changes straight to AlmanacPrefs, and applyChangesAndFinish compares the two when the user
 * leaves to decide whether the app must reload and relaunch.
 */
public class SettingActivity extends AlcBaseAdActivity implements View.OnClickListener,
		AlcSettingSwitchView.OnCheckedChangeListener, OptionPopup.OnOptionSelectedListener {

	/**
	 * Labels showing the current choice of each picker row; onSelected updates them right after it
	 * stores a new choice.
	 */
	private TextView animationTextView;
	private TextView languageTextView;
	private TextView regionTextView;
	private TextView firstDayTextView;

	/**
	 * Built on first use and then reused; onSelected tells which list was picked from by comparing
	 * the popup reference with these fields.
	 */
	private OptionPopup animationPicker;
	private OptionPopup languagePicker;
	private OptionPopup regionPicker;
	private OptionPopup firstDayPicker;

	/**
	 * Display texts filled in onCreate before loadSettings runs, which indexes them with the
	 * stored positions.
	 */
	private String[] regionItems;
	private String[] firstDayItems;

	private String[] animationItems;
	private String[] languageItems;

	/**
	 * Of these, only the festival flags and yueliHome can mark the exit as dirty; notesWindow,
	 * festivalWindow, badWeatherWindow and localPush only trigger an analytics event when they
	 * differ.
	 */
	private boolean internationalFestival;
	private boolean traditionalFestival;
	private boolean nativeFestival;
	private boolean jieqiFestival;
	private boolean foFestival;
	private boolean daoFestival;
	private boolean notesWindow;
	private boolean festivalWindow;
	private boolean badWeatherWindow;
	private boolean localPush;
	private boolean yueliHome;

	/**
	 * List positions, not raw preference values: firstDayIndex is converted from a Calendar day by
	 * toFirstDayIndex.
	 */
	private int animationIndex;
	private int languageIndex;
	private int regionIndex;
	private int firstDayIndex;
	/**
	 * Found in onCreate, which throws if it is missing, so onCheckedChanged and onClick can call
	 * it without a null check.
	 */
	private PushNoticeDialog versionControl;

	/**
	 * Links a switch with its text label: the label's tag holds the switch so onClick can forward
	 * a tap on the text, and the switch's tag holds the preference key that onCheckedChanged reads
	 * back.
	 */
	private void bindSwitch(int switchId, int textId, boolean checked, Object tag, AlcSettingSwitchView.OnCheckedChangeListener listener) {
		AlcSettingSwitchView switchView = (AlcSettingSwitchView) findViewById(switchId);
		TextView textView = (TextView) findViewById(textId);
		textView.setTag(switchView);
		textView.setOnClickListener(this);
		// The checked state is set before this activity is attached as listener, so loading the
		// screen cannot call back into onCheckedChanged and write preferences.
		switchView.setChecked(checked);
		switchView.setTag(tag);
		switchView.setOnSettingSwitchCheckedListener(listener);
	}

	/**
	 * These fields are the baseline for applyChangesAndFinish and are set only here, from onCreate. A change
	 * made and undone in the same visit therefore counts as no change.
	 */
	private void loadSettings() {
		internationalFestival = AlmanacPrefs.isInternationalHuangli(this);
		traditionalFestival = AlmanacPrefs.isTraditionalHuangli(this);
		nativeFestival = AlmanacPrefs.isNativeHuangli(this);
		jieqiFestival = AlmanacPrefs.isJieqiHuangli(this);
		// These local values only set the switches' starting state; they are not kept, so
		// applyChangesAndFinish never compares them.
		boolean pushEnable = AlmanacPrefs.isPushInfoEnable(this);
		boolean voiceEnable = AlmanacPrefs.isVoiceEnable(this);
		localPush = AlmanacPrefs.isLocalPush(this);
		boolean localNotify = AlmanacPrefs.isLocalNotify(this);
		boolean localWeth = AlmanacPrefs.isLocalWeth(this);
		boolean autoUpdate = AlmanacPrefs.isAutoUpdate(this);
		daoFestival = AlmanacPrefs.isDaoHuangli(this);
		foFestival = AlmanacPrefs.isFoHuangli(this);
		animationIndex = AlmanacPrefs.getAnimation(this);
		// The language baseline comes from the locale in use, while applyChangesAndFinish compares against
		// AlmanacPrefs.getLanguage.
		languageIndex = LocaleUtils.languageMode;
		regionIndex = AlmanacPrefs.getRegion(this);
		badWeatherWindow = AlmanacPrefs.getBooleanOr(this, "notify_bad_weather_window", true);
		// The festival window defaults to off in the free version and on otherwise. applyChangesAndFinish
		// must use the same defaults, or an unset key would be logged as a change.
		if (PackageUtils.isFreeVersion(this)) {
			festivalWindow = AlmanacPrefs.getBooleanOr(this, "notify_festival_window", false);
		} else {
			festivalWindow = AlmanacPrefs.getBooleanOr(this, "notify_festival_window", true);
		}
		notesWindow = AlmanacPrefs.getBooleanOr(this, "notify_notes_window", true);
		// Stored as a Calendar day constant, so it is turned into a list position; for example
		// Calendar.MONDAY (2) becomes 1.
		firstDayIndex = toFirstDayIndex(AlmanacPrefs.getWeekHead(this));

		languageTextView = (TextView) findViewById(R.id.setting_language_textview);
		regionTextView = (TextView) findViewById(R.id.setting_region_textview);
		firstDayTextView = (TextView) findViewById(R.id.setting_firstday_textview);
		animationTextView = (TextView) findViewById(R.id.setting_animation_textview);

		// The free version hides the account section, and its rows get no click listener.
		if (PackageUtils.isFreeVersion(this)) {
			findViewById(R.id.setting_user_info_root).setVisibility(View.GONE);
		} else {
			findViewById(R.id.setting_user_info).setOnClickListener(this);
			findViewById(R.id.setting_change_password).setOnClickListener(this);
		}

		findViewById(R.id.setting_language_layout).setOnClickListener(this);
		findViewById(R.id.setting_region_layout).setOnClickListener(this);
		findViewById(R.id.setting_firstday_layout).setOnClickListener(this);
		findViewById(R.id.setting_animation_layout).setOnClickListener(this);
		findViewById(R.id.setting_help_feedback_text).setOnClickListener(this);
		findViewById(R.id.setting_help_rate_text).setOnClickListener(this);
		findViewById(R.id.setting_help_about_text).setOnClickListener(this);
		findViewById(R.id.setting_version_update_text).setOnClickListener(this);
		findViewById(R.id.setting_weixin_tv).setOnClickListener(this);

		// The WeChat row gets its listener above but is hidden here, so in the free version it
		// cannot be tapped.
		if (PackageUtils.isFreeVersion(this)) {
			findViewById(R.id.setting_weixin_tv).setVisibility(View.GONE);
			findViewById(R.id.setting_auto_update_view).setVisibility(View.GONE);

			findViewById(R.id.setting_notify_notes_window_root).setVisibility(View.GONE);
			findViewById(R.id.setting_notes_window_div).setVisibility(View.GONE);
			findViewById(R.id.setting_bad_weather_window_root).setVisibility(View.GONE);
			findViewById(R.id.setting_bad_weather_window_div).setVisibility(View.GONE);
		} else {
			// These two switches are bound only outside the free version; in the free version
			// their keys keep whatever value is stored or the defaults read above.
			bindSwitch(R.id.setting_notify_notes_window, R.id.setting_notify_notes_window_tv,
					notesWindow, "notify_notes_window", this);
			bindSwitch(R.id.setting_bad_weather_window, R.id.setting_bad_weather_window_tv,
					badWeatherWindow, "notify_bad_weather_window", this);
		}

		// Builds the update row text: the check-update label followed by "(version)" at 80% size
		// in the version colour.
		TextView versionText = (TextView) findViewById(R.id.setting_version_update_text);
		String versionName = getString(R.string.alc_version_name, AppInfoUtil.getVersionName(this));
		SpannableString str = new SpannableString("(" + versionName + ")");
		str.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.alc_version_color)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(getString(R.string.almanac_check_update));
		ssb.append(str);
		versionText.setText(ssb);

		bindSwitch(R.id.setting_international_checkbox, R.id.setting_international_checkbox_tv, internationalFestival, "huangli_setting_internation", this);
		bindSwitch(R.id.setting_traditional_checkbox, R.id.setting_traditional_checkbox_tv, traditionalFestival, "huangli_setting_traditional", this);
		bindSwitch(R.id.setting_jieqi_checkbox, R.id.setting_jieqi_checkbox_tv, jieqiFestival, "huangli_setting_jieqi", this);
		bindSwitch(R.id.setting_push_info_enable, R.id.setting_push_info_enable_tv, pushEnable, "notify_push_info_enable", this);
		bindSwitch(R.id.setting_voice_enable, R.id.setting_voice_enable_tv, voiceEnable, "notify_voice_enable", this);

		bindSwitch(R.id.setting_native_checkbox, R.id.setting_native_checkbox_tv, nativeFestival, "huangli_setting_native", this);
		bindSwitch(R.id.setting_fo_checkbox, R.id.setting_fo_checkbox_tv, foFestival, "huangli_setting_fo", this);
		bindSwitch(R.id.setting_dao_checkbox, R.id.setting_dao_checkbox_tv, daoFestival, "huangli_setting_dao", this);

		bindSwitch(R.id.setting_local_push_checkbox, R.id.setting_local_push_checkbox_tv, localPush, "enable_show_local_push", this);
		bindSwitch(R.id.setting_local_notify_checkbox, R.id.setting_local_notify_checkbox_tv, localNotify, "enable_show_local_notify", this);
		bindSwitch(R.id.setting_local_notify_weth_checkbox, R.id.setting_local_notify_weth_checkbox_tv, localWeth, "enable_show_local_weth", this);
		bindSwitch(R.id.setting_auto_update_checkbox, R.id.setting_auto_update_checkbox_tv, autoUpdate, "enable_auto_update", this);

		// Home mode is an int preference where 1 means the yueli home; the switch shows true only
		// for that value.
		yueliHome = AlmanacPrefs.getHomeMode(this) == 1;
		bindSwitch(R.id.setting_launch_yueli_checkbox, R.id.setting_launch_yueli_checkbox_tv, yueliHome, "home_mode", this);
		// The holiday and lunar 1/15 switches read the preference directly and keep no starting
		// value, so changing them never marks the exit as dirty.
		bindSwitch(R.id.setting_local_holiday_checkbox, R.id.setting_local_holiday_checkbox_tv, AlmanacPrefs.getBooleanPref(this, "notify_jeiri_jieqi"),
				"notify_jeiri_jieqi", this);
		bindSwitch(R.id.setting_local_notify_1_15_checkbox, R.id.setting_local_notify_1_15_checkbox_tv, AlmanacPrefs.getBooleanPref(this, "notify_lunar_1_15"),
				"notify_lunar_1_15", this);

		bindSwitch(R.id.setting_local_holiday_window, R.id.setting_local_holiday_window_tv, festivalWindow, "notify_festival_window", this);

		// The index is capped at 2, so a stored animation value of 4 shows the item at position 2;
		// lower values are used as they are.
		animationTextView.setText(animationItems[animationIndex > 2 ? 2 : animationIndex]);
		// languageIndex comes from LocaleUtils.languageMode, so the label shows the language in
		// effect rather than the stored choice.
		languageTextView.setText(languageItems[languageIndex]);
		regionTextView.setText(regionItems[regionIndex]);
		firstDayTextView.setText(firstDayItems[firstDayIndex]);

		// The push token row is shown only in debug builds.
		TextView tokenTextView = (TextView) findViewById(R.id.setting_token);
		if (Logger.DEBUG) {
			tokenTextView.setText("友盟token值:" + ((AlmanacApplication) getApplicationContext()).getToken());
		} else {
			tokenTextView.setVisibility(View.GONE);
		}
	}

	private void showAnimationPicker() {
		if (animationPicker == null) {
			animationPicker = new OptionPopup(this, animationItems, this);
		}
		// The preselected item comes from the stored preference, not the starting field, so
		// reopening the picker shows the latest choice.
		int selected = AlmanacPrefs.getAnimation(this);
		animationPicker.show(getWindow().getDecorView(), selected);
	}

	private void showLanguagePicker() {
		if (languagePicker == null) {
			languagePicker = new OptionPopup(this, languageItems, this);
		}
		int selected = AlmanacPrefs.getLanguage(this);
		languagePicker.show(getWindow().getDecorView(), selected);
	}

	private void showRegionPicker() {
		if (regionPicker == null) {
			regionPicker = new OptionPopup(this, regionItems, this);
		}
		int selected = AlmanacPrefs.getRegion(this);
		regionPicker.show(getWindow().getDecorView(), selected);
	}

	private void showFirstDayPicker() {
		if (firstDayPicker == null) {
			firstDayPicker = new OptionPopup(this, firstDayItems, this);
		}
		// Converted to a list position the same way loadSettings does, so the popup marks the
		// matching row.
		firstDayPicker.show(getWindow().getDecorView(), toFirstDayIndex(AlmanacPrefs.getWeekHead(this)));
	}

	@Override
	public void onCheckedChanged(AlcSettingSwitchView view, boolean checked) {
		// The tag is the preference key set by bindSwitch; the branches below choose the side
		// effect by comparing against it.
		String key = (String) view.getTag();
		// home_mode is the one key stored as an int (1 or 0) instead of a boolean; every other key
		// goes through setBooleanPref.
		if ("home_mode".equals(key)) {
			AlmanacPrefs.setHomeMode(this, checked ? 1 : 0);
			trackEvent("默认启动万年历", checked ? "是" : "否");
		} else {
			AlmanacPrefs.setBooleanPref(this, key, checked);
		}

		// The week and weather sticky notifications are shown or cancelled at once instead of
		// waiting for the next refresh.
		if ("enable_show_local_notify".equals(key)) {
			MobclickAgent.onEvent(this, "local_notify_settings", String.valueOf(checked));
			if (checked) {
				AlmanacNotifier.showWeekSticky(this);
			} else {
				AlmanacNotifier.cancelWeekSticky(this);
			}
		} else if ("enable_show_local_weth".equals(key)) {
			MobclickAgent.onEvent(this, "local_ntfy_weth_settings", String.valueOf(checked));
			if (checked) {
				// Turning weather on also enables weather notifying in WeatherFormatter and asks
				// it to refresh; turning it off only cancels the sticky notification.
				AlmanacNotifier.showWeatherSticky(this, true);
				WeatherFormatter.setNotifyEnabled(this, true);
				WeatherFormatter.refresh(this);
			} else {
				AlmanacNotifier.cancelWeatherSticky(this);
			}
		} else if ("notify_jeiri_jieqi".equals(key)) {
			// The new value is already stored above when the reminder service starts, so the
			// service reads the changed setting.
			Intent intent = new Intent(this, PublicHolidayRemindService.class);
			startService(intent);
		} else if ("notify_lunar_1_15".equals(key)) {
			Intent intent = new Intent(this, LunarRemindService.class);
			startService(intent);
		}
		// The push switch also shows or dismisses the version control's notice, then stores the
		// value through the dedicated setter as well.
		if ("notify_push_info_enable".equals(key)) {
			trackEvent("isPushClosed", checked ? "打开" : "关闭");
			if (checked) {
				versionControl.onShowNotice();
				AlmanacPrefs.setPushInfoEnable(this, true);
			} else {
				versionControl.onDismissNotice();
				AlmanacPrefs.setPushInfoEnable(this, false);
			}
		}
		if ("notify_voice_enable".equals(key)) {
			AlmanacPrefs.setVoiceEnable(this, checked);
		}
		if ("enable_auto_update".equals(key)) {
			AlmanacPrefs.setAutoUpdate(this, checked);
		}

		// The three window keys are written again here with the same value that setBooleanPref
		// stored above.
		if ("notify_festival_window".equals(key)) {
			AlmanacPrefs.setBooleanPref(this, "notify_festival_window", checked);
		} else if ("notify_bad_weather_window".equals(key)) {
			AlmanacPrefs.setBooleanPref(this, "notify_bad_weather_window", checked);
		} else if ("notify_notes_window".equals(key)) {
			AlmanacPrefs.setBooleanPref(this, "notify_notes_window", checked);
		}
	}

	@Override
	public void onSelected(OptionPopup pop, int index) {
		// The popup reference picks the branch; index is the tapped row and is also used to choose
		// the label text.
		if (pop == languagePicker) {
			AlmanacPrefs.setLanguage(this, index);
			String language = languageItems[index];
			languageTextView.setText(language);
			trackEvent("语言设置", language);
		} else if (pop == regionPicker) {
			AlmanacPrefs.setRegion(this, index);
			String region = regionItems[index];
			regionTextView.setText(region);

			trackEvent("地区设置", region);
		} else if (pop == firstDayPicker) {
			// Inverse of toFirstDayIndex: row 1 stores Calendar.MONDAY (2), row 2
			// Calendar.SATURDAY (7), and row 0 or any other row stores Calendar.SUNDAY (1).
			int head;
			switch (index) {
			case 1:
				head = Calendar.MONDAY;
				break;
			case 2:
				head = Calendar.SATURDAY;
				break;
			case 0:
			default:
				head = Calendar.SUNDAY;
				break;
			}
			AlmanacPrefs.setWeekHead(this, head);
			firstDayTextView.setText(firstDayItems[index]);
		} else if (pop == animationPicker) {
			AlmanacPrefs.setAnimation(this, index);
			animationTextView.setText(animationItems[index]);
		}
	}

	public void applyChangesAndFinish() {
		// Set by any change that affects loaded data or layout; when it stays false the activity
		// just finishes.
		boolean dirty = false;

		// These locals hold the stored values now and hide the same-named fields, so each
		// comparison below reads the starting value through this.
		boolean internationalFestival = AlmanacPrefs.isInternationalHuangli(this);
		boolean traditionalFestival = AlmanacPrefs.isTraditionalHuangli(this);
		boolean jieqiFestival = AlmanacPrefs.isJieqiHuangli(this);
		boolean localPush = AlmanacPrefs.isLocalPush(this);
		boolean nativeFestival = AlmanacPrefs.isNativeHuangli(this);
		boolean foFestival = AlmanacPrefs.isFoHuangli(this);
		boolean daoFestival = AlmanacPrefs.isDaoHuangli(this);
		boolean isHomeModeYueLi = AlmanacPrefs.getHomeMode(this) == 1;

		boolean festivalWindow;
		if (PackageUtils.isFreeVersion(this)) {
			festivalWindow = AlmanacPrefs.getBooleanOr(this, "notify_festival_window", false);
		} else {
			festivalWindow = AlmanacPrefs.getBooleanOr(this, "notify_festival_window", true);
		}
		boolean notesWindow = AlmanacPrefs.getBooleanOr(this, "notify_notes_window", true);
		boolean badWeatherWindow = AlmanacPrefs.getBooleanOr(this, "notify_bad_weather_window", true);
		int languageIndex = AlmanacPrefs.getLanguage(this);
		int regionIndex = AlmanacPrefs.getRegion(this);
		int animationIndex = AlmanacPrefs.getAnimation(this);
		int firstDayIndex = toFirstDayIndex(AlmanacPrefs.getWeekHead(this));

		// A changed language marks the exit dirty and applies the locale picked by
		// LocaleUtils.getLocaleForApp before the relaunch.
		if (languageIndex != this.languageIndex) {
			dirty = true;
			LocaleUtils.setLocale(this, LocaleUtils.getLocaleForApp(this));
		}

		// A changed region also starts the public holiday reminder service, since that service
		// reads the region setting.
		if (regionIndex != this.regionIndex) {
			dirty = true;
			Intent intent = new Intent(this, PublicHolidayRemindService.class);
			startService(intent);
		}

		if (isHomeModeYueLi != this.yueliHome) {
			dirty = true;
		}

		if (firstDayIndex != this.firstDayIndex) {
			dirty = true;
		}

		// Animation
		if (animationIndex != this.animationIndex) {
			dirty = true;
			MobclickAgent.onEvent(this, "animation_type", String.valueOf(animationIndex));
		}

		// Festival
		if (nativeFestival != this.nativeFestival) {
			dirty = true;
			MobclickAgent.onEvent(this, "festival_setting", "本地节日:" + nativeFestival);
		}

		if (foFestival != this.foFestival) {
			dirty = true;
			MobclickAgent.onEvent(this, "festival_setting", "佛教节日:" + foFestival);
		}

		if (daoFestival != this.daoFestival) {
			dirty = true;
			MobclickAgent.onEvent(this, "festival_setting", "道教节日:" + daoFestival);
		}
		if (internationalFestival != this.internationalFestival) {
			dirty = true;
			MobclickAgent.onEvent(this, "festival_setting", "国际节日:" + internationalFestival);
		}

		if (traditionalFestival != this.traditionalFestival) {
			dirty = true;
			MobclickAgent.onEvent(this, "festival_setting", "传统节日:" + traditionalFestival);
		}

		if (jieqiFestival != this.jieqiFestival) {
			dirty = true;
			MobclickAgent.onEvent(this, "festival_setting", "节气节日:" + jieqiFestival);
		}

		// desktop notify
		if (festivalWindow != this.festivalWindow) {
			MobclickAgent.onEvent(this, "desktop_notify_setting", (PackageUtils.isFreeVersion(this) ? "GM_" : "") + "节气节日弹窗:" + (festivalWindow ? "开" : "关"));
		}
		if (notesWindow != this.notesWindow) {
			MobclickAgent.onEvent(this, "desktop_notify_setting", "记事提醒弹窗:" + (notesWindow ? "开" : "关"));
		}
		if (badWeatherWindow != this.badWeatherWindow) {
			MobclickAgent.onEvent(this, "desktop_notify_setting", "恶劣天气提醒弹窗:" + (badWeatherWindow ? "开" : "关"));
		}

		if (localPush != this.localPush) {
			MobclickAgent.onEvent(this, "local_push_settings", String.valueOf(localPush));
		}

		// Order matters here: the broadcast goes out and the cache and data loader are cleared
		// before finishing, so the relaunched screens load fresh data under the new settings.
		if (dirty) {
			sendBroadcast(new Intent("oms.mmc.almanac.ACTION_LOCALE_CHANGED"));
			// 2、重新load所有的数据
			CacheManager.getInstance().clear();
			AlmanacDataLoader.reset(getApplicationContext());

			// 3、关闭Activity
			finish();
			// Relaunches through the package's own launch intent.
			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			// On Honeycomb and later, CLEAR_TASK with NEW_TASK clears the task so the app restarts
			// from its launch activity.
			if (AppUtil.hasHoneycomb()) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				// Before Honeycomb those flags are not used, so a restart broadcast is sent first
				// and the launch activity is then started normally.
				sendBroadcast(new Intent("oms.mmc.action_restart_application"));
				startActivity(intent);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alc_activity_settting);
		setupTitle(R.string.alc_title_settings);
		// The push notice dialog registered under this key is required; without it the screen
		// cannot work, so onCreate stops with an exception.
		versionControl = (PushNoticeDialog) getVersionManager().find(this, "alc_key_settings");
		if (versionControl == null) {
			throw new IllegalArgumentException("必须指定KEY为'Version.Key.SETTINGS'的版本控制");
		}

		Resources res = getResources();
		// The item arrays must be loaded before loadSettings, which uses them to set the row
		// labels.
		animationItems = res.getStringArray(R.array.almanac_animal_items);
		languageItems = res.getStringArray(R.array.almanac_language_items);
		regionItems = res.getStringArray(R.array.almanac_region_items);
		firstDayItems = res.getStringArray(R.array.almanac_firstday_items);

		loadSettings();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that applyChangesAndFinish decides whether to simply finish or to relaunch.
		// Returning true stops the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			applyChangesAndFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button takes the same exit path as Back.
		if (item.getItemId() == android.R.id.home) {
			applyChangesAndFinish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting_animation_layout) {
			showAnimationPicker();
		} else if (id == R.id.setting_firstday_layout) {
			showFirstDayPicker();
		} else if (id == R.id.setting_region_layout) {
			showRegionPicker();
		} else if (id == R.id.setting_language_layout) {
			showLanguagePicker();
		} else if (id == R.id.setting_help_feedback_text) {
			Intent intent = new Intent(this, UmengConversationActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_help_rate_text) {
			versionControl.openPushSettings();
		} else if (id == R.id.setting_version_update_text) {
			// A visible progress bar means a check is already running, so a second tap is ignored.
			final ProgressBar progress = (ProgressBar) findViewById(R.id.setting_version_update_progress);
			if (progress.getVisibility() == View.VISIBLE) {
				return;
			}
			// Market channel builds open the app store instead of running the in-app update check.
			if (isMarketChannel()) {
				AppUtil.openMarket(this);
				return;
			}

			progress.setVisibility(View.VISIBLE);
			final AlmanacApplication app = (AlmanacApplication) getApplication();

			// The check is asynchronous; the progress bar stays visible until the listener below
			// reports back.
			app.checkUpdate(this, new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int type, UpdateResponse ui) {
					// If the activity is finishing, no dialog or toast is shown and the progress
					// bar is left as it is.
					if (isFinishing()) {
						return;
					}
					switch (type) {
					case 0: // update available
						app.showUpdate(SettingActivity.this, ui);
						break;
					case 1: // already the latest version
						Toast.makeText(getActivity(), R.string.alc_update_already_version, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					// For every result type, including unknown ones, the progress bar is hidden so
					// a new check can be started.
					progress.setVisibility(View.INVISIBLE);
				}
			});
			MobclickAgent.onEvent(this, "update_click");
		} else if (id == R.id.setting_help_about_text) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_weixin_tv) {
			MobclickAgent.onEvent(getActivity(), "setting_onclick", "go_weixin");
			if (AppUtil.isWeixinAvailable(this)) {

				// getLaunchIntentForPackage returns null when WeChat has no launch activity, which
				// is handled in the else branch.
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
				if (intent != null) {
					startActivity(intent);
					// WeChat opens first; after 500 ms the event is logged and WXService is
					// started.
					runDelayed(new Runnable() {
						@Override
						public void run() {
							trackEvent("social_fans", "微信");
							WXService.start(SettingActivity.this, "example_account");
						}
					}, 500L);
				} else {
					AppUtil.showWeixinMissing(getActivity());
				}
			} else {
				Toast.makeText(this, R.string.alc_about_joinwx_err, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.setting_change_password) {
			LoginRouter.openPage(2, this);
		} else if (id == R.id.setting_user_info) {
			LoginRouter.openPage(1, this);
		} else {
			// Only the switch labels from bindSwitch reach this branch: their tag holds the
			// switch, and calling its onClick lets a tap on the text toggle it.
			if (v instanceof TextView) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof AlcSettingSwitchView) {
					AlcSettingSwitchView alcSettingSwitchView = (AlcSettingSwitchView) tag;
					alcSettingSwitchView.onClick(alcSettingSwitchView);
				}
			}
		}
	}

	// Maps a Calendar first day of week to its position in the first-day list.
	private int toFirstDayIndex(int firstDay) {
		// Any other day falls through to firstDay minus one; for example Calendar.TUESDAY (3)
		// gives 2.
		int index = 0;
		switch (firstDay) {
		case Calendar.SUNDAY:
			index = 0;
			break;
		case Calendar.MONDAY:
			index = 1;
			break;
		case Calendar.SATURDAY:
			index = 2;
			break;
		default:
			index = firstDay - 1;
			break;
		}
		return index;
	}
}
