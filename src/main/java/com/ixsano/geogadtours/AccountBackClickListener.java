package com.ixsano.geogadtours;

import android.view.View;

/**
 * Closes the account screen when its header back button is clicked.
 */
class AccountBackClickListener implements View.OnClickListener {
	final Account account;

	AccountBackClickListener(Account account) {
		this.account = account;
	}

	@Override
	public void onClick(View v) {
		account.finish();
	}
}
