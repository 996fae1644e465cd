package com.ixsano.geogadtours;

import android.view.View;

class IxsanoClickListener implements View.OnClickListener {
	final Explore explore;

	IxsanoClickListener(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void onClick(View v) {
		// Any click calls Ixsano with Explore; the clicked view is ignored.
		Ixsano.goToLatLngView(explore);
	}
}
