package com.ixsano.geogadtours;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

/**
 * Validates the new-account form and starts the account request only when no check adds a message.
 */
class SignUpClickListener implements View.OnClickListener {

    //declaration
    final NewAccount account;

    //constructor
    SignUpClickListener(NewAccount account) {
        this.account = account;
    }


    @Override
    public void onClick(View v) {

        //String Buffer for error checking
        StringBuffer errorBuffer;
        String errorString;

        //get input
        String user = account.usernameField.getText().toString().trim();
        String pass = account.passwordField.getText().toString().trim();
        String ver = account.verPasswordField.getText().toString().trim();
        String hint = account.hintField.getText().toString().trim();
        String email = account.emailField.getText().toString().trim();

        // getCheckedRadioButtonId gives -1 when nothing in the group is checked, so only the
        // accept button passes the check below.
        int acceptId = account.acceptGroup.getCheckedRadioButtonId();

        // Every check runs, and messages pile up in check order so the user sees all problems at
        // once.
        errorBuffer = new StringBuffer();

        //email
        if(email == null || email.length() < 1) {
            errorBuffer.append("Enter your email address.\n");
        }
        //string expression for valid email
        if(!email.matches(account.getString(R.string.valid_email_check))) {
            errorBuffer.append("Enter a valid email address.\n");
        }

        //username
        if(user == null || user.length() < 1) {
            errorBuffer.append("Enter your user name.\n");
        }
        //string expression for valid name
        if(!user.matches(account.getString(R.string.valid_name_check))) {
            errorBuffer.append("Your user name includes invalid characters.\n");
        }

        //password
        if(pass == null || pass.length() < 1) {
            errorBuffer.append("Enter your password.\n");
        }
        //length
        if(pass.length() < 5) {
            // The length counts trimmed characters. "ab cd" passes with 5, while "  abc  " fails
            // with 3.
            errorBuffer.append("Your password must have 5 or more characters.\n");
        }

        //retype password
        if(ver == null || ver.length() < 1) {
            errorBuffer.append("Verify your password.\n");
        }

        //hint
        if(hint == null || hint.length() < 1) {
            errorBuffer.append("Enter your password hint.\n");
        }
        //hint not equal to password
        if(hint.equalsIgnoreCase(pass)) {
            // The comparison ignores case, so the hint "Secret" is rejected for the password
            // "secret".
            errorBuffer.append("Your password and password hint must be different.\n");
        }

        //tou and privacy
        if (acceptId < -1 || acceptId != R.id.accept) {
            errorBuffer.append("Indicate that you accept Wanderly's policies.\n");
        }

        //if there are errors, show them
        if(errorBuffer.length() > 1) {

            //copy to final string
            errorString =errorBuffer.substring(0, errorBuffer.length()-1);

            //show this error to user
            account.showError(errorString);

            //move focus to the error label
            account.errorLabel.requestFocus();

        }
        else {
            // The form stays hidden until NewAccountTask.handleResult calls showForm.
            account.hideForm();

            //read phone number and device id
            TelephonyManager tMgr;
            // Either value can be null. The task leaves null or blank fields out of the request.
            tMgr = (TelephonyManager) account.getSystemService(Context.TELEPHONY_SERVICE);
            account.phoneNumber = tMgr.getLine1Number();
            // The execute arguments below must keep this order, because postNewAccount reads them
            // by index 0 to 7.
            account.deviceId =  tMgr.getDeviceId();

            //start background task
            account.loadTask = new NewAccountTask(account).
                    execute(email, user, pass, ver, hint, account.deviceId, account.phoneNumber, "Android");

        }

    }
}
