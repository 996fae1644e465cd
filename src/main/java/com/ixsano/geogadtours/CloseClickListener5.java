/*
 * Click handler that closes the owning BizPage activity by calling its finish method.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

class CloseClickListener5 implements OnClickListener {
	final BizPage page;

	CloseClickListener5(BizPage activity) {
		this.page = activity;
	}

	@Override
	public void onClick(View arg0) {
		this.page.finish();
	}

}
