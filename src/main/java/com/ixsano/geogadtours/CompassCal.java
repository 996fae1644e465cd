/*
 * Shows a compass calibration screen with a header label and a left button wired to
 * CompassCalCancelListener. start launches it from another activity, and the options menu is
 * handled by AppHelper, with the menu kept for item handling.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CompassCal extends Activity {
    /**
     * Set to this in onCreate.
     */
    Activity activity;
	private final AppHelper helper = new AppHelper();
    Menu menu = null;
	Button headerLeftButton = null;
	TextView headerLabel = null;

	private void initViews() {
		
		// Left-side button shows something like "Close"
		headerLeftButton = (Button) findViewById(R.id.header_left_button);
		headerLeftButton.setVisibility(View.VISIBLE);
		headerLeftButton.setOnClickListener(new CompassCalCancelListener(this));

		// Header label is custom screen name shown at top
		headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setText("Calibration");
		headerLabel.setVisibility(View.VISIBLE);
		
	}
	
    
    static void start(Activity context) {
        // Starts the screen with a plain intent carrying no extras.
        context.startActivity(new Intent(context, CompassCal.class));
    }
	
	   /**
    * Called when switching orientations.
    */
   @Override
   public void onConfigurationChanged (Configuration newConfig) {
   	// Only calls super; the layout is not rebuilt on a configuration change.
   	super.onConfigurationChanged(newConfig);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        
        // Set up the initial page
        setContentView(R.layout.compasscal);
        initViews();
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        helper.updateLoginMenu(this, menu);
    	this.menu = menu;
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Uses the menu stored by onCreateOptionsMenu, which is null if that has not run yet.
    	helper.handleMenuItem(this, this.menu, item);
    	return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        helper.updateLoginMenu(this, menu);
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No screen state is added to the bundle.
        super.onSaveInstanceState(outState);
    }
    
    
}
