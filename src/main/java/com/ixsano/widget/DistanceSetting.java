/*
 * Shows a wheel of distance choices in miles or kilometres, following the stored length unit, and
 * preselects the first choice not below the stored poll distance. All view and listener setup
 * happens in onStart, so each time the screen becomes visible the layout is rebuilt and the wheel
 * resets to the stored value. The wheel, header and OK, Cancel and preferences buttons are wired
 * to listener objects constructed with this activity. The options menu handlers share the Menu
 * captured in onCreateOptionsMenu and hide the home item whenever the menu is prepared.
 */
package com.ixsano.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;

import kankan.wheel.widget.WheelView;

public class DistanceSetting extends Activity {
	boolean scrolling = false;
	/**
	 * Wheel row chosen in onStart; it is package-private, as are the other unmarked fields, so
	 * classes in this package can reach it.
	 */
	int selectedIndex = 0;
	
	/**
	 * Numeric distances for the wheel rows, loaded in onStart together with unitLabels from the
	 * branch for one unit, and searched by index to find the starting row.
	 */
	private int[] unitValues;
	String[] unitLabels;
	Menu menu = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

    
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
        new AppHelper().updateLoginMenu(this, menu);
        // Kept so onMenuItemSelected can hand the same Menu to handleMenuItem; it stays null until
        // the menu is first created.
        this.menu =  menu;
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {        
        new AppHelper().handleMenuItem(this, this.menu, item);      	
        return  super.onMenuItemSelected(featureId, item);
	}
    
    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
    	new AppHelper().updateLoginMenu(this, menu);
    	//hide home button
		int id, size = menu.size(); 
		for(int i = 0; i < size; i++)
		{
		    id = menu.getItem(i).getItemId();
		    // Every item with the home id is hidden each time the menu is prepared, after
		    // updateLoginMenu has run.
		    if (id == R.id.menu_home) {menu.getItem(i).setVisible(false);}
		}
        return  super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onStart() {
        super.onStart();

		// Inflating here rather than in onCreate means a return to this screen replaces all views
		// and listeners and re-reads the stored settings.
		setContentView(R.layout.wheel_layout);

		//set up header buttons 
		Button closeButton = (Button) findViewById(R.id.header_left_button);
		closeButton.setVisibility(Button.VISIBLE);
		closeButton.setText(R.string.back_text);
		CloseButtonListener headerListener = new CloseButtonListener(this);			
		closeButton.setOnClickListener(headerListener);
		
        TextView headerLabelText = (TextView)findViewById(R.id.header_label);		
		headerLabelText.setVisibility(TextView.VISIBLE);
		headerLabelText.setText(R.string.widget_settings_distance_title);
		
        WheelView distanceOptions = (WheelView) findViewById(R.id.wheel);
        distanceOptions.setVisibleItems(5);
        
        DistanceWheelAdapter distanceWheelAdapter = new DistanceWheelAdapter(this, this);
        distanceOptions.setViewAdapter(distanceWheelAdapter);

        AppHelper settings = new AppHelper();
		String unit = settings.getLengthUnit(this);
		int pollDistance = settings.getPollDistance(this);		
		// Any unit other than "mi", including null, falls to the kilometre arrays.
		if ("mi".equals(unit)) {
			this.unitLabels = getResources().getStringArray(R.array.widget_dist_mi);
			this.unitValues = getResources().getIntArray(R.array.widget_dist_mi_val);			
    	} //kilometers are by default
		else {			
			this.unitLabels = getResources().getStringArray(R.array.widget_dist_km);
			this.unitValues = getResources().getIntArray(R.array.widget_dist_km_val);
		}
        
        //sets wheel listeners 
        distanceOptions.a(new WheelChangeListener(this));
        distanceOptions.a(new WheelScrollListener(this));

        
        int scrollValue = -1;
        //select the first option that is not below the stored distance
        for( int i = 0; i < unitValues.length; ++i ){
        	// Picks the first value at or above the stored one; for example, with values 1, 5, 10
        	// and a stored 7, the loop stops at index 2.
        	if (unitValues[i] >= pollDistance){
        		scrollValue = i;
        		break;
        	}
        }
        // No value reached the stored one, e.g. a stored 20 against 1, 5, 10, so the last index,
        // 2, is used instead.
        if (scrollValue < 0){
        	scrollValue = unitValues.length - 1; //just display max value. 
        }
        distanceOptions.setCurrentItem(scrollValue);   
        // Kept in step with the wheel's starting row so it holds a valid index even before any
        // scroll.
        this.selectedIndex = scrollValue;
        
		//setup the bottom button
		Button  prefs_button = (Button) findViewById(R.id.prefsbutton);
		prefs_button.setVisibility(Button.VISIBLE);
		OpenPrefsListener openPrefsListener = new OpenPrefsListener(this);
		prefs_button.setOnClickListener(openPrefsListener);
		
		//setup the OK button here: 
		Button okbutton = (Button) findViewById(R.id.okbutton);

		ConfirmDistanceListener okListener = new ConfirmDistanceListener(this);
		okbutton.setOnClickListener(okListener);

		//setup the CANCEL button here: 
		Button cancelbutton = (Button) findViewById(R.id.cancelbutton);
		CancelDistanceListener cancelListener = new CancelDistanceListener(this);
		cancelbutton.setOnClickListener(cancelListener);
		
    }	
}
