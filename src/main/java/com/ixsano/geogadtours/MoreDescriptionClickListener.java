/*
 * Toggles whether the business page shows its detail rows: each click flips the page's flag, then
 * the page applies the new visibility.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Expands or collapses the business page's detail rows.
 */
class MoreDescriptionClickListener implements OnClickListener {
	final BizPage page;

	MoreDescriptionClickListener(BizPage activity) {
		this.page = activity;
	}

	@Override
	public void onClick(View arg0) {
		page.showDescription = !page.showDescription;
		page.updateDescriptionVisibility();
	}
}
