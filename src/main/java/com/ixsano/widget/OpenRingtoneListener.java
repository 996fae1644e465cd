/*
 * Opens RingtoneNotify from WidgetSettings with plain startActivity, so no result or request code
 * comes back.
 */
package com.ixsano.widget;

import android.content.Intent;
import android.view.View;

class OpenRingtoneListener implements View.OnClickListener
{
	final WidgetSettings settings;
	
	OpenRingtoneListener(WidgetSettings s)
	{
		settings = s;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent();
		intent.setClass(settings, RingtoneNotify.class);
		settings.startActivity(intent);
	}
}
