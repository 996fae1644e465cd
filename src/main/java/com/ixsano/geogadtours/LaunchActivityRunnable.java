/*
 * Starts the activity whose class name in this package is loginCall.nextActivity, as a new task,
 * then closes the login screen; with a null name it only closes.
 */
package com.ixsano.geogadtours;

import android.content.Intent;

class LaunchActivityRunnable implements Runnable {
	final LoginCall loginCall;
	
	LaunchActivityRunnable(LoginCall loginCall) {
		this.loginCall = loginCall;
	}
	
	public void run() {
		if (loginCall.nextActivity != null) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.ixsano.geogadtours", "com.ixsano.geogadtours."+loginCall.nextActivity);
			loginCall.startActivity(intent);
		}
		loginCall.finish();
	}
}
