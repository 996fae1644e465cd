/*
 * Click listener that opens the account screen through Account.startAccount, passing the Explore
 * activity it holds.
 */
package com.ixsano.geogadtours;

import android.view.View;

class AccountClickListener2 implements View.OnClickListener {
	final Explore explore;

	AccountClickListener2(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void onClick(View v) {
		Account.startAccount(explore);
	}
}
