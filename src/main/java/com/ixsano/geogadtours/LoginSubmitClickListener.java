/*
 * Checks the login form, shows messages for blank fields, and otherwise hides the keyboard,
 * switches to the first page and starts a LoginTask with the credentials and device details.
 */
package com.ixsano.geogadtours;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class LoginSubmitClickListener implements View.OnClickListener {
	final LoginCall loginCall;
	
	LoginSubmitClickListener(LoginCall loginCall) {
		this.loginCall = loginCall;
	}
	
	public void onClick(View v) {
        String userStr = loginCall.usernameField.getText().toString().trim();
        String passwordStr = loginCall.passwordField.getText().toString().trim();
        StringBuffer sb = new StringBuffer();//error string
        if ((userStr == null) || (userStr.length() < 1)) sb.append("Enter your user name or email.\n");
        if ((passwordStr == null) || (passwordStr.length() < 1)) sb.append("Enter your password.\n");
		// Each message is longer than one character, so any blank field triggers this. If both
		// fields are blank, both lines are shown together.
		if (sb.length() > 1) LoginCall.showLoginError(loginCall, sb.toString());
		else {
			InputMethodManager mgr = (InputMethodManager)loginCall.getSystemService(Context.INPUT_METHOD_SERVICE); 
			mgr.hideSoftInputFromWindow(loginCall.passwordField.getWindowToken(), 0);
			loginCall.showFirstPage();
			TelephonyManager tm = (TelephonyManager) loginCall.getSystemService(Context.TELEPHONY_SERVICE);
			// Going by the code, pendingPassword holds the phone's line number and pendingUser
			// holds the device ID. LoginTask posts them as loginPhoneNumber and loginUID.
			loginCall.pendingPassword =  tm.getLine1Number();
			loginCall.pendingUser = tm.getDeviceId();
			// The user-agent string is computed on the first submit and reused on later ones.
			if (loginCall.pendingNote == null) {
				AppHelper helper = new AppHelper();
				loginCall.pendingNote  = helper.getUserAgent(loginCall.getApplicationContext());
			}
			loginCall.loginTask = new LoginTask(loginCall).execute(userStr, passwordStr, loginCall.pendingUser, loginCall.pendingPassword, loginCall.pendingNote);
		}
    }
}
