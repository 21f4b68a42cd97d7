/*
 * Guide screen whose two buttons both open HomeActivity and then finish the hosting activity.
 * onViewCreated builds one shared Intent that carries the subscription tab and the launching
 * intent's extras. The create button also adds action_tab_type before starting, and each button
 * logs which choice was made.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.util.EventLogger;

public class GuideVersionFragment extends BaseFragment{
	private Intent intent;
	public static GuideVersionFragment newInstance(){
		return new GuideVersionFragment();
	}
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alc_guide_version_501_fragment, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The launching intent's extras are copied in so HomeActivity receives them.
		intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("action_note_tab_type", "tab_dingyue");
        if (getActivity().getIntent() != null) {
        	intent.putExtras(getActivity().getIntent());
        	long time = intent.getLongExtra("ext_data", 0);
        	if(0L != time)
        		intent.putExtra("ext_data", time);
        }
		view.findViewById(R.id.guide_btn_v501_create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button sets the tab type; the cancel path starts HomeActivity with
				// just the copied extras.
				intent.putExtra("action_tab_type", "t_h_zeri");
				GuideVersionFragment.this.startActivity(intent);
				EventLogger.logShareAppGuide(GuideVersionFragment.this.getActivity(), "创建日历");
				GuideVersionFragment.this.getActivity().finish();
			}
		});

		view.findViewById(R.id.guide_btn_v501_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideVersionFragment.this.startActivity(intent);
				EventLogger.logShareAppGuide(GuideVersionFragment.this.getActivity(), "不创建日历");
				GuideVersionFragment.this.getActivity().finish();
			}
		});
	}
}
