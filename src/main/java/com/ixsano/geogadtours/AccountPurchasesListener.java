/*
 * Click handler that opens the purchases screen for the account given at construction, by passing
 * it to MyPurchases.launch.
 */
package com.ixsano.geogadtours;

import android.view.View;

/**
 * Opens the My Purchases activity
 */
class AccountPurchasesListener implements View.OnClickListener  { 
	private final Account account;
	
	AccountPurchasesListener(Account account) {
		this.account = account;
	}

	@Override
	public void onClick(View v) {
		MyPurchases.launch(account);
	}
}
