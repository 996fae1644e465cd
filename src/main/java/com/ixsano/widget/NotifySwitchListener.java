/*
 * Each change of the switch passes its new checked state, together with the WidgetSettings
 * activity, to AppHelper.setAutoPlay; nothing here reads the value back.
 */
package com.ixsano.widget;

import android.widget.CompoundButton;

import com.ixsano.geogadtours.AppHelper;

class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener
{
	final WidgetSettings settings;
	
	NotifySwitchListener(WidgetSettings s)
	{
		settings = s;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked)
	{
		AppHelper helper = new AppHelper();
  		helper.setAutoPlay(settings, checked);
	}
}
