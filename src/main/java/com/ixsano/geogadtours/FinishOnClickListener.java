/*
 * Click listener that closes the given Error activity by calling finish on any click.
 */
package com.ixsano.geogadtours;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
	final Error activity;

	FinishOnClickListener(Error activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
