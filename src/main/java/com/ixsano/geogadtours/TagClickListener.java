/*
 * Click handler that takes the ViewHolder from the clicked view's tag and passes it to
 * AccountAdapter.launchItem.
 */
package com.ixsano.geogadtours;

import android.view.View;

class TagClickListener implements View.OnClickListener{
 
	final AccountAdapter adapter;
 
	TagClickListener(AccountAdapter adapter) {
		this.adapter = adapter;
	}
 
	@Override
	public void onClick(View v) {
 
		ViewHolder holder = (ViewHolder) v.getTag();
		
		AccountAdapter.launchItem(adapter, holder);
	}
}
