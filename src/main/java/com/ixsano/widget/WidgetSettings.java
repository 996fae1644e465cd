/*
 * Shows and edits the widget settings. onCreate loads paired value and label arrays from resources
 * and builds the header, and onStart redraws each row from the preferences that AppHelper stores.
 * Results with request code 0 (poll time) or 1 (distance) carry a chosen list index, which
 * onActivityResult turns back into a value that it saves and shows. A new poll time is also
 * broadcast with pollTimeUpdateAction.
 */
package com.ixsano.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.R;

public class WidgetSettings extends Activity {

	/**
	 * Index i of each values array pairs with index i of its labels array. All six stay null until
	 * onCreate loads them, and refreshSettingsViews and onActivityResult read them without checks.
	 */
	private int[] pollTimeValues = null;
	private String[] pollTimeLabels = null;
	private int[] distanceKmValues = null;
	private String[] distanceKmLabels = null;
	private int[] distanceMiValues = null;
	private String[] distanceMiLabels = null;
	private Button backButton = null;
	private TextView headerLabel = null;
    /**
     * Key of the int extra in a result that holds the chosen list index; when the extra is missing
     * it reads as -1 and the result is ignored.
     */
    public static String arrayPositionExtra =
    		"com.ixsano.widget.widgetsettings.ARRAY_POSITION";
    /**
     * The update service registers its receiver for this action in startUpdates, so broadcasting
     * it reaches a running service.
     */
    public static String pollTimeUpdateAction =
    		"com.ixsano.widget.POLL_TIME_UPDATE";
	private void setupHeader()
	{
		// The layout must be set before the findViewById calls below, which look up views inside
		// it.
		setContentView(R.layout.settings);
		backButton = (Button)findViewById(R.id.header_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.back_text); //"Back"
		backButton.setOnClickListener(new BackClickListener(this));
		headerLabel = (TextView)findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(R.string.menu_item_settings_label);
	}
	private void refreshSettingsViews()
	{
		//Get the poll time
		AppHelper helper = new AppHelper();
		int pollTimeVal = helper.getPollTime(this);
	    String lengthUnit = helper.getLengthUnit(this);
	    int pollDistanceVal = helper.getPollDistance(this);
		boolean autoPlay = helper.isAutoPlay(this);
		int notifySetting = helper.getNotifySetting(this);
		String theText = null;
		// Poll time needs an exact match. The loop does not stop early, so the last equal entry
		// wins, and with no match theText stays null.
		int arraySize = pollTimeValues.length;
		for(int i = 0; i < arraySize; i++)
		{
			if(pollTimeVal == pollTimeValues[i])
				theText = pollTimeLabels[i];
		}
		TextView pollLabel = (TextView)findViewById(R.id.poll_time);
		if(pollLabel != null) pollLabel.setText(theText);
		theText = null;
		// Distance takes the first listed value at or above the stored one. For example, with
		// values 1000, 5000 and 10000 and a stored 3000, it shows the label at index 1, and a
		// value above every entry falls back to the last label. Any unit other than mi, null
		// included, uses the km lists.
		if("mi".equals(lengthUnit))
		{
			arraySize = distanceMiValues.length;
			for(int i = 0; i < arraySize; i++)
			{
				if(distanceMiValues[i] >= pollDistanceVal)
				{
					theText = distanceMiLabels[i];
					break;
				}
			}
			if(theText == null) theText = distanceMiLabels[arraySize - 1];
		}
		else
		{
			arraySize = distanceKmValues.length;
			for(int i = 0; i < arraySize; i++)
			{
				if(distanceKmValues[i] >= pollDistanceVal)
				{
					theText = distanceKmLabels[i];
					break;
				}
			}
			if(theText == null) theText = distanceKmLabels[arraySize - 1];
		}
		TextView distLabel = (TextView)findViewById(R.id.distance_value);
		if(theText != null)distLabel.setText(theText);
		else distLabel.setText(" ");
	  CheckBox chkBox = (CheckBox)findViewById(R.id.checkbox);
      if(autoPlay) chkBox.setChecked(true);
      else chkBox.setChecked(false);
	  chkBox.setOnCheckedChangeListener(new NotifySwitchListener(this));
	  TextView ringLabel = (TextView)findViewById(R.id.ringtone_value);
	  // Values 0 to 4 each have their own label; any other value shows the same label as 0.
	  switch(notifySetting)
	  {
	  case 0:
		  ringLabel.setText(R.string.widget_settings_ring_vib); break;
	  case 1:
		  ringLabel.setText(R.string.widget_settings_ring); break;
	  case 2:
		  ringLabel.setText(R.string.widget_settings_vib); break;
	  case 3:
		  ringLabel.setText(R.string.widget_settings_silent); break;
	  case 4:
		  ringLabel.setText(R.string.widget_settings_none); break;
	  default:
		  ringLabel.setText(R.string.widget_settings_ring_vib);
		  break;
	  }
	  //Set up click listeners
	  RelativeLayout pollLayout = (RelativeLayout)findViewById(R.id.poll_layout);
	  pollLayout.setOnClickListener(new OpenPollSettingListener(this));
	  RelativeLayout distLayout = (RelativeLayout)findViewById(R.id.distance_layout);
	  distLayout.setOnClickListener(new OpenDistanceSettingListener(this));
	  RelativeLayout ringtoneLayout = (RelativeLayout)findViewById(R.id.ringtone_layout);
	  ringtoneLayout.setOnClickListener(new OpenRingtoneListener(this));
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, 
                           Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK change nothing. For the rest, one index picks both the
        // label shown and the value saved.
        if (resultCode == Activity.RESULT_OK) {
        	if(requestCode == 0) //From Poll Setting
        	{
        	    int itemIndex = data.getIntExtra(arrayPositionExtra, -1);
        	    //Show the user's selection
                if(itemIndex < 0) {}
                else
                {
                	((TextView)findViewById(R.id.poll_time)).setText(pollTimeLabels[itemIndex]);
                	//Save preference
                	new AppHelper().setPollTime(this, pollTimeValues[itemIndex]);
                    //Send action intent to receiver
                	this.sendBroadcast(new Intent(WidgetSettings.pollTimeUpdateAction));
                }
        	}
        	else if(requestCode == 1) //From Distance Setting
        	{
        	    // A distance change is saved without a broadcast, because the service reads the
        	    // poll distance again each time it shows a stop.
        	    int itemIndex = data.getIntExtra(arrayPositionExtra, -1);
        	    //Show the user's selection
                if(itemIndex < 0) {}
                else
                {
                	AppHelper helper = new AppHelper();
        		    String lengthUnit = helper.getLengthUnit(this);
        		    if(lengthUnit != null && lengthUnit.equals("mi"))
        		    {
                      ((TextView)findViewById(R.id.distance_value)).setText(distanceMiLabels[itemIndex]);
                      //Save preference
                      helper.setPollDistance(this, distanceMiValues[itemIndex]);
                    }
                    else
                    {
                      ((TextView)findViewById(R.id.distance_value)).setText(distanceKmLabels[itemIndex]);
                      //Save preference
                      helper.setPollDistance(this, distanceKmValues[itemIndex]);                    	
                    }
                }
        	}
        }

    }
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// These arrays are loaded here because onStart, which follows onCreate, reads them through
    	// refreshSettingsViews.
    	pollTimeValues = getResources().getIntArray(R.array.widget_search_time_val);
    	pollTimeLabels = getResources().getStringArray(R.array.widget_search_time);
    	distanceKmValues = getResources().getIntArray(R.array.widget_dist_km_val);
    	distanceKmLabels = getResources().getStringArray(R.array.widget_dist_km);
    	distanceMiValues = getResources().getIntArray(R.array.widget_dist_mi_val);
    	distanceMiLabels = getResources().getStringArray(R.array.widget_dist_mi);
    	setupHeader();
    }
    public void onStart()
    {
    	super.onStart();
    	refreshSettingsViews();
    }
}
