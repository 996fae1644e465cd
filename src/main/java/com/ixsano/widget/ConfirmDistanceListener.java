/*
 * Sends the wheel's selectedIndex back as RESULT_OK under WidgetSettings.arrayPositionExtra, then
 * finishes DistanceSetting; setResult must come before finish or the result is not delivered.
 */
package com.ixsano.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmDistanceListener implements View.OnClickListener
{
	final DistanceSetting setting;
	
	ConfirmDistanceListener(DistanceSetting s)
	{
		setting = s;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent();
		intent.putExtra(WidgetSettings.arrayPositionExtra, setting.selectedIndex);
		setting.setResult(Activity.RESULT_OK, intent);
		setting.finish();
	}
}
