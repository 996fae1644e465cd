package com.ixsano.geogadtours;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SearchSavedReceiver extends BroadcastReceiver
{
	final TourStops stops;
	SearchSavedReceiver(TourStops stops) {
		super();
		this.stops = stops;
	}

	/**
	 * Acts only on FILESAVED broadcasts for the file stops is waiting on. It plots only once both
	 * the directory and infoIxsano are set.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.ixsano.geogadtours.custom.intent.action.FILESAVED")) {
			String fileName = intent.getStringExtra("com.ixsano.geogadtours.DisplaySpriteAdapter.IMAGEFILE");
			if (stops.fileName != null)	{
				if (stops.fileName.equals(fileName)) {
					stops.directory = intent.getStringExtra("com.ixsano.geogadtours.DisplaySpriteAdapter.DIRECTORY");
					if (stops.directory != null && stops.infoIxsano != null) {
						stops.plotPoints(stops.infoIxsano);						
					}
				}
			}
		}
	}
}
