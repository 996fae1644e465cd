/*
 * Click handler that passes its stored account to MyFaves.launch on each tap.
 */
package com.ixsano.geogadtours;

import android.view.View;

class AccountClickListener implements View.OnClickListener {
	final Account db;

	AccountClickListener(Account _ed) {
		db = _ed;
	}

	@Override
	public void onClick(View v) {
		MyFaves.launch(db);
	}
}
