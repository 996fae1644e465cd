/*
 * Button handler for the error dialogs' "learn more" button; it opens the help URI with an
 * ACTION_VIEW intent and leaves BuyPlay running.
 */
package com.torrora.googleplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUriListener implements DialogInterface.OnClickListener {
	
	final BuyPlay activity;
	private final Uri helpUri;
	
	 OpenUriListener(BuyPlay a, Uri u) {
		activity=a;
		helpUri=u;
	 }

	 @Override
	 public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
        activity.startActivity(intent);
    }

}
