/*
 * Dialog button handler that cancels the current dialog first, then asks stops to show dialog id 1
 * in its place.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class RetryDialogClickListener implements DialogInterface.OnClickListener
{
	final TourStops stops;
	RetryDialogClickListener(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		stops.showDialog(1);
	}
}
