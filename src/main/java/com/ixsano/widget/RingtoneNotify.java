/*
 * Lets the user pick one of five notification modes with radio buttons, save or leave, and clear
 * widget history after a confirmation dialog. onCreate first inflates the layout and header, then
 * checks the radio button matching the stored setting and attaches listeners to the clear, save
 * and cancel buttons, each built with this activity. The confirmation dialog is built in
 * onCreateDialog with reset and dismiss listeners. The options menu handlers share the Menu
 * captured in onCreateOptionsMenu and hide the home item on every prepare.
 */
package com.ixsano.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;

public class RingtoneNotify extends Activity {

	Menu menu = null;
	
	/**
	 * Sets the content view, so it has to run before setupRadioButtons, whose findViewById calls
	 * need the layout.
	 */
	private void setupHeader(){
		setContentView(R.layout.notify_settings);	
		Button closeButton = (Button) findViewById(R.id.header_left_button);
		closeButton.setVisibility(Button.VISIBLE);
		closeButton.setText(R.string.back_text);
		RingtoneNotifyDoneListener doneListener = new RingtoneNotifyDoneListener(this);
		closeButton.setOnClickListener(doneListener);
				
        TextView headerLabelText = (TextView)findViewById(R.id.header_label);		
		headerLabelText.setVisibility(TextView.VISIBLE);
		headerLabelText.setText(R.string.notify_settings_title);
		
	}
	
	private void setupRadioButtons(){

			AppHelper settings = new AppHelper();
		int ringtoneNotifyPreference = settings.getNotifySetting(this);
					
		// Stored values 0 to 4 map in order to the all, ring, vib, silent and none buttons;
		// anything else, such as -1 or 7, checks all, the same as 0.
		switch (ringtoneNotifyPreference){
		case 0: ((RadioButton) findViewById(R.id.all)).setChecked(true); break;
		case 1: ((RadioButton) findViewById(R.id.ring)).setChecked(true); break;
		case 2: ((RadioButton) findViewById(R.id.vib)).setChecked(true); break;
		case 3: ((RadioButton) findViewById(R.id.silent)).setChecked(true); break;
		case 4: ((RadioButton) findViewById(R.id.none)).setChecked(true); break;
		default: ((RadioButton) findViewById(R.id.all)).setChecked(true); break;
		}
		Button clearbutton = (Button) findViewById(R.id.clear_history);
		// Despite the variable name, this is the clear-history button's listener.
		RingtoneNotifyDialogListener cancelListener = new RingtoneNotifyDialogListener(this);
		clearbutton.setOnClickListener(cancelListener);
		
		Button savebutton = (Button) findViewById(R.id.savebutton);
		RingtoneNotifySaveListener saveListener = new RingtoneNotifySaveListener(this);
		savebutton.setOnClickListener(saveListener);
		
		Button cancelbutton = (Button) findViewById(R.id.cancelbutton);
		RingtoneNotifyExitListener exitListener = new RingtoneNotifyExitListener(this);
		cancelbutton.setOnClickListener(exitListener);		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupHeader();
		setupRadioButtons();
	}
	
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
	  // The id is ignored, so any dialog id yields the same clear-history confirmation;
	  // setCancelable lets the back key dismiss it.
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(true);
	    builder.setIcon(R.drawable.warning); 
	    builder.setTitle(R.string.clearwidgethistory_text);
	    builder.setMessage(R.string.clearwidgethistory_message);
	    
		builder.setPositiveButton(getString(R.string.location_dialog_positive),
			new RingtoneNotifyResetListener(this));

		builder.setNegativeButton(getString(R.string.cancel_button_text),
			new RingtoneNotifyDismissListener(this));		
	  return builder.create();
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each showing of the dialog, so a tap outside cancels it even when an already
		// created dialog is reused.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    	
		new AppHelper().updateLoginMenu(this, menu);
		// Kept for onMenuItemSelected, which hands it to handleMenuItem.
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
