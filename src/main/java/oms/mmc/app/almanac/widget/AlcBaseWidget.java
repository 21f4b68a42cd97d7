/*
 * Common base for the almanac home-screen widgets. Subclasses supply the provider's ComponentName,
 * a RemoteViews builder and analytics event ids. onReceive opens SplashActivity for the
 * widget-click action, and for the two timed update actions it reruns onUpdate over every instance
 * when shouldUpdate allows. onUpdate pushes a freshly built RemoteViews for each widget id, and
 * onEnabled and onDisabled send the matching analytics events.
 */
package oms.mmc.app.almanac.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.velviria.utils.Initializer;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.ui.SplashActivity;
import oms.mmc.util.AppUtil;
import oms.mmc.util.Logger;

/**
 * 万年历的基础widget
 * 都是继承自{@link AppWidgetProvider}
 *
 */
public abstract class AlcBaseWidget extends AppWidgetProvider implements CommonData {

	/**
	 * 获取widget的标识
	 */
	public abstract ComponentName getComponentName(Context context);

	/**
	 * 组织构造该RemoteViews
	 */
	public abstract RemoteViews buildRemoteViews(Context context);

	/**
	 * widget启用时的统计事件ID
	 */
	protected abstract String getEnableEventId();
	protected abstract String getDisableEventId();

	/**
	 * 确定是否应该执行update
	 */
	protected boolean shouldUpdate(Context context, Intent intent) {
		// Hook for subclasses; returning true here means every timed broadcast triggers a rebuild.
		return true;
	}

	/**
	 * 根据resType与id（此id非{@link RemoteViews}的id）来获取对应的资源id
	 */
	protected int getResourceId(Context context, String resType, String viewName) {
		// Looks a resource up by name at runtime, so layouts with numbered ids can be addressed by
		// formatted names; a name that does not exist yields 0.
		return context.getResources().getIdentifier(viewName, resType, context.getPackageName());
	}

	protected int getIdResId(Context context, String id) {
		return getResourceId(context, "id", id);
	}

	protected String getFormattedString(Context context, int id, Object... formatArgs){
		return context.getString(id, formatArgs);
	}

	protected String[] getStringArray7(Context context, int id) {
		return context.getResources().getStringArray(id);
	}


	@Override
	@TargetApi(16)
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
        // An empty id array, as when no instance of this provider is placed, does nothing.
        if (appWidgetIds.length > 0) {
        	for (int appwidgetId : appWidgetIds) {
        		Logger.e("[widget] update widget =>> " + getComponentName(context));
                // Per-widget options exist from API 16, hence the TargetApi, and that path
                // delegates to onAppWidgetOptionsChanged so both paths share one rebuild. The
                // older path pushes the same views to all ids on each pass of the loop.
                if (AppUtil.hasJellyBean()) {
                    // 新版本的更新方式
                    Bundle options = appWidgetManager.getAppWidgetOptions(appwidgetId);
                    onAppWidgetOptionsChanged(context, appWidgetManager, appwidgetId, options);
                } else {
					// 以前的更新方式
                    appWidgetManager.updateAppWidget(appWidgetIds, buildRemoteViews(context));
                }
			}
        }
    }

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		Logger.e("[widget] onAppWidgetOptionsChanged update widget =>> " + getComponentName(context));
		// newOptions is not read; the views are rebuilt in full and sent to this one widget.
		RemoteViews rv = buildRemoteViews(context);
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
		// Only queries and logs how many instances of this provider remain.
		AppWidgetManager am = AppWidgetManager.getInstance(context);
		ComponentName onComponentName = getComponentName(context);
		int[] ids = am.getAppWidgetIds(onComponentName);
		int size = ids.length;
		Logger.e("[widget] onDeleted=>> id= " + size + ", componentName= " +onComponentName);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Logger.e("[widget] onDisabled(), " + getComponentName(context));
		MobclickAgent.onEvent(context, getDisableEventId());
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Initializer.init(context);
		Logger.e("[widget] onEnabled(), " + getComponentName(context));
		MobclickAgent.onEvent(context, getEnableEventId());
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts (update, enabled, deleted and
		// so on) to the callbacks above before the custom actions are checked.
		super.onReceive(context, intent);
		if (null == intent) {
			return;
		}

		String action = intent.getAction();
		Logger.e("[widget] onReceive, action=>> " + action + ", class= " + getClass().getSimpleName());

		if ("oms.mmc.app.almanac.ClickWidget".equals(action)) {
			Intent newIntent = new Intent(context, SplashActivity.class);
			// A receiver context has no task of its own, so NEW_TASK is needed to start an
			// activity; CLEAR_TOP closes any activities above an existing SplashActivity in its
			// task.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(newIntent);
		} else if ("com.velviria.action.ACTION_UPDATE_IN_TIMES".equals(action)
				|| "oms.mmc.almanac.ACTION_WETH_UPDATE".equals(action)) {
			// Only these two actions consult shouldUpdate; an allowed update covers every instance
			// returned for this provider's component.
			if (shouldUpdate(context, intent)) {
				AppWidgetManager am = AppWidgetManager.getInstance(context);
				ComponentName onComponentName = getComponentName(context);
				Logger.e("[widget] onReceive, componentName= " + onComponentName);
				onUpdate(context, am, am.getAppWidgetIds(onComponentName));

			}
		} else {
			// other action

			Logger.e(String.format("[widget] action unresolved=>>%s", action));
		}
    }
}
