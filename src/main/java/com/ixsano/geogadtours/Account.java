/*
 * Account screen that guards itself behind a stored nickname: onCreate and onStart each ask
 * AppHelper for the nickname and, when it is null, hand off to the login screen with "Account" as
 * the next target and finish. onResume repeats the check through onStart while the activity is not
 * finishing. Views are built by initViews from onStart, so the layout and listeners are set each
 * time the activity starts. The options menu is delegated to the shared AppHelper, with the Menu
 * captured at creation so item handling can refer back to it.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Account screen with purchase, favorites, deals and logout buttons.
 * Sends the user to login first when no nickname is stored.
 */
public class Account extends Activity {

	private Button backButton = null;
    private AppHelper accountHelper = new AppHelper();
	int selectedIndex = -1;
    String userId = null;
    String userEmail = null;
	int lowerBound = -99999999;
	int upperBound = -99999999;
	/**
	 * Captured in onCreateOptionsMenu and handed to the helper on each item selection; null until
	 * the menu is first created.
	 */
	Menu optionsMenu = null;
	private Button purchaseButton = null;
	private Button favesButton = null;
	private Button dealsButton = null;
	private Button logoutButton = null;

	
	/**
	 * Each listener gets this activity as its constructor argument; the purchase button keeps
	 * whatever visibility the layout gives it, while the other three are forced visible.
	 */
	private void initViews() {
		setContentView(R.layout.account);

		backButton = (Button) findViewById(R.id.header_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new AccountBackClickListener(this));

		TextView level = (TextView) this.findViewById(R.id.header_label);
		level.setVisibility(View.VISIBLE);
		level.setText("Account");
		
		purchaseButton = (Button) findViewById(R.id.purchase_button);
		purchaseButton.setOnClickListener(new AccountPurchasesListener(this));
		
		favesButton = (Button) findViewById(R.id.faves_button);
		favesButton.setVisibility(View.VISIBLE);		
		favesButton.setOnClickListener(new AccountClickListener(this));
		
		dealsButton = (Button) findViewById(R.id.deals_button);
		dealsButton.setVisibility(View.VISIBLE);		
		dealsButton.setOnClickListener(new AccountFaveListener(this));

		logoutButton = (Button) findViewById(R.id.logout_button);
		logoutButton.setVisibility(View.VISIBLE);		
		logoutButton.setOnClickListener(new AccountLogoutListener(this));
	}
	
	/**
	 * Convenience function to start the account screen.
	 * 
	 * @param context
	 *            The activity to start it from.
	 */
	static void startAccount(Activity context) {
		Intent accountIntent = new Intent(context, Account.class);
		context.startActivity(accountIntent);
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String nickname = accountHelper.getNickname(this);
        if (nickname == null) {
        	LoginCall.launchWithNext(this, "Account");
        	finish();
        }        
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		accountHelper.updateLoginMenu(this, menu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
		accountHelper.handleMenuItem(this, optionsMenu, menuItem);
		return super.onMenuItemSelected(featureId, menuItem);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before every display of the menu, so the helper updates it again each time rather
		// than only once at creation.
		accountHelper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        String nickname = accountHelper.getNickname(this);
        if (nickname == null && !isFinishing()) {
        	// With no nickname, onStart repeats the login redirect, unless the screen is already closing after one.
        	onStart();
        }        		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        String nickname = accountHelper.getNickname(this);
        if (nickname == null) {
        	// onCreate may have made the redirect already.
        	if (!isFinishing()) LoginCall.launchWithNext(this, "Account");
        	finish();
        }
        // Reached on both branches, so the layout is set even when finish() was just called.
        initViews();
	}
}
