/*
 * Configuration screen for the 4x3 lunar widget. It gives the base activity a lunar content
 * layout, the lunar view binder and its own preference key for the transparency value. On save it
 * stores that value, rebuilds the widget's RemoteViews and pushes them to the host; on cancel it
 * only finishes, leaving the activity's default canceled result.
 */
package oms.mmc.app.almanac.widget.config;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.widget.AlcWidgetLunar4x3;
import oms.mmc.app.almanac.widget.ui.view.LunarWidgetContentView;
import oms.mmc.app.almanac.widget.ui.view.WidgetContentView;

/**
 * 4x3 农历桌面小插件配置
 */
public class AlcLunar4x3ConfigActivity extends AlcWidgetBaseConfigActivity {

	@Override
	public View createContentView() {
		int layoutId = R.layout.alc_wdt_lunar_work_4x3;
		// Today's almanac data picks the layout: a holiday switches to the festival variant,
		// otherwise the workday one is used. Both layouts must contain every id that
		// LunarWidgetContentView.bindViews looks up.
		AlmanacData data = AlmanacDataLoader.load(this, Calendar.getInstance());
		if (data.isHoliday) {
			layoutId = R.layout.alc_wdt_lunar_fest_4x3;
		}
		return getLayoutInflater().inflate(layoutId, null);
	}

	@Override
	public String getAlphaKey() {
		return "alpha_lunar4x3_key";
	}

	@Override
	public WidgetContentView createWidgetView() {
		return new LunarWidgetContentView(this);
	}

	@Override
	public void saveConfig() {
		AlmanacPrefs.setIntPrefCommit(
				AlcLunar4x3ConfigActivity.this, getAlphaKey(), alpha);

		Bundle ext = getIntent().getExtras();
		if (ext != null) {// 更新插件
			AppWidgetManager manager = AppWidgetManager
					.getInstance(AlcLunar4x3ConfigActivity.this);
			AlcWidgetLunar4x3 wdt4x3 = new AlcWidgetLunar4x3();
			RemoteViews views = wdt4x3.buildRemoteViews(this);
			manager.updateAppWidget(appWidgetId, views);

			int mAppWidgetId = ext.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					-1);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			// RESULT_OK carrying the widget id is what lets the host keep a newly placed widget.
			setResult(RESULT_OK, resultValue);
		}
		finish();
	}

	@Override
	public void cancelConfig() {
		finish();
	}

}
