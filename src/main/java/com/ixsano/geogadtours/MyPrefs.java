/*
 * Edits four preferences with radio buttons: length units, location refresh time, current-location
 * access and video resolution. onStart replaces the session check thread and clears cached values
 * when the signed-in nickname has changed. It then calls populateFields, which takes values from
 * savedPrefs, from bundle-restored strings or from AppHelper's stored settings, and checks the
 * matching buttons. The button listeners save, cancel or open one of two dialogs. After a save, a
 * toast shows and the activity finishes two seconds later.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.json.JSONObject;

public class MyPrefs extends Activity
{

	/**
	 * Raw preference strings; populateFields turns them into radio selections, and a null or
	 * unrecognized value selects the default button.
	 */
	private String lengthUnits = null;
	private String geoLocTime = null;
	private String locAccess = null;
	private String videoResolution = null;
	Object savedPrefs = null;
	String savedNickname = null;
	final AppHelper helper = new AppHelper();
	private NetworkCheckThread syncThread = null;
	BackgroundTask prefsTask;

	Menu optionsMenu = null;
	ViewAnimator switcher = null;
	Button backButton = null;
	TextView headerLabel = null;
	Button cancelButton = null;
	Button saveButton = null;
	Button timeoutButton = null;
	TextView versionView = null;

	/**
	 * Needs no extras; populateFields reads every value itself.
	 */
	static void launch(Activity parent)
	{
		Intent intent = new Intent(parent, MyPrefs.class);
		parent.startActivity(intent);
	}

	/**
	 * Uses the bundle keys written by onSaveInstanceState. Without a bundle the fields stay null,
	 * which makes populateFields read stored settings.
	 */
	private void restoreState(Bundle state)
	{

		if (state != null)
		{
			lengthUnits = state
					.getString("com.ixsano.logincall.state_pref1");
			geoLocTime = state
					.getString("com.ixsano.logincall.state_pref2");
			locAccess = state
					.getString("com.ixsano.logincall.state_pref3");
			videoResolution = state
					.getString("com.ixsano.logincall.state_pref4");
		}
	}
	
    void logProblem(String logMessage) {
        if (logMessage != null) {
            String report = "Problem in Android.MyPrefs: Error is "
                    + logMessage;
            this.helper.reportError(this.getApplicationContext(), report);
        }
    }

	/**
	 * Leaves the switcher on its first child until populateFields advances it.
	 */
	private void buildLayout()
	{
		setContentView(R.layout.prefs);
		backButton = (Button) this.findViewById(R.id.header_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.back_text);
		backButton.setOnClickListener(new FinishPrefsClickListener(this));
		headerLabel = (TextView) this.findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(R.string.preferences_label);
		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
		switcher.setAnimateFirstView(true);
	}
	
	/**
	 * savedPrefs, when set, overrides everything else. Otherwise stored settings are read only
	 * when lengthUnits is null, so values restored from a bundle are kept. getString throws when a
	 * key is missing, so the fields read before the failure keep their new values and the rest
	 * keep their old ones.
	 */
	private void populateFields()
	{
		// Set default preferences
		try
		{
			if (this.savedPrefs != null)
			{
				JSONObject prefsObject = (JSONObject) this.savedPrefs;
				this.lengthUnits = prefsObject
						.getString("LengthUnits");
				this.geoLocTime = prefsObject.getString("GeoLocTime");
				this.locAccess = prefsObject
						.getString("CurrLocAccess");
				this.videoResolution = prefsObject
						.getString("VideoResolution");
			}
			else if (this.lengthUnits == null)
			{
				this.lengthUnits = this.helper
						.getLengthUnit(getApplicationContext());
				this.geoLocTime = this.helper.getGeoLocTime(getApplicationContext());
				this.locAccess = this.helper
						.getCurrLocAccess(getApplicationContext());
				this.videoResolution = this.helper.getVideoRes(getApplicationContext());
			}
		}
		catch (Exception e)
		{
			// continue with blank settings
		}
		timeoutButton = (Button) this
				.findViewById(R.id.show_timeout);
		timeoutButton.setOnClickListener(new ShowDialog2ClickListener(
				this));
		// Only an exact "km" selects kilometres; null or anything else selects miles. The same
		// pattern applies to the next three groups: "long", "always", and "low" or "medium" each
		// pick their button, and every other value picks the other or last button.
		if ((this.lengthUnits != null) && (this.lengthUnits.equals("km")))
		{
			((RadioButton) this.findViewById(R.id.km))
					.setChecked(true);
		}
		else
		{
			((RadioButton) this.findViewById(R.id.mi))
					.setChecked(true);
		}
		if ((this.geoLocTime != null) && (this.geoLocTime.equals("long")))
		{
			((RadioButton) this.findViewById(R.id.five))
					.setChecked(true);
		}
		else
		{
			((RadioButton) this.findViewById(R.id.one))
					.setChecked(true);
		}
		if ((this.locAccess != null) && (this.locAccess.equals("always")))
		{
			((RadioButton) this.findViewById(R.id.always))
					.setChecked(true);
		}
		else
		{
			((RadioButton) this.findViewById(R.id.never))
					.setChecked(true);
		}
		if ((this.videoResolution != null) && (this.videoResolution.equals("low")))
		{
			((RadioButton) this.findViewById(R.id.low))
					.setChecked(true);
		}
		else if ((this.videoResolution != null) && (this.videoResolution.equals("medium")))
		{
			((RadioButton) this.findViewById(R.id.medium))
					.setChecked(true);
		}
		else
		{
			((RadioButton) this.findViewById(R.id.high))
					.setChecked(true);
		}
		// Show version
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try
		{
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String appVersion = info.versionName;
			// The version line stays hidden when the version name is empty or the package lookup
			// fails.
			if (!TextUtils.isEmpty(appVersion))
			{
				versionView = (TextView) this.findViewById(R.id.version);
				versionView.setVisibility(View.VISIBLE);
				versionView.setText(this
						.getString(R.string.app_name)
						+ " " + appVersion);
			}
		}
		catch (PackageManager.NameNotFoundException e1)
		{
		}
		((Button) this.findViewById(R.id.clear_search))
				.setOnClickListener(new ShowDialog1ClickListener(this));
		saveButton = (Button) this.findViewById(R.id.savebutton);
		saveButton.setOnClickListener(new SavePrefsClickListener(this));
		cancelButton = (Button) this.findViewById(R.id.cancelbutton);
		cancelButton.setOnClickListener(new ClosePrefsClickListener(this));
		// Spinner off
		if (switcher.getDisplayedChild() < 1)
		{
			switcher.showNext();
		}
	}
	
	final void showSaved()
	{
		// Display confirmation
		helper.showCustomToast(this,
				R.string.pref_received_message, R.drawable.ok);
		returnAfterDelay();
	}
	
	final void showSaveError()
	{
		// Display error
		this.helper.showLongToast(this,
				R.string.problem_pref_message);
		this.returnAfterDelay();
	}
	
	/**
	 * The activity finishes after 2000 ms, giving the toast time to be seen.
	 */
	public void returnAfterDelay()
	{
		// Finish after delay
		new Handler().postDelayed(new FinishPrefsRunnable(this), 2000);
	}
	
    public Dialog createGeoLocDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.info);
        builder.setTitle(R.string.geolocatetitle_text);
        builder.setMessage(R.string.geolocation_text);
        builder.setPositiveButton(this.getString(R.string.location_dialog_positive), new CancelPrefsDialogListener(this));
        return builder.create();
    }

    public Dialog createClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.flag);
        builder.setTitle(R.string.clearsearchhistory_text);
        builder.setMessage(R.string.clearsearchhistory_message);
        builder.setPositiveButton(this.getString(R.string.location_dialog_positive), new ResetPrefsDialogListener(this));
        builder.setNegativeButton(this.getString(R.string.cancel_button_text), new CancelExitDialogListener(this));
        return builder.create();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.savedNickname = this.helper
				.getNickname(this.getApplicationContext());
		restoreState(savedInstanceState);
		buildLayout();
	}
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 builds the clear-history confirmation and id 2 the location-time explanation; any
        // other id returns null.
        Dialog dialog = null;
        switch (id) {
        case 1:
            dialog = createClearHistoryDialog();
            break;
        case 2:
            dialog = createGeoLocDialog();
            break;
        default:
            break;
        }
        // Return dialog
        return dialog;
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Update the options menu for login state
		helper.updateLoginMenu(this, menu);
		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (syncThread != null && syncThread.isAlive())
		{
			syncThread.interrupt();
		}
		// Only prefsTask is checked against TaskStatus.RUNNING before cancelling; syncThread above
		// is interrupted whenever it is still alive.
		if ((prefsTask != null) && (prefsTask.getStatus() != TaskStatus.RUNNING))
		{
			prefsTask.cancel(true);
		}
	}
	@Override
	public boolean onMenuItemSelected(int panel, MenuItem item)
	{
		// Handle other menu selections
		helper.handleMenuItem(this, this.optionsMenu, item);
		return super.onMenuItemSelected(panel, item);
	}
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing, so both reused dialogs can be dismissed by touching outside
        // them or pressing back.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Update the options menu for login state
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		String nickname = this.helper
				.getNickname(this.getApplicationContext());
		// A sign-in or sign-out while the screen was covered re-runs onStart. That clears the old
		// user's values and repopulates the form.
		if (!TextUtils.equals(nickname, this.savedNickname))
		{
			onStart();
		}
	}
	/**
	 * Reads the current radio selections, not the fields, so unsaved edits survive. Values not
	 * tested by populateFields, such as "short" and "check", still map back to the same buttons
	 * because only "long" and "always" are matched.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Keep the current selections
		String lengthUnits = ((RadioButton) this
				.findViewById(R.id.mi)).isChecked() ? "mi"
				: "km";
		String geoLocTime = ((RadioButton) this
				.findViewById(R.id.one)).isChecked() ? "short"
				: "long";
		String locAccess = ((RadioButton) this
				.findViewById(R.id.always)).isChecked() ? "always"
				: "check";
		String videoResolution = ((RadioButton) this
				.findViewById(R.id.low)).isChecked() ? "low" 
				: ((RadioButton) this
				        .findViewById(R.id.medium)).isChecked() ? "medium" : "high";
		JSONObject prefsObject = null;
		try
		{
			prefsObject = new JSONObject();
			prefsObject.put("LengthUnits", lengthUnits);
			prefsObject.put("GeoLocTime", geoLocTime);
			prefsObject.put("CurrLocAccess", locAccess);
            prefsObject.put("VideoResolution", videoResolution);
		}
		catch (Exception e)
		{
		}
		// Stays null only if creating the JSONObject throws; an exception from a later put returns
		// the object with the keys added so far.
		return prefsObject;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Writes the same strings as onRetainNonConfigurationInstance under the keys restoreState
		// reads. A checked "mi" saves "mi", which is not "km", so miles is selected again after
		// restore.
		String lengthUnits = ((RadioButton) this
				.findViewById(R.id.mi)).isChecked() ? "mi"
				: "km";
		String geoLocTime = ((RadioButton) this
				.findViewById(R.id.one)).isChecked() ? "short"
				: "long";
		String locAccess = ((RadioButton) this
				.findViewById(R.id.always)).isChecked() ? "always"
				: "check";
        String videoResolution = ((RadioButton) this
                        .findViewById(R.id.low)).isChecked() ? "low"
                        : ((RadioButton) this
                        .findViewById(R.id.medium)).isChecked() ? "medium" : "high";
		outState.putString("com.ixsano.logincall.state_pref1", lengthUnits);
		outState.putString("com.ixsano.logincall.state_pref2", geoLocTime);
		outState.putString("com.ixsano.logincall.state_pref3", locAccess);
        outState.putString("com.ixsano.logincall.state_pref4", videoResolution);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// The previous check thread is interrupted before a new one starts. onStart can run both
		// from the lifecycle and from onResume.
		if (syncThread != null)
		{
			syncThread.interrupt();
		}
		syncThread = new NetworkCheckThread(this, true, "MyPrefs");
		syncThread.start();
		String nickname = this.helper
				.getNickname(this.getApplicationContext());
		if (!TextUtils.equals(nickname, this.savedNickname))
		{
			// Clearing lengthUnits as well as savedPrefs is what makes populateFields reload the
			// new user's stored settings.
			this.savedPrefs = null;
			this.lengthUnits = null;
			this.geoLocTime = null;
			this.locAccess = null;
			this.videoResolution = null;
		}
		this.savedNickname = nickname;
		populateFields();
	}

}
