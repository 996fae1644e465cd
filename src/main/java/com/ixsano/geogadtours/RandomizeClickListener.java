/*
 * Click listener that calls RandomizeTS.launch with its Explore activity whenever any view it is
 * attached to is clicked.
 */
package com.ixsano.geogadtours;

import android.view.View;

class RandomizeClickListener implements View.OnClickListener {
	final Explore explore;

	RandomizeClickListener(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void onClick(View v) {
		RandomizeTS.launch(explore);
	}
}
