/*
 * Header button handler that finishes BuyPlay without setting any result.
 */
package com.torrora.googleplay;

import android.view.View;

class CloseActivityListener implements View.OnClickListener {
	
	final BuyPlay activity;
	
	CloseActivityListener(BuyPlay a) {
		activity=a;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
