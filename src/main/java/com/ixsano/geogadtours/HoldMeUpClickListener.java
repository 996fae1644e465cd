/*
 * Click handler that closes any showing alert dialog, then launches HoldMeUp with the loaded
 * response, current page number, the fixed value 20 and the display type.
 */
package com.ixsano.geogadtours;

import android.view.View;

class HoldMeUpClickListener implements View.OnClickListener
{
	final TourStops stops;
	HoldMeUpClickListener(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(View v) {
		if (stops.alertDialog != null && stops.alertDialog.isShowing())
			stops.alertDialog.dismiss();
		HoldMeUp.launch(stops, stops.infoIxsano, stops.pageNum, 20, stops.displayType);
	}
}
