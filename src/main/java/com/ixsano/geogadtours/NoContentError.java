package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 
 * @desc
 * No Content page
 *
 */
public class NoContentError extends Activity {
	
	// For identifying if we are logged in
	private final AppHelper helper = new AppHelper();

	/**
	 * Kept so handleMenuItem receives the same menu that onCreateOptionsMenu set up.
	 */
	Menu optionsMenu = null;
	
	// Header button
	Button leftButton = null;
	
	TextView errorMessage = null;
	
	// Initialize layout contents
	private void initLayout ()
	{

		// Initialize menu buttons
	    leftButton = (Button) findViewById (R.id.header_left_button);
	    // This reuses the errormsg layout from NetworkError. A different dismiss listener and the
	    // no-content message set below tell the two pages apart.
	    leftButton.setVisibility(View.VISIBLE);
	    leftButton.setOnClickListener(new NoContentBackClickListener(this) );
	    
	    TextView headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		
	    errorMessage = (TextView) findViewById (R.id.error_message);
	    errorMessage.setText(getString(R.string.nocontent_message));

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Nothing is rebuilt on a configuration change; the static page keeps its views.
		super.onConfigurationChanged(newConfig);

	}
	
	/* Called when the activity is created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.errormsg);
        
        initLayout();
        
    }
	
	/** Set up the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		helper.updateLoginMenu(this, menu);

		this.optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);

	}
	
	/**  Handle selection of menu items     */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		helper.handleMenuItem(this, optionsMenu, item);

		return super.onMenuItemSelected(featureId, item);
		
	}
	
	/** Always force a menu update when shown. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		helper.updateLoginMenu(this, menu);

	  return super.onPrepareOptionsMenu(menu);
	
	}

	/** Save application state at end of foreground/visible lifecycle. */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		// Call superclass
		super.onSaveInstanceState(savedInstanceState);

	}
	
}
