package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user enter a search and an address, offers current position or map picking as address
 * options, and keeps both histories in prefs.
 */
public class GetSearch extends Activity {

	// Main text box for searching locations
	AutoCompleteTextView searchField = null;
	// Address-related text field
	AutoCompleteTextView addressField = null;
	// Error message view component
	private TextView errorView = null;
	// Error message
	private String errorText = null;
	// Back button
	private Button backButton = null;
	AppHelper prefs = new AppHelper();
	// Thread used to check for network connectivity
	private NetworkCheckThread loaderThread = null;
	// Menu for this activity
	Menu optionsMenu = null;
	// Next activity to launch when next location is determined
	String nextActivity = null;
	// Type of display for the next activity
	int displayType = -1;
	// Recent search locations
	private ArrayList searchHistory = null;
	// Recent location addresses
	private ArrayList addressHistory = null;
	// User-entered search text 
	String searchText = null;
	// User-entered address text
	String addressText = null;
	// Button for clearing search text
	ImageButton clearSearchButton = null;
	// Button for clearing address text
	ImageButton clearAddressButton = null;
	// Adapter for providing search text suggestions
	DropdownAdapter searchAdapter = null;
	// Adapter for providing address suggestions
	DropdownAdapter addressAdapter = null;
	// Go button
	Button goButton = null;
	// Cancel button
	Button cancelButton = null;
	// Header label
	TextView headerLabel = null;
	// Whether the address field shows the current location option
	boolean usingCurrentLocation = false;

	/*
	 * Set up the views and fill them with saved or passed values
	 */
	private void initViews() {

		setContentView(R.layout.search);

		backButton = (Button) findViewById(R.id.header_left_button);
		backButton.setVisibility(Button.VISIBLE);
		backButton.setText(R.string.back_text);
		backButton.setOnClickListener(new SearchCloseListener(this));
		
		headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setText("Search");
		headerLabel.setVisibility(TextView.VISIBLE);
		Button rightButton = (Button) findViewById(R.id.header_right_button);
		rightButton.setVisibility(Button.GONE);


		hideLoading();

		// Guarantees a non-null list even when prefs returned none, so the else branch below and
		// isNewSearch can rely on it.
		if (searchHistory == null) {
			searchHistory = new ArrayList();
		}

		if (searchAdapter == null
				&& (searchHistory == null || searchHistory.size() < 1)) {
			searchAdapter = new DropdownAdapter(this,
					android.R.layout.simple_dropdown_item_1line);
		} else {
			searchAdapter = new DropdownAdapter(this,
					android.R.layout.simple_dropdown_item_1line, searchHistory);
		}

		searchField = (AutoCompleteTextView) findViewById(R.id.search);
		searchField.setAdapter(searchAdapter);
		searchField.setOnItemClickListener(new SearchItemClickListener(this));
		clearSearchButton = (ImageButton) findViewById(R.id.clear_search);
		clearSearchButton.setOnClickListener(new SearchClearListener(this));
		searchField.setOnKeyListener(new SearchKeyListener(this));

		String postedSearch = prefs.getSearch(this);
		if (postedSearch != null && postedSearch.length() > 0) {
			searchField.setText(postedSearch);
			clearSearchButton.setVisibility(ImageButton.VISIBLE);
		} else {
			clearSearchButton.setVisibility(ImageButton.GONE);
		}

		// Must run before the address adapter is built below so the option entries appear in its
		// list.
		updateAddressOptions();

		if (addressAdapter == null
				&& (addressHistory == null || addressHistory.size() < 1)) {
			addressAdapter = new DropdownAdapter(this,
					android.R.layout.simple_dropdown_item_1line);
		} else {
			addressAdapter = new DropdownAdapter(this,
					android.R.layout.simple_dropdown_item_1line, addressHistory);
		}

		addressField = (AutoCompleteTextView) findViewById(R.id.address);
		addressField.setAdapter(addressAdapter);
		clearAddressButton = (ImageButton) findViewById(R.id.clear_address);
		clearAddressButton.setOnClickListener(new SearchTextClearListener(this));
		addressField
				.setOnItemClickListener(new SearchSuggestionClickListener(this));
		addressField.setOnKeyListener(new SearchEnterKeyListener(this));

		String postedAddress = prefs.getAddress(this);

		if (postedAddress != null) {
			addressField.setText(postedAddress);
			addressField.setSelectAllOnFocus(true);
			clearAddressButton.setVisibility(ImageButton.VISIBLE);
		} else if (prefs.isFromGps(this) || prefs.isFromNetwork(this)
				|| prefs.isFromMap(this)) {
			addressField.setText(R.string.mycurrloctext);
			usingCurrentLocation = true;
			addressField.setSelectAllOnFocus(true);
			clearAddressButton.setVisibility(ImageButton.VISIBLE);
		}

		errorView = (TextView) findViewById(R.id.map_error);

		goButton = (Button) findViewById(R.id.go);
		goButton.setOnClickListener(new SearchSubmitListener(this));

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new SearchBackListener(this));

