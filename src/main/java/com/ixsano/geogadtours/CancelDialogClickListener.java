/*
 * Dialog button handler whose click only cancels the dialog it belongs to.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener
{
	final TourStops stops;
	CancelDialogClickListener(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
