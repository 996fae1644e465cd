/*
 * Closes DistanceSetting with RESULT_CANCELED and no intent, so the opening activity receives no
 * selected index.
 */
package com.ixsano.widget;

import android.app.Activity;
import android.view.View;

class CancelDistanceListener implements View.OnClickListener
{
	final DistanceSetting setting;
	
	CancelDistanceListener(DistanceSetting s)
	{
		setting = s;
	}

	@Override
	public void onClick(View v) 
	{
		setting.setResult(Activity.RESULT_CANCELED);
		setting.finish();
	}
}
