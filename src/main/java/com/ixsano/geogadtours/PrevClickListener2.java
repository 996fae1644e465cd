/*
 * Click handler that moves the selected balloon to the previous marker and selects it; with
 * overlayCount 3, index 0 wraps around to 2.
 */
package com.ixsano.geogadtours;

import android.view.View;

class PrevClickListener2 implements View.OnClickListener
{
	final TourStops stops;
	PrevClickListener2(TourStops stops) {
		this.stops = stops;
	}

	@Override
	public void onClick(View v) {
		if((stops.balloonNum - 1) < 0)
			stops.balloonNum = stops.overlayCount - 1;
		else
			stops.balloonNum--;

		StopOverlay tempStopOverlay = stops.markers.get(stops.balloonNum);
		tempStopOverlay.selectStop();
	}
}
