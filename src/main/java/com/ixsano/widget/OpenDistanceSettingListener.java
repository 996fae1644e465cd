/*
 * Opens DistanceSetting for a result with request code 1, so the chosen index or a cancel returns
 * to WidgetSettings' onActivityResult.
 */
package com.ixsano.widget;

import android.content.Intent;
import android.view.View;

class OpenDistanceSettingListener implements View.OnClickListener
{
	final WidgetSettings settings;
	
	OpenDistanceSettingListener(WidgetSettings s)
	{
		settings = s;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent();
		intent.setClass(settings, DistanceSetting.class);
		settings.startActivityForResult(intent, 1);
	}
}
