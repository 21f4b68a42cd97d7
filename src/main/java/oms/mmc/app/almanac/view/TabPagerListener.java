/*
 * Keeps a ViewPager on the page whose index equals the selected tab's position. Selecting or
 * reselecting a tab both move the pager, and unselecting does nothing.
 */
package oms.mmc.app.almanac.view;

import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.view.ViewPager;

public class TabPagerListener implements OnTabSelectedListener {

	private ViewPager viewPager;
	
	public TabPagerListener(ViewPager viewPager) {
		// Null is refused at construction, so the callbacks never need to check for it.
		if (viewPager == null) {
			throw new IllegalArgumentException("viewPager can't be null");
		}
		this.viewPager = viewPager;
	}
	
	@Override
	public void onTabReselected(Tab tab) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabSelected(Tab tab) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab) {
		
	}

}
