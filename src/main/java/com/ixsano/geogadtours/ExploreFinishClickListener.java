/*
 * Click listener that closes the Explore activity it holds by calling finish on any click.
 */
package com.ixsano.geogadtours;

import android.view.View;

class ExploreFinishClickListener implements View.OnClickListener {
	final Explore explore;

	ExploreFinishClickListener(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void onClick(View v) {
		explore.finish();
	}
}
