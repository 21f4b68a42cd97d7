/*
 * Logs each lifecycle callback under the tag "basefmt", prefixed with the concrete subclass's
 * simple name, then delegates to AppFragment, so every fragment in this package gets the same
 * trace. onCreate turns the feature and lock flags off before calling the superclass. Two helpers
 * are provided: one runs a task on the UI thread after a delay and drops it if the host activity
 * is gone or finishing, and one reads a string array through the host activity. onDetach also
 * clears the support Fragment's private child fragment manager by reflection.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import oms.mmc.util.Logger;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.fragment.AppFragment;

/**
 * Fragment基类，记录各生命周期的日志
 */
public abstract class BaseFragment extends AppFragment implements CommonData {
	
	
	/**
	 * 延迟后在UI线程执行任务（Activity已结束则不执行）
	 */
	protected void runDelayed(final Runnable canceled, long milliseconds) {
		// Each call creates its own Timer, and that Timer's background thread fires the task once
		// after the given number of milliseconds.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The activity is read when the timer fires, not when the task is scheduled. If
				// the fragment was detached in between, this gives null and the runnable is
				// dropped; a finishing activity also drops it.
				Activity activity = getActivity();
				if (activity != null && ! activity.isFinishing()) {
					// The runnable is handed from the Timer thread to the main thread, so it may
					// touch views.
					activity.runOnUiThread(canceled);
				}
			}
		}, milliseconds);
	}
	
	/**
	 * 获取arrays.xml中的item
	 */
	protected String[] getStringArray(int id) {
		// This needs an attached fragment, because getActivity() returns null before onAttach and
		// after onDetach, and this line would then throw NullPointerException.
		return getActivity().getResources().getStringArray(id);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Every override logs with the same tag and bracketed class name, so one log filter shows
		// the lifecycle order of all subclasses.
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** {@inheritDoc} */
	@Override
	public void onAttach(Activity activity) {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onAttach");
		super.onAttach(activity);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Both flags are set to false before super.onCreate, so their values are in place when the
		// superclass's onCreate runs.
		setFeatureEnabled(false);
		setLockEnabled(false);
		
		super.onCreate(savedInstanceState);
		
		// Unlike the other overrides, this one logs after delegating rather than before.
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onCreate");
	}

	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onCreateContextMenu");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onCreateView");
		// The view itself comes from the superclass; the subclasses in this package supply their
		// layout by overriding inflateLayout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onDestroy");
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroyOptionsMenu() {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onDestroyOptionsMenu");
		super.onDestroyOptionsMenu();
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroyView() {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onDetach");
		super.onDetach();
		
		// 通过反射清空mChildFragmentManager
		try {
			// The field is looked up on the support Fragment class, because getDeclaredField only
			// sees fields declared on that exact class and not those inherited by subclasses.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// Nulling the field after super.onDetach drops this instance's reference to its child
			// manager, so a later getChildFragmentManager call on a reattached instance builds a
			// new one instead of reusing the one tied to the old host.
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// If the support library in use has no field with this name, every detach throws; both
			// checked reflection exceptions are rethrown unchecked.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onHiddenChanged(boolean hidden) {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onHiddenChanged");
		super.onHiddenChanged(hidden);
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onPause");
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onResume");
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	public void onStart() {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onStart");
		super.onStart();
	}

	/** {@inheritDoc} */
	@Override
	public void onStop() {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onStop");
		super.onStop();
	}

	/** {@inheritDoc} */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The flag value is logged as well, since this call can repeat with different values
		// without any other lifecycle change.
		Logger.debug("basefmt", "[" + getClass().getSimpleName() + "] setUserVisibleHint=" + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
	}
}
