package com.ixsano.widget;

import android.view.View;
import android.widget.RadioButton;

import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;

/**
 * Listener called when the user clicks the save button on the UI
 *
 */
class RingtoneNotifySaveListener implements View.OnClickListener {
	
	/** The widget setting activity */
	final RingtoneNotify activity;
	
	/**
	 * Ctor
	 * @param activity The widget setting activity
	 */
	RingtoneNotifySaveListener(final RingtoneNotify activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		final AppHelper settings = new AppHelper();

		//Let the user know we are saving
		settings.showToast(activity,
				R.string.saving_message);
		
		//0 ring and vibrate, 1 ring, 2 vibrate, 3 silent, 4 none
		int setting = 0;
		// Checks run in order and the last checked button wins; with none checked, 0 (ring and
		// vibrate) is kept.
		if (((RadioButton) activity.findViewById(R.id.ring))
				.isChecked()) {
			setting = 1;
		}
		if (((RadioButton) activity.findViewById(R.id.vib))
				.isChecked()) {
			setting = 2;
		}
		if (((RadioButton) activity.findViewById(R.id.silent))
				.isChecked()) {
			setting = 3;
		}
		if (((RadioButton) activity.findViewById(R.id.none))
				.isChecked()) {
			setting = 4;
		}
		// NotificationHelper reads this stored value each time it builds a notification.
		settings.setNotifySetting(activity.getApplicationContext(),
				setting);
				
		activity.finish();
	}
}
