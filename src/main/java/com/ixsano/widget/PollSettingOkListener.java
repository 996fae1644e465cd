package com.ixsano.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Listener class for OK button on UI
 *
 */
class PollSettingOkListener implements View.OnClickListener {

	/** The widget setting activity */
	final PollSetting setting;
	
	/**
	 * Ctor
	 * @param setting The widget setting activity
	 */
	PollSettingOkListener(final PollSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public void onClick(View arg0) {
		//Return the position selected
		final Intent resultIntent = new Intent();
		// selectedIndex is an index into the wheel's time labels; the caller reads it under
		// arrayPositionExtra, and the result must be set before finish.
		resultIntent.putExtra(WidgetSettings.arrayPositionExtra, setting.selectedIndex);
    	setting.setResult(Activity.RESULT_OK, resultIntent);
    	
    	//done
    	setting.finish();
	}

}
