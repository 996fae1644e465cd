/*
 * Runs the account sign-up screen. It offers a form for email, username, password, password check,
 * hint and an accept choice, plus policy links and sign-up and cancel buttons whose listeners hold
 * this activity. restoreState fills the prefill fields and nextActivity from a saved bundle or the
 * launch intent. initLayout must run after restoreState, because it copies each prefill value into
 * its view once and then clears it. onSaveInstanceState writes the typed values back under the
 * same keys that restoreState reads.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

public class NewAccount extends Activity {
	
	// Member fields
	BackgroundTask loadTask;
	
	String deviceId, phoneNumber;
	TextView errorLabel;
	private TextView errorText;
	EditText emailField, usernameField, passwordField, verPasswordField, hintField;
	String prefillEmail = null;
	String prefillName = null;
	String prefillPassword = null;
	String prefillVerPassword = null;
	String prefillHint = null;
	/**
	 * pendingError holds an error message that was saved while visible; initLayout shows it again
	 * once and then clears it.
	 */
	String pendingError = null;
	
	// Checked radio button
	int acceptChecked = -1;
	
	// Activity to go to on dismissal, passed in intent
	String nextActivity = null;

	// For identifying if we are logged in
	final AppHelper helper = new AppHelper();
	
	private NetworkCheckThread syncThread = null;
	
	// Menu handling
	Menu optionsMenu = null;

	// Header views
	private TextView headerLabel = null;
	private Button leftButton = null;
	private Button loginButton = null, cancelButton = null;
	
	// Switcher for filter menu
    ViewAnimator switcher = null;
    
    RadioGroup acceptGroup = null;
    
	private Button privacyButton = null;
	private Button touButton = null;
	private Button returnsButton = null;

	private Button feedbackButton = null;
	
	/* Method to launch this activity */
	static void launch(Activity activity, String nextActivity) {
		
		// nextActivity is always put into the intent, even when it is null.
		Intent intent = new Intent(activity, NewAccount.class);

		intent.putExtra("com.ixsano.newaccount.nextactivity", nextActivity);

	    activity.startActivity(intent);

	}
	
	// Pull state data back from Bundle
	private void restoreState(Bundle savedInstanceState) {

		// A saved bundle takes precedence over the intent, and nextActivity is read back from the
		// bundle under the key that onSaveInstanceState writes.
		if ( savedInstanceState != null ) {
					
			prefillEmail = savedInstanceState.getString("com.ixsano.newaccount.state_email");
			prefillName = savedInstanceState.getString("com.ixsano.newaccount.state_name");
			prefillPassword = savedInstanceState.getString("com.ixsano.newaccount.state_passwd");
			prefillVerPassword = savedInstanceState.getString("com.ixsano.newaccount.state_verpasswd");
			prefillHint = savedInstanceState.getString("com.ixsano.newaccount.state_hint");
			// Here -1 means that no button was checked, matching what getCheckedRadioButtonId
			// saved.
			acceptChecked = savedInstanceState.getInt("com.ixsano.newaccount.state_accept");
			pendingError = savedInstanceState.getString("com.ixsano.newaccount.state_error");

			nextActivity = savedInstanceState.getString("com.ixsano.newaccount.nextactivity");

		}
		
		else {
			
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			
			if ( extras != null ) {

				if ( extras.containsKey("com.ixsano.newaccount.nextactivity") ) {
					
					nextActivity = extras.getString("com.ixsano.newaccount.nextactivity");

				}
				else {
					
					nextActivity = null;

				}

			}
		
		}		
		
	}
	
	/**
	 * Shows the message and its label, moves focus to the label and scrolls the form to the top so
	 * that the message is in view.
	 */
	final void showError(String message) {
		
		errorText.setText(message);
		errorLabel.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.VISIBLE);
		errorLabel.requestFocus();

		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_block);
		scrollView.fullScroll(View.FOCUS_UP);
		
	}
	
	// Initialize layout contents
	private void initLayout ()
	{
		setContentView(R.layout.newaccount);
		
		// Initialize menu buttons
		leftButton = (Button) findViewById(R.id.header_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new HeaderBackClickListener2(this) );
	    
	    headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		
		headerLabel.setText("Create New Account");
		
		// Set up switcher
		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
		switcher.setAnimateFirstView(true);

		loginButton = (Button) findViewById(R.id.login_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		emailField = (EditText) findViewById(R.id.login_email);
		usernameField = (EditText) findViewById(R.id.login_username);
		passwordField = (EditText) findViewById(R.id.login_password);
		verPasswordField = (EditText) findViewById(R.id.login_verpassword);
		hintField = (EditText) findViewById(R.id.login_hint);

		errorText = (TextView) findViewById(R.id.login_error);
		errorLabel = (TextView) findViewById(R.id.login_error_label);
		
		acceptGroup = (RadioGroup) findViewById(R.id.acceptgroup);
		
		privacyButton = (Button) findViewById(R.id.privacy_button);
		touButton = (Button) findViewById(R.id.tou_button);
		returnsButton = (Button) findViewById(R.id.returns_button);

		// Restore email if there
		if ( prefillEmail != null ) {
			
			emailField.setText(prefillEmail);
			// Each prefill value is cleared once applied, so a later initLayout call does not
			// apply old input again.
			prefillEmail = null;
			
		}

		// Restore data if there
		if ( prefillName != null ) {
			
			usernameField.setText(prefillName);
			prefillName = null;
			
		}

		if ( prefillPassword != null ) {
						
			passwordField.setText(prefillPassword);
			prefillPassword = null;
			
		}

		 if ( prefillVerPassword != null ) {
						
			 verPasswordField.setText(prefillVerPassword);
			 prefillVerPassword = null;
			
		}

		 if ( prefillHint != null ) {
								
			hintField.setText(prefillHint);
			prefillHint = null;
			
		}

		// A value of -1 leaves the group unchecked; any other saved id is checked again and then
		// reset.
		if ( acceptChecked > -1 ) {
			
			acceptGroup.check(acceptChecked);
			acceptChecked = -1;
			
		}
		
		// Reinstate error message if there
		if ( pendingError != null ) {
											
			// Show error message
			showError(pendingError);
			pendingError = null;

			
		}
		
		// Set next focus order for click navigation
		errorLabel.setNextFocusDownId(R.id.login_email);
		// Down-focus order runs through the fields and buttons, then wraps from the cancel button
		// back to the error label.
		emailField.setNextFocusDownId(R.id.login_username);
		usernameField.setNextFocusDownId(R.id.login_password);
		passwordField.setNextFocusDownId(R.id.login_verpassword);
		verPasswordField.setNextFocusDownId(R.id.login_hint);
		hintField.setNextFocusDownId(R.id.acceptgroup);
		acceptGroup.setNextFocusDownId(R.id.login_button);
		loginButton.setNextFocusDownId(R.id.cancel_button);
		cancelButton.setNextFocusDownId(R.id.login_error_label);


		// Set links button
		privacyButton.setOnClickListener( new PrivacyClickListener(this) );
		touButton.setOnClickListener( new TouClickListener(this) );
		returnsButton.setOnClickListener( new ReturnsClickListener(this) );

		cancelButton.setOnClickListener( new CancelClickListener(this) );
		loginButton.setOnClickListener( new SignUpClickListener(this) );
		
		// The form is shown last, after any pending error has been displayed.
		showForm();

	}
	
	// Show network error message
	final void showNetworkError() {
		
		//	Just show form
		showForm();
		
	    // The form stays usable; only the network error text is added to it and the screen does
	    // not close.
	    showError(getString(R.string.networkerror));

	}
	
	final void showForm() {
		
        // Advances the switcher from its first child to the next one. If it is already past the
        // first child, nothing changes.
        if ( switcher.getDisplayedChild() < 1 ) {
        	
			switcher.showNext();
				
        }

	}
	
	final void hideForm() {
		
        // From any later child showNext is used. ViewAnimator wraps past its last child, so with
        // two children this returns to child 0.
        if ( switcher.getDisplayedChild() > 0 ) {
        	
			switcher.showNext();
				
        }

	}
	
	// Show success page
	public void showSuccess() {
		
		// Replaces the whole layout, so the header views are looked up again from the success
		// layout; its back button gets a listener of its own.
		setContentView(R.layout.newaccountsuccess);

	    leftButton = (Button) findViewById(R.id.header_left_button);
	    leftButton.setVisibility(View.VISIBLE);
	    leftButton.setOnClickListener(new SuccessBackClickListener(this) );
		
        headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		
		headerLabel.setText("Success");
		
		feedbackButton = (Button) findViewById(R.id.feedback_button);
		feedbackButton.setOnClickListener( new FeedbackClickListener(this) );

	}

	/* Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// restoreState must run before initLayout, because initLayout consumes the prefill values.
		super.onCreate(savedInstanceState);
				
    	// Retrieve any saved state
		restoreState(savedInstanceState);
		
        // Load interface
        initLayout();
        
		// If it exists, stop previous network check thread
		if ( syncThread != null ) {
			
			syncThread.interrupt();
			
		}
		
		// A network check thread is started for this screen and kept in syncThread so that
		// onDestroy can interrupt it.
		syncThread = new NetworkCheckThread(this, true, "NewAccount");
		
		syncThread.start();

	}

	/** Set up the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		helper.updateLoginMenu(this, menu);

		this.optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);

	}
	
	@Override
    public void onDestroy() {
		
        super.onDestroy();
		
		//	Stop background threads if running
		if ( syncThread != null ) {
			
			if ( syncThread.isAlive() ) {
				
				syncThread.interrupt();

			}
			
		}

		/* Cancel background task, if not running */
		if ( loadTask != null ) {
			
			if ( loadTask.getStatus() != TaskStatus.RUNNING ) {
				
				loadTask.cancel(true);

			}
			
		}

    }
	
	/**  Handle selection of menu items     */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		helper.handleMenuItem(this, optionsMenu, item);
		
        // Besides AppHelper's handling, the login-info item also closes this screen.
        switch ( item.getItemId() ) {
            case R.id.menu_login_info:
                finish();
                break;
        }

		return super.onMenuItemSelected(featureId, item);

	}

	/** Save application state at end of foreground/visible lifecycle. */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		// Call superclass
		super.onSaveInstanceState(savedInstanceState);

		// The typed email, name, both passwords and hint are saved so that restoreState can fill
		// the form again after recreation.
		String newEmail = emailField.getText().toString();
		
		if ( newEmail != null ) {
		
			savedInstanceState.putString("com.ixsano.newaccount.state_email", newEmail);

		}

		String newName = usernameField.getText().toString();
		
		if ( newName != null ) {
		
			savedInstanceState.putString("com.ixsano.newaccount.state_name", newName);

		}

		String newPassword = passwordField.getText().toString();
		
		if ( newPassword != null ) {
		
			savedInstanceState.putString("com.ixsano.newaccount.state_passwd", newPassword);

		}

		String newVerPassword = verPasswordField.getText().toString();
		
		if ( newVerPassword != null ) {
		
			savedInstanceState.putString("com.ixsano.newaccount.state_verpasswd", newVerPassword);

		}

		String newHint = hintField.getText().toString();
		
		if ( newHint != null ) {
		
			savedInstanceState.putString("com.ixsano.newaccount.state_hint", newHint);

		}

		int accepted = acceptGroup.getCheckedRadioButtonId();

		// getCheckedRadioButtonId gives -1 when nothing is checked, and initLayout then skips the
		// group.
		savedInstanceState.putInt("com.ixsano.newaccount.state_accept", accepted);

		String errorMessage = errorText.getText().toString();
		
		if ( errorMessage != null ) {
		
			// The error is saved only while it is shown, so a hidden message does not come back
			// after a restore.
			if ( errorText.getVisibility() == View.VISIBLE ) {

				savedInstanceState.putString("com.ixsano.newaccount.state_error", errorMessage);

			}

		}
		
		// nextActivity is saved so that restoreState can recover it without the intent.
		savedInstanceState.putString("com.ixsano.newaccount.nextactivity", nextActivity);

	}

}
