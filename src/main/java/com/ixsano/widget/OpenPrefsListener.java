/*
 * Opens MyPrefs on top of DistanceSetting with startActivity, so nothing is returned and
 * DistanceSetting is not finished.
 */
package com.ixsano.widget;

import android.content.Intent;
import android.view.View;

import com.ixsano.geogadtours.MyPrefs;

class OpenPrefsListener implements View.OnClickListener
{
	final DistanceSetting setting;
	
	OpenPrefsListener(DistanceSetting s)
	{
		setting = s;
	}

	@Override
	public void onClick(View v) 
	{
		setting.startActivity(new Intent(setting, MyPrefs.class));
	}
}
