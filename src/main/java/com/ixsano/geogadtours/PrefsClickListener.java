/*
 * Click listener that calls MyPrefs.launch with the Explore activity it holds, ignoring the
 * clicked view.
 */
package com.ixsano.geogadtours;

import android.view.View;

class PrefsClickListener implements View.OnClickListener {
	final Explore explore;

	PrefsClickListener(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void onClick(View v) {
		MyPrefs.launch(explore);
	}
}
