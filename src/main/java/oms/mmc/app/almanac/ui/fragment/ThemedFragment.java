/*
 * Reads the lock setting from LockPrefs for the host activity and passes it to setLockEnabled
 * before calling BaseFragment's onCreate.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import oms.mmc.app.almanac.util.LockPrefs;

/**
 * 根据锁定设置初始化的Fragment
 */
public abstract class ThemedFragment extends BaseFragment {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		final boolean lockEnabled = LockPrefs.isLockEnabled(getActivity());
		setLockEnabled(lockEnabled);
		
		super.onCreate(savedInstanceState);
	}
}
