package com.ixsano.widget;

import android.view.View;

/** Listener for finish */
class PollSettingFinishListener implements View.OnClickListener {
	
	/** The widget setting activity */
	final PollSetting setting;
	
	/**
	 * @param setting The widget setting activity
	 */
	PollSettingFinishListener(final PollSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public void onClick(View arg0) {
		// Closes without setting a result, so the caller gets the default cancelled result.
		setting.finish();
	}

}
