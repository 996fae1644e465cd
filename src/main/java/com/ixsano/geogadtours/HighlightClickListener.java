/*
 * On a click, tints the page image yellow with a multiply filter, plays the page's ad, creates a
 * new delayedHandler and then starts a HighlightResetThread.
 */
package com.ixsano.geogadtours;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

class HighlightClickListener implements OnClickListener {
	final BizPage page;

	HighlightClickListener(BizPage aThis) {
		page = aThis;
	}

	public void onClick(View v) {
		int highlightColor = Color.parseColor("#FFFFFF00");
		page.image.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
		page.playAd(page.adId);
		// A Handler made with no arguments binds to the looper of the thread that makes it. The
		// handler is therefore created here, on the click's thread, before the reset thread
		// starts.
		page.delayedHandler = new Handler();
		HighlightResetThread thread = new HighlightResetThread(this);
		thread.start();
	}
}
