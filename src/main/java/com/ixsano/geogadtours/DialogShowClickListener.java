/*
 * Click handler that dismisses the stops alert dialog if it is showing, then asks stops to show
 * dialog id 2.
 */
package com.ixsano.geogadtours;

import android.view.View;

class DialogShowClickListener implements View.OnClickListener
{
	final TourStops stops;

	DialogShowClickListener(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(View v) {
		if (stops.alertDialog != null && stops.alertDialog.isShowing())
			stops.alertDialog.dismiss();
		stops.showDialog(2);
	}
}
