/*
 * Dialog button handler that cancels the dialog it was clicked in, whichever button id is
 * reported.
 */
package com.ixsano.geogadtours;

import android.content.DialogInterface;

class DialogCancelListener2 implements DialogInterface.OnClickListener{
	final MyFaveDeal deal;
	
	DialogCancelListener2(MyFaveDeal deal) {
		this.deal = deal;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
