/*
 * Click handler that scrolls the page's regularBlock to the left and top offsets of dealBlock.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

class ScrollClickListener implements OnClickListener {
	final BizPage page;

	ScrollClickListener(BizPage aThis) {
		page = aThis;
	}

	public void onClick(View v) {
		page.regularBlock.scrollTo(page.dealBlock.getLeft(), page.dealBlock.getTop());
	}

}