		if (errorText != null) {
			showError(errorText);
		}

		// Applied after the values from prefs, so text passed in the intent or restored from saved
		// state overrides them.
		if (searchText != null) {
			searchField.setText(searchText);
			clearSearchButton.setVisibility(ImageButton.VISIBLE);
		}

		if (addressText != null) {
			addressField.setText(addressText);
			clearAddressButton.setVisibility(ImageButton.VISIBLE);

		}

		// This will make it so when pressing Down on the search field it goes
		// to the address field
		searchField.setNextFocusDownId(R.id.address);

		// This will make it so when pressing Down on the address field it goes
		// to the Go button
		addressField.setNextFocusDownId(R.id.go);

		// This will make it so pressing Down on the Go button takes focus to
		// Cancel
		goButton.setNextFocusDownId(R.id.cancel);

		// This will make it so when cycling down from Cancel, the focus
		// goes to the search field
		cancelButton.setNextFocusDownId(R.id.search);
	}

	/*
	 * Clear the saved search and the search field when the passed value is
	 * negative
	 */
	void clearSearch(int size) {
		if (size < 0) {
			prefs.clearSearch(this);
			searchField.setText("");
		}
	}

	/*
	 * Launch this activity
	 */
	static void launch(Activity parent) {
		launchWithExtras(parent, null, -1);
	}

	/*
	 * Launch this activity with some extras. The next activity determines what
	 * activity to show after setting location data. The display type is passed
	 * on to that activity.
	 */
	static void launchWithExtras(Activity parent, String nextActivity,
			int displayType) {
		Intent i = new Intent(parent, GetSearch.class);
		// Both extras are always present here, so restoreState reads a null NextActivity and a
		// DisplayType of -1 when launch was used.
		i.putExtra("NextActivity", nextActivity);
		i.putExtra("DisplayType", displayType);
		parent.startActivity(i);
	}

	/*
	 * Restore state from Android, i.e. on task switch
	 */
	private void restoreState(Bundle inState) {

		if (inState != null) {
			addressText = inState.getString("state_address");
			searchText = inState.getString("state_search");
			nextActivity = inState.getString("state_nextactivity");
			// onSaveInstanceState skips a display type of -1, so an absent key restores as -1.
			displayType = inState.getInt("state_displaytype", -1);
			errorText= inState.getString("state_errormessage");

		} else {
			Bundle anIntent = this.getIntent().getExtras();
			if (anIntent != null) {
				addressText = anIntent.containsKey("Address") ? anIntent
						.getString("Address") : null;
				searchText = anIntent.containsKey("Search") ? anIntent
						.getString("Search") : null;
				nextActivity = anIntent.containsKey("NextActivity") ? anIntent
						.getString("NextActivity") : null;
				displayType = anIntent.containsKey("DisplayType") ? anIntent
						.getInt("DisplayType") : -1;
				errorText = anIntent.containsKey("ErrorMessage") ? anIntent
						.getString("ErrorMessage") : null;
			}

		}

	}

	/*
	 * Lookup the passed address, unless it is the current position or dropdown
	 * options.
	 */
	void lookupAddress(String address) {

		if (address != null && address.length() >= 1) {
			address = normalizeSpaces(address);
			if (!address.equals(getString(R.string.mycurrloctext))
					&& !address.equals(getString(R.string.mapoptiontext))) {

				try {
					IxsanoConstants gc = new IxsanoConstants();
					String urlString = gc.string2FromJNI("convertAddrURL");
					urlString += URLEncoder.encode(address,
							"UTF-8");
					Intent serviceIntent = new Intent(this,
							GetIxsanoData.class);
					serviceIntent.putExtra("URLString", urlString);

					startActivityForResult(serviceIntent, 0);
				} catch (UnsupportedEncodingException uee) {
					showError("Error while getting data. Please try again.");
				}
			}

		}
	}

	/*
	 * Hide and change location UI to notify that loading is occuring
	 */
	final void showLoading() {

		LinearLayout waitBlock = (LinearLayout) findViewById(R.id.wait_block);
		RelativeLayout mainBlock = (RelativeLayout) findViewById(R.id.main_block);

		waitBlock.setVisibility(LinearLayout.VISIBLE);
		mainBlock.setVisibility(RelativeLayout.GONE);
	}

	/*
	 * Show the map or use the current location as the address location
	 */
	void onAddressItemSelected(int index) {
		AutoCompleteTextView curAddressText = addressField;
		String selectedText = curAddressText.getAdapter().getItem(index)
				.toString();

		if (selectedText != null) {
			if (selectedText.equals(getResources().getString(
					R.string.currpostext))) {
				finishWithResult();
			} else if (selectedText.equals(getResources().getString(
					R.string.mapoptiontext))) {
				openMapPicker();
			}
		}
	}

	/*
	 * Show an error in the UI
	 */
	private void showError(String errorMessage) {
		if (errorMessage != null) {
			errorView.setText(errorMessage);
			errorView.setVisibility(TextView.VISIBLE);
		}
	}

	/*
	 * Replace multiple consecutive blank spaces in the address text field with
	 * just one
	 */
	final String normalizeSpaces(String startText) {
		String text = null;
		// Returns null for null or empty input, so callers check the result before using it.
		if (startText != null && startText.length() >= 1) {
			// "Main   St ,  Town" becomes "Main St , Town" and then "Main St, Town".
			text = startText.replaceAll("\\s+", " ").replaceAll("\\s+,", ",");
		}
		return text;
	}

	/*
	 * Show location UI again
	 */
	private void hideLoading() {

		LinearLayout waitBlock = (LinearLayout) findViewById(R.id.wait_block);
		RelativeLayout mainBlock = (RelativeLayout) findViewById(R.id.main_block);

		waitBlock.setVisibility(LinearLayout.GONE);
		mainBlock.setVisibility(RelativeLayout.VISIBLE);

	}

	/*
	 * Add the current position and map options to the address history
	 */

	private void updateAddressOptions() {

		GpsChecker gpsChecker = new GpsChecker(this);

		if (!gpsChecker.isNetworkEnabled() && !gpsChecker.isGpsEnabled()) {
			String mapOptionText = getResources().getString(
					R.string.mapoptiontext);
			if (addressHistory == null) {
				addressHistory = new ArrayList<String>();
			}
			// The contains checks are needed because this runs on every onResume, and onPause
			// saves addressHistory with these option entries already in it.
			if (!addressHistory.contains(mapOptionText)) {
				// Only the map option is offered when neither network nor GPS location is enabled.
				// Otherwise current position goes at index 0 and the map option at index 1. Index
				// 1 is always valid because currLocText is already in the list by then.
				addressHistory.add(0, mapOptionText);
			}

		} else {
			String currLocText = getResources().getString(R.string.currpostext);

			if (addressHistory == null) {
				addressHistory = new ArrayList<String>();
			}
			if (!addressHistory.contains(currLocText)) {

				addressHistory.add(0, currLocText);
			}

			String mapOptionText = getResources().getString(
					R.string.mapoptiontext);
			if (!addressHistory.contains(mapOptionText)) {
				addressHistory.add(1, mapOptionText);
			}
		}
	}

	/*
	 * Check whether the passed search location is already in the history
	 */
	private boolean isNewSearch(String newSearch) {

		boolean isNew = true;

		int len = searchHistory.size();
		String current;
		String newValue = newSearch.toLowerCase();

		for (int i = 0; i < len; i++) {
			current = (String) searchHistory.get(i);
			if (newValue.equals(current.toLowerCase())) {
				isNew = false;
				break;
			}
		}

		return isNew;
	}
	
	/*
	 * Save the entered search, remove multiple spaces
	 * and save to history
	 */
	final void saveSearchHistory() {
		String fullSearch = searchField.getText().toString();

		// Text of one character or less clears the saved search. For example "a" clears it, while
		// "ab" is saved after normalizing.
		if (fullSearch != null && fullSearch.length() > 1) {
			fullSearch = normalizeSpaces(fullSearch);
			if (fullSearch != null) {
				prefs.saveSearch(this, fullSearch);

				// Duplicates are judged ignoring case, but the saved search above is always
				// updated, even for a repeat.
				if (isNewSearch(fullSearch)) {
					searchHistory.add(fullSearch);
					prefs.saveSearches(this, searchHistory);
				}
			}
		} else {
			prefs.clearSearch(this);
		}
	}

	/*
	 * Determine whether passed address is already in the history
	 */
	private boolean isNewAddress(String newSearch) {

		boolean isNew = true;

		int len = addressHistory.size();
		String current;
		String newValue = newSearch.toLowerCase();

		for (int i = 0; i < len; i++) {
			current = (String) addressHistory.get(i);
			if (newValue.equals(current.toLowerCase())) {
				isNew = false;
				break;
			}
		}

		return isNew;
	}

	/*
	 * Save the search and go on to the location view
	 */
	final void finishWithResult() {
		saveSearchHistory();
		if (nextActivity == null) {
			Ixsano.goToLatLngView(this);
		} else {
			Ixsano.goToLatLngView(this, nextActivity, displayType);
		}
		this.finish();
	}

	/*
	 * Go to map location chooser
	 */
	final void openMapPicker() {
		saveSearchHistory();
		// nextActivity and displayType are passed through; launch leaves out DisplayType when it
		// is -1.
		GetLatLngFromMap.launch(this, null, nextActivity, displayType, null,
				-1, -1, -1);
		this.finish();
	}

	/*
	 * Go to next Activity with results from current process
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returningIntent) {
		super.onActivityResult(requestCode, resultCode, returningIntent);

		// Runs first so the form comes back whichever way the result turns out.
		hideLoading();

		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = returningIntent.getExtras();
			String responseData = null;

			if (extras.containsKey("Data")) {
				responseData = extras.getString("Data");
			}

			if (responseData != null) {
				try {
					JSONObject responseObject = new JSONObject(responseData);
					double lat = responseObject.getDouble("Lat")
							* IxsanoConstants.COORDINATE_SCALE;
					double currentLngE6 = responseObject.getDouble("Lng")
							* IxsanoConstants.COORDINATE_SCALE;

					int lat1 = (int) lat;
					int lng1 = (int) currentLngE6;

					String searchAddress = addressField.getText().toString();

					// An address of one character or less is stored with the location as typed,
					// without normalizing or adding it to history.
					if (searchAddress != null && searchAddress.length() > 1) {
						searchAddress = normalizeSpaces(searchAddress);

						if (searchAddress != null
								&& isNewAddress(searchAddress)) {
							addressHistory.add(searchAddress);

							prefs.saveAddresses(this, addressHistory);
						}
					}

					// This screen finishes without launching anything; the location is passed on
					// only through prefs.
					prefs.saveLocation(this, lat1, lng1, 0.0f, false, false,
							false, searchAddress);

					this.finish();

				} catch (JSONException je) {

					prefs.reportError(this,
							"Problem in Android.GetLatLngFromMap: JSONException is "
									+ je.getMessage());

					showError("Error while getting data. Please try again.");

				}
			}
		} else {
			prefs.reportError(this,
					"Problem in Android.GetLatLngFromMap: resultCode is "
							+ resultCode);
			showError("Error connecting to network. Please try again.");
		}
	}

	/*
	 * How the activity is first created, initializing or restoring state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		restoreState(savedInstanceState);

		// Histories are loaded before initViews because it builds the dropdown adapters from them.
		searchHistory = prefs.getSearches(this);

		addressHistory = prefs.getAddresses(this);

		initViews();

		if (loaderThread != null) {
			loaderThread.interrupt();
		}
		// Any earlier check thread is interrupted before a new one is started for this instance.
		loaderThread = new NetworkCheckThread(this, true, "GetSearch");
		loaderThread.start();
	}

	/*
	 * Update options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		prefs.updateLoginMenu(this, m);
		optionsMenu = m;
		return super.onCreateOptionsMenu(m);
	}

	/*
	 * Release resources
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
		}
	}

	/*
	 * Allow handling of menu selection
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		prefs.handleMenuItem(this, optionsMenu, item);
		return super.onMenuItemSelected(featureId, item);
	}

	/*
	 * Save the search and address histories on pause
	 */
	@Override
	protected void onPause() {

		// Persists both lists, including the option entries added by updateAddressOptions.
		prefs.saveSearches(this, searchHistory);
		prefs.saveAddresses(this, addressHistory);
		super.onPause();
	}

	/*
	 * Show menu 
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu preparedMenu) {
		prefs.updateLoginMenu(this, preparedMenu);
		return super.onPrepareOptionsMenu(preparedMenu);
	}

	/*
	 * Ensure search history is current 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads both lists in case another screen changed them, then re-adds the address
		// options.
		searchHistory = prefs.getSearches(this);
		if (searchHistory == null) {
			searchHistory = new ArrayList();
		}
		addressHistory = prefs.getAddresses(this);
		updateAddressOptions();

	}

	/*
	 * Save activity's state if applicable
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Empty fields are not saved, so they restore as null and the values from prefs stay in
		// the fields.
		String addr = addressField.getText().toString();
		if (addr.length() > 0) {
			outState.putString("state_address", addr);
		}

		addr = searchField.getText().toString();
		if (addr.length() > 0) {
			outState.putString("state_search", addr);
		}
		if (errorText != null) {
			outState.putString("state_errormessage", errorText);
		}
		if (nextActivity != null) {
			outState.putString("state_nextactivity", nextActivity);
		}
		if (displayType > -1) {
			outState.putInt("state_displaytype", displayType);
		}
		super.onSaveInstanceState(outState);
	}
}
