/*
 * Shows a wheel of poll-time choices and preselects the first one not below the stored poll time.
 * Unlike the distance screen, the layout, labels, values and listeners are set up once in
 * onCreate, so the wheel reflects the stored time as of when the activity was created. The back,
 * OK and Cancel buttons and the wheel each get a listener constructed with this activity. The
 * options menu handlers share the Menu captured in onCreateOptionsMenu and hide the home item
 * whenever it is prepared.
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

public class PollSetting extends Activity {

	boolean scrolling = false;
	int selectedIndex = 0;
	String[] timeLabels = null;
	/**
	 * Paired with timeLabels; both come from fixed resources, with no unit choice, and are
	 * searched by index in onCreate.
	 */
	private int[] timeValues = null;
	Menu menu = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		    	
		setContentView(R.layout.wheel_layout);

		//display panel's header buttons
		Button headerButton = (Button)findViewById(R.id.header_left_button);
		headerButton.setVisibility(Button.VISIBLE);
		headerButton.setText(R.string.back_text);
		PollSettingFinishListener headerListener =new PollSettingFinishListener(this); 
		headerButton.setOnClickListener(headerListener);
		

        TextView headerLabelText = (TextView)findViewById(R.id.header_label);
		headerLabelText.setVisibility(TextView.VISIBLE);
		headerLabelText.setText(R.string.widget_settings_time_title);
        
        WheelView timeOptions = (WheelView) findViewById(R.id.wheel);
        timeOptions.setVisibleItems(5);
        
        PollOptionsAdapter pollOptionsAdapter = new PollOptionsAdapter(this, this);
        timeOptions.setViewAdapter(pollOptionsAdapter);

        	timeLabels = getResources().getStringArray(R.array.widget_search_time);
        	timeValues = getResources().getIntArray(R.array.widget_search_time_val);

        
        timeOptions.a(new PollSettingWheelListener(this));
        timeOptions.a(new PollSettingWheelTouchListener(this));
        
        AppHelper settings = new AppHelper();
        int pollTime = settings.getPollTime(this);
        int scrollValue = -1;
        //select the first option that is not below the stored poll time
        for( int i = 0; i < timeValues.length; ++i ){
        	// For example, with values 5, 15, 30 and a stored 20, index 2 is chosen; a stored 15
        	// matches exactly at index 1.
        	if (timeValues[i] >= pollTime){
        		scrollValue = i;
        		break;
        	}
        }
        // A stored time above every choice, e.g. 60 against 5, 15, 30, falls back to the last
        // index.
        if (scrollValue < 0){
        	scrollValue = timeValues.length - 1; //just display max value. 
        }
		timeOptions.setCurrentItem(scrollValue);
		// Starts equal to the wheel row so it is valid before the user scrolls.
		this.selectedIndex = scrollValue;
		

		

		//setup the OK button here: 
		Button okbutton = (Button) findViewById(R.id.okbutton);

		PollSettingOkListener okListener = new PollSettingOkListener(this);
		okbutton.setOnClickListener(okListener);

		//setup the CANCEL button here: 
		Button cancelbutton = (Button) findViewById(R.id.cancelbutton);
		PollSettingCancelListener cancelListener = new PollSettingCancelListener(this);
		cancelbutton.setOnClickListener(cancelListener);
		
		
	}
	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
        new AppHelper().updateLoginMenu(this, menu);
        // Saved for onMenuItemSelected, which passes it to handleMenuItem.
        this.menu = menu;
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
		    if (id == R.id.menu_home) {menu.getItem(i).setVisible(false);}
		}
        return  super.onPrepareOptionsMenu(menu);
    }

}
