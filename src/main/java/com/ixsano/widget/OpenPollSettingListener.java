/*
 * Opens PollSetting for a result with request code 0, which keeps its result apart from
 * DistanceSetting's request code 1.
 */
package com.ixsano.widget;

import android.content.Intent;
import android.view.View;

class OpenPollSettingListener implements View.OnClickListener
{
	final WidgetSettings settings;
	
	OpenPollSettingListener(WidgetSettings s)
	{
		settings = s;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent();
		intent.setClass(settings, PollSetting.class);
		settings.startActivityForResult(intent, 0);
	}
}
