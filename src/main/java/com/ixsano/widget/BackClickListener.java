/*
 * Finishes the given WidgetSettings screen on any click of the view it is attached to.
 */
package com.ixsano.widget;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final WidgetSettings settings;
	
	BackClickListener(WidgetSettings s)
	{
		settings = s;
	}

	@Override
	public void onClick(View v) 
	{
		settings.finish();
	}
}
