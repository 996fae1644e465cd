/*
 * Click listener that calls GetSearch.launch with the Explore activity it holds, ignoring the
 * clicked view.
 */
package com.ixsano.geogadtours;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
	final Explore explore;

	SearchClickListener(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void onClick(View v) {
		GetSearch.launch(explore);
	}
}
