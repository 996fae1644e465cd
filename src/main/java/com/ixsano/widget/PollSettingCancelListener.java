package com.ixsano.widget;

import android.app.Activity;
import android.view.View;

/** Listener for cancel action */
class PollSettingCancelListener implements View.OnClickListener {
	
	/** The widget setting activity */
	final PollSetting setting;
	
	/**
	 * @param setting The widget setting activity
	 */
	PollSettingCancelListener(final PollSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public void onClick(View arg0) {
		// Unlike the finish listener, this sets the cancelled result explicitly, with no extras,
		// before closing.
		setting.setResult(Activity.RESULT_CANCELED);
    	setting.finish();
	}

}
