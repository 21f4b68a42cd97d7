/*
 * Shows a compass screen that turns orientation sensor readings into a needle angle, a named
 * sector and a direction label, and marks five day-dependent directions on the compass. onCreate
 * loads the almanac data for the chosen date, converts its direction indices into angles for
 * CompassView, wires the option radio group and schedules the first-run guide or the calibration
 * hint. Sensor updates flow through updateCompass to the view and both text labels, while onResume
 * and onPause pair sensor registration with the wake lock. Without an orientation sensor a
 * non-cancelable dialog appears whose exit button closes the screen, and the recommendation link
 * either opens a store page or checks storage permission before handing a download request to the
 * push action handler.
 */
package oms.mmc.app.almanac.ui.luopan;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.alg.huangli.core.HuangLi;
import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.core.action.model.AppInfo;
import com.velviria.core.action.util.AppUtils;
import com.velviria.push.core.PushCore;

import java.util.Arrays;
import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.ShareState;
import oms.mmc.app.almanac.ui.luopan.hint.LuopanCorrectView;
import oms.mmc.app.almanac.ui.luopan.hint.LuopanGuideView;
import oms.mmc.app.almanac.ui.luopan.view.CompassView;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.util.Logger;
import oms.mmc.util.ViewFinder;

public class LuoPanActivity extends AlcBaseAdActivity implements
		View.OnClickListener, CompassView.OnCompassViewClickListener {
	/**
	 * Created in onCreate only when an orientation sensor exists; acquired in onResume and
	 * released in onPause, so it holds only while the screen is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Set once in onCreate; gates listener registration in onResume and removal in onPause.
	 */
	private boolean hasSensor;
	private SensorManager sensorManager = null;
	private Sensor compassSensor = null;
	private SensorEventListener sensorListener = null;
	private CompassView compassView = null;
	private TextView fangweiText = null;
	private TextView fangxiangText = null;
	private Dialog unsupportedDialog = null;// 不支持罗盘提示
	private TextView analysisText = null;
	private RadioGroup optionGroup = null;
	private MenuItem editMenuItem = null;
	private TextView proTextView;// 推荐

	private HuangLi huangLi = null;
	private AlmanacData almanacData = null;

	private String[] fangweiNames = null;
	private String[] fangxiangNames = null;
	/**
	 * Azimuth of the last reading that reached the view; updateCompass drops readings within one
	 * degree of it.
	 */
	private float lastDegree = 0;
	/**
	 * Defaults to the current time and is replaced by the "ext_data" extra when present;
	 * initCompassData loads the day's data from it.
	 */
	private Calendar calendar = null;// 黄历日期

	/**
	 * Toggled by the edit menu item; while true the option group and analysis text are hidden and
	 * the compass ring is off.
	 */
	private boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alc_activity_luopan);

		// Must be set before initCompassData, which reads it to load the day's data.
		calendar = Calendar.getInstance();
		if(null!=getIntent() && getIntent().getSerializableExtra("ext_data") != null){
			calendar = (Calendar) getIntent().getSerializableExtra("ext_data");
		}

		fangweiNames = getResources().getStringArray(R.array.alc_luopan_fangwei);
		fangxiangNames = getResources().getStringArray(R.array.alc_luopan_fangxiang);
		fangweiText = (TextView) findViewById(R.id.alc_luopan_fangwei);
		fangxiangText = (TextView) findViewById(R.id.alc_luopan_fangxiang);
		proTextView = (TextView) findViewById(R.id.alc_luopan_pro_tv);
		proTextView.setOnClickListener(this);
		analysisText = (TextView) findViewById(R.id.alc_luopan_fangwei_analysis);
		compassView = (CompassView) findViewById(R.id.alc_luopan_compass);

		optionGroup = (RadioGroup) ViewFinder.findView(this, R.id.alc_luopan_item_opt_layout);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		compassView.setOnCompassViewClickListener(this);
		// Runs after compassView is found, since it pushes the computed angles into it.
		initCompassData();

		optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateJiShenOption(checkedId);
			}
		});
		// Shows the option at index 4 and its analysis at start; this call does not touch the
		// radio group, so it does not trigger the listener above.
		updateJiShenOption(R.id.alc_luopan_cai_rb);


		// On the first run the guide is posted 500 ms later and highlights the yingui option, and
		// only when it finishes is the calibration hint shown, if that hint is also on its first
		// run. Otherwise the hint shows when "key_correct" is on its first run, or when
		// ShareState.sharing is still false and the "no_more" preference is unset.
		if (AlmanacPrefs.isFirstRun(this, "key_luopan")) {
			getWindow().getDecorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					LuopanGuideView guideView = new LuopanGuideView(
							LuoPanActivity.this) {
					@Override
					protected void onGuideFinished() {
						super.onGuideFinished();
						if (AlmanacPrefs.isFirstRun(LuoPanActivity.this,
								"key_correct")) {
							showCalibrationHint();
						}
					}
					};
					guideView.addClipItem(findViewById(R.id.alc_luopan_yingui_rb), 1);
					guideView.show(getWindow().getDecorView(), false);
				}
			}, 500);


		} else
        if (AlmanacPrefs.isFirstRun(this, "key_correct")
                || (!ShareState.sharing && !AlmanacPrefs.getPrefs(this,
                "luopan").getBoolean("no_more", false))) {
        // Marks the hint as shown for the process, so later openings depend only on the first-run
        // check.
        ShareState.sharing = true;
		showCalibrationHint();
		}

		// Without an orientation sensor no listener or wake lock is made, and the unsupported
		// dialog appears after 1.5 s.
		if (compassSensor == null) {
			hasSensor = false;

			showUnsupportedDialogDelayed();
		} else {
			hasSensor = true;

			sensorListener = new SensorEventListener() {
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}

				@Override
				public void onSensorChanged(SensorEvent event) {
					updateCompass(event);
				}
			};

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"LuoPanActivity");
		}
	}

	/**
	 * Takes azimuth from values[0] and the two tilt angles from values[1] and values[2] of the
	 * orientation sensor. A reading within one degree of lastDegree is ignored; the difference is
	 * not wrapped, so 359.5 after 0.2 counts as a change.
	 */
	private void updateCompass(SensorEvent event) {
		if (Math.abs(lastDegree - event.values[0]) < 1) {// 变化小于一度 不更新
			return;
		}
		lastDegree = event.values[0];
		compassView.setOrientation(event.values[0],
				computeSinPair(event.values[1], event.values[2]));
		updateFangweiText(event.values[0]);
		updateFangxiangText(event.values[0]);
	}

	/**
	 * Maps the azimuth to one of 24 names: subtract 7.5, truncate the quotient by 15, and add one
	 * when the truncated remainder is at least 1. For 100°, 92.5 gives index 6 and remainder 2, so
	 * 7; for 98°, 90.5 gives remainder 0, so 6. Values below 7.5 give 0, and from 353.5 up the
	 * index reaches 24 and resets to 0, so fangweiNames needs 24 entries.
	 */
	private void updateFangweiText(float degree) {
		degree = (float) (degree - 7.5);
		int index = (int) (degree / 15);
		int offset = (int) (degree % 15);
		if (offset > 0) {
			index++;
		}
		if (index > 23 || index < 0) {
			index = 0;
		}
		fangweiText.setText(fangweiNames[index]);
	}

	/**
	 * Same scheme with eight 45° sectors shifted by 22.5°: 100° gives 77.5, index 1 and remainder
	 * 32, so 2; 350° gives 327.5, index 7 and remainder 12, so 8, which resets to 0. The label
	 * appends the unshifted degree.
	 */
	private void updateFangxiangText(float degree) {
		float shifted = (float) (degree - 22.5);
		int index = (int) (shifted / 45);
		int offset = (int) (shifted % 45);
		if (offset > 0) {
			index++;
		}
		if (index > 7) {
			index = 0;
		}
		fangxiangText.setText(fangxiangNames[index] + " "
				+ getString(R.string.alc_luopan_fangwei_jiaodu, String.valueOf(degree)));
	}

	/**
	 * Rotates an index by four places within 0..7: 1..7 become 5, 6, 7, 0, 1, 2, 3, and every
	 * other value, including 0 and 8, becomes 4.
	 */
	private int mapSectorIndex(int index) {
		int targetIndex = 0;
		switch (index) {
		case 1:
			targetIndex = 5;
			break;
		case 2:
			targetIndex = 6;
			break;
		case 3:
			targetIndex = 7;
			break;
		case 4:
			targetIndex = 0;
			break;
		case 5:
			targetIndex = 1;
			break;
		case 6:
			targetIndex = 2;
			break;
		case 7:
			targetIndex = 3;
			break;
		default:
			targetIndex = 4;
			break;
		}
		return targetIndex;
	}

	/**
	 * Posts the calibration overlay onto the decor view after 500 ms.
	 */
	private void showCalibrationHint() {
		getWindow().getDecorView().postDelayed(new Runnable() {

			@Override
			public void run() {
				new LuopanCorrectView(LuoPanActivity.this).show(
						getWindow().getDecorView(), false);
			}
		}, 500);
	}

	/**
	 * huangLi and almanacData refer to the same loaded object. The day's stem (cyclicalDay mod 10)
	 * picks a row of stemDirections; five of its entries plus shengmenfw are mapped and scaled to
	 * angles, e.g. a mapped value of 5 gives 225.
	 */
	private void initCompassData() {
		almanacData = AlmanacDataLoader.load(getActivity(), calendar);
		huangLi = almanacData;

		// 各吉神方位的角度，顺序与 setShowJiShen 的序号一致
		int stem = huangLi.cyclicalDay % 10;
		int kongwang[] = HuangLiFactory.stemDirections[stem];
		int[] fwArr = new int[5];
		fwArr[0] = mapSectorIndex(kongwang[4]) * 45;
		fwArr[1] = mapSectorIndex(kongwang[3]) * 45;
		fwArr[2] = mapSectorIndex(kongwang[0]) * 45;
		fwArr[3] = mapSectorIndex(huangLi.shengmenfw) * 45;
		fwArr[4] = mapSectorIndex(kongwang[2]) * 45;
		Logger.e("[compass] fangwei = " + Arrays.toString(fwArr));
		compassView.setDirections(fwArr);
	}

	/**
	 * The indices 0 to 4 passed to setShowJiShen and to the analysis lookup must match the angle
	 * order built in initCompassData. An unknown id leaves the view unchanged but still makes the
	 * analysis text visible.
	 */
	private void updateJiShenOption(int id) {
		analysisText.setVisibility(View.VISIBLE);
		if (id == R.id.alc_luopan_yingui_rb) {
			compassView.setShowJiShen(0);
			analysisText.setText(getFangweiAnalysis(0));
		} else if (id == R.id.alc_luopan_yangui_rb) {
			compassView.setShowJiShen(1);
			analysisText.setText(getFangweiAnalysis(1));
		} else if (id == R.id.alc_luopan_xi_rb) {
			compassView.setShowJiShen(2);
			analysisText.setText(getFangweiAnalysis(2));
		} else if (id == R.id.alc_luopan_shengmen_rb) {
			compassView.setShowJiShen(3);
			analysisText.setText(getFangweiAnalysis(3));
		} else if (id == R.id.alc_luopan_cai_rb) {
			compassView.setShowJiShen(4);
			analysisText.setText(getFangweiAnalysis(4));
		}
	}

	/**
	 * Loads the whole string array on each call; index must fall within it.
	 */
	private String getFangweiAnalysis(int index) {
		return getResources().getStringArray(R.array.alc_luopan_fangwei_analysis)[index];
	}

	private void showUnsupportedDialogDelayed() {
		runDelayed(new Runnable() {
			@Override
			public void run() {
				showUnsupportedDialog();
			}
		}, 1500);
	}

	/**
	 * Built lazily once and reused. It is not cancelable and its waive button is hidden, so the
	 * exit button, handled in onClick, is the only way out and also finishes the activity. Width
	 * is 80% of the display; height -2 wraps content.
	 */
	private void showUnsupportedDialog() {
		if (unsupportedDialog == null) {
			unsupportedDialog = new Dialog(this,
					R.style.alc_yueli_jishi_style);
			LinearLayout mContentView = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.alc_layout_yueli_exit_dialog, null);
			TextView messageText = (TextView) ViewFinder.findChildView(mContentView, R.id.alc_yueli_exit_text);
			messageText.setText(R.string.alc_luopan_title_unsupport);
			Button btnWaive = (Button) ViewFinder.findClickableView(mContentView, R.id.alc_yueli_exit_waive_btn, this);
			Button btnCancel = (Button) ViewFinder.findClickableView(mContentView, R.id.alc_yueli_exit_cancel_btn, this);
			btnWaive.setText(R.string.alc_title_share);
			btnWaive.setVisibility(View.GONE);
			btnCancel.setText(R.string.alc_luopan_exit);
			unsupportedDialog.setCancelable(false);
			int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);// 获取对话框宽度
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, -2);
			unsupportedDialog.setContentView(mContentView, params);
		}
		if (!unsupportedDialog.isShowing()) {
			unsupportedDialog.show();
		}
	}

	/**
	 * Builds a new dialog on each call with the given title and text, widened to 80% of the
	 * display through its window attributes.
	 */
	private void showAnalysisDialog(String title, String content) {
		Dialog dialog = new Dialog(this, R.style.OMSMMCTRANSLUCENTDialog);
		View view = getLayoutInflater().inflate(R.layout.alc_yiji_dialog_layout, null);
		TextView titleText = (TextView) view.findViewById(R.id.dialog_title_text);
		TextView contentTemp = (TextView) view.findViewById(R.id.dialog_analysis_text);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);//获取对话框宽度
		android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = width;
		dialogWindow.setAttributes(params);
		titleText.setText(title);
		contentTemp.setText(content);
		dialog.show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the edit item so onOptionsItemSelected can retitle it; that handler relies on this
		// having run first.
		getMenuInflater().inflate(R.menu.alc_luopan, menu);
		editMenuItem = menu.findItem(R.id.alc_menu_luopan_edit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.alc_menu_luopan_edit) {
			editMode = !editMode;
			if (editMode) {
				editMenuItem.setTitle(R.string.alc_luopan_menu_show);
				optionGroup.setVisibility(View.GONE);
				analysisText.setVisibility(View.GONE);
			} else {
				editMenuItem.setTitle(R.string.alc_luopan_menu_hint);
				optionGroup.setVisibility(View.VISIBLE);
				analysisText.setVisibility(View.VISIBLE);
			}
			// The ring is shown only outside edit mode.
			compassView.setShowRing(editMode ? false : true);
		} else if (item.getItemId() == R.id.alc_menu_luopan_correct) {// 进入校正
			new LuopanCorrectView(this).show(getWindow().getDecorView(), false);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Acquire and register here, then release and unregister in onPause, so both stay paired
		// across every resume and pause.
		if (wakeLock != null) {
			wakeLock.acquire();
		}
		if (hasSensor) {
			sensorManager.registerListener(sensorListener, compassSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}

		super.onResume();
		setTitleText(R.string.alc_title_luoapan);
	}

	@Override
	protected void onPause() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		if (hasSensor) {
			sensorManager.unregisterListener(sensorListener);
		}
		super.onPause();
	}
	/**
	 * Handles the unsupported dialog's two buttons and the recommendation link; the exit button
	 * finishes the activity only while the dialog is showing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alc_yueli_exit_waive_btn) {
			if (unsupportedDialog != null && unsupportedDialog.isShowing()) {
				unsupportedDialog.dismiss();
			}
		} else if (v.getId() == R.id.alc_yueli_exit_cancel_btn) {
			if (unsupportedDialog != null && unsupportedDialog.isShowing()) {
				unsupportedDialog.dismiss();
				finish();
			}
		} else if (v.getId() == R.id.alc_luopan_pro_tv) {//专业罗盘
			// Store builds open the store page directly; other builds log the click and go through
			// the storage permission check before downloading.
			if(PackageUtils.isGmPackage(this)){
				AppLauncher.openUrl(LuoPanActivity.this ,"https://play.google.com/store/apps/details?id=com.velviria.fengshui.pass.gm");
				EventLogger.logWethTuijianApp(LuoPanActivity.this, "专业罗盘_GM");
			} else {
				EventLogger.logWethTuijianApp(LuoPanActivity.this,"专业罗盘_CN");
				checkStoragePermission();
			}
		}

	}


	/**
	 * fangwei uses the same 0..4 order as the options; 0 and any unlisted value fall to the
	 * default title.
	 */
	@Override
	public void onJiShenClick(int fangwei) {
		String str = getFangweiAnalysis(fangwei);
		String title = null;
		switch (fangwei) {
			case 1:
				title = getString(R.string.alc_luopan_fangwei_yangguishen, almanacData.guishenfwStr);
				break;
			case 2:
				title = getString(R.string.alc_luopan_fangwei_xishen, almanacData.xishenfwStr);
				break;
			case 3:
				title = getString(R.string.alc_luopan_fangwei_shengmen, almanacData.shengmenfwStr);
				break;
			case 4:
				title = getString(R.string.alc_luopan_fangwei_caishen, almanacData.caishenfwStr);
				break;

			default:
				title = getString(R.string.alc_luopan_fangwei_yingguishen, almanacData.yinguishenfwStr);
				break;
		}

		showAnalysisDialog(title, str);
	}

	/**
	 * 计算罗盘倾斜的正弦值
	 *
	 * @param radianY Y轴角度
	 * @param radianZ Z轴角度
	 */
	protected double[] computeSinPair(float radianY, float radianZ) {
		// Inputs are treated as degrees and converted before taking the sine; the result lists the
		// Z value first, then Y, in the order setOrientation receives them.
		return new double[]{Math.sin(Math.toRadians(radianZ)),
				Math.sin(Math.toRadians(radianY))};
	}


	/**
	 * 风水罗盘已安装时提示，否则下载风水罗盘
	 */
	private void startDownloadFengshui() {
		// The same string is parsed for the install check and also passed unparsed to the push
		// action handler, so a change to it affects both paths.
		String all = "{    \"title\": \"风水罗盘\",    \"desc\": \"正在下载风水罗盘\",    \"url\": \"https://apps.download.example?id=32\",    \"packname\": \"com.velviria.fengshui.pass\",    \"version\": \"357\"}";
		AppInfo action = AppInfo.fromJson(all);

		// If the compass is installed, only a toast is shown. Otherwise its JSON is handed to the
		// push action handler.
		boolean contains = AppUtils.isInstalled(this, action);
		if (contains) {
			Toast.makeText(this, R.string.alc_analysis_tuijian_fengshui_name_exist, Toast.LENGTH_SHORT).show();
		} else {
			PushCore.getInstance().getActionHandler().execute(this, all, true);
		}
	}

	/**
	 * 检查风水罗盘存储权限， 并开始下载
	 */
	private void checkStoragePermission() {
		// Below API 23 there are no runtime permissions, so the download starts at once.
		if (Build.VERSION.SDK_INT < 23) {
			startDownloadFengshui();
		} else {
			int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (checkPermission == PackageManager.PERMISSION_GRANTED) {
				startDownloadFengshui();
			} else {
				final String[] mPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Request code 101 is matched in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(getActivity(), mPermissions, 101);
					}
				});
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grant array, as when the request is interrupted, is ignored; only the first
		// result is checked, since a single permission was requested.
		if (requestCode == 101 && grantResults.length != 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startDownloadFengshui();
			} else {
				Toast.makeText(this, R.string.alc_luopan_tuijian_down_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
