/*
 * Finishes DistanceSetting without setting a result; unless one was set earlier, the caller sees
 * RESULT_CANCELED.
 */
package com.ixsano.widget;

import android.view.View;

class CloseButtonListener implements View.OnClickListener
{
	final DistanceSetting setting;
	
	CloseButtonListener(DistanceSetting s)
	{
		setting = s;
	}

	@Override
	public void onClick(View v) 
	{
		setting.finish();
	}
}
