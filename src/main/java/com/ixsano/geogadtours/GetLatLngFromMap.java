package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity displays a map and allows the user to choose a location by
 * dragging the map and then touching Update.
 */
public class GetLatLngFromMap extends MapActivity {

	// Instance variables

	// Main map UI component
	MapView mapView = null;
	// Search text field
	private AutoCompleteTextView searchInput = null;
	// Error message to display
	private String errorMessage = null;
	// Thread for checking network connectivity
	private NetworkCheckThread loaderThread = null;
	// Google API key for Maps
	private String mapApiKey = null;
	/**
	 * Used here for stored location, address history, menus and error reports.
	 */
	AppHelper prefs = new AppHelper();
	// Last known location latitude
	int latE6 = -999999999;
	// Last known location longitude
	int lngE6 = -999999999;
	// Used for detecting GPS enabled
	boolean gpsEnabled = false;
	// Used for detecting network location enabled
	boolean networkEnabled = false;
	// Menu displayed at bottom of activity
	Menu optionsMenu = null;
	// Activity to open next, once the location is determined
	String nextActivity = null;
	// Used to determine what Tour type is displayed next, if open next is a TourStops
	int displayType = -1;
	// ID of tour stop for which we are getting initial location
	int tsid = -1;
	// ID of custom tour
	int ctid = -1;
	// ID of regular tour
	int tid = -1;	
	// Which Activity to go back to on Back
	String backActivity = null;

	String address = null;

	// List of recent address searches
	private ArrayList searchHistory = null;
	// Adapter for setting map address suggestions
	DropdownAdapter suggestionAdapter = null;
	// Frame for displaying map view
	FrameLayout mapContainer = null;
	
	Button unusedButton = null;
	// Main Update button
	Button rightButton = null;
	// This marks the center of the map
	View crosshair = null;
	// Unused layout params
	FrameLayout.LayoutParams mapLayoutParams = null;
	// Overlay for displaying the location marker on the map
	TourMarkerOverlay markerOverlay = null;
	// Used to remember map center across orientation changes
	int centerLatE6 = -999999999;
	// Used to remember map center across orientation changes
	int centerLngE6 = -999999999;
	// Map zoom level
	int zoomLevel = -1;
	/**
	 * Mirrors the setAnimateFirstView(true) call in initViews.
	 */
	boolean animateFirst = true;
	ViewAnimator switcher = null;
	// Handler for posting map updates
	final Handler handler = new Handler();
	// Runnable for updating the map
	final Runnable mapRunnable = new MapUpdateRunnable(this);

	/**
	 * Set up the view
	 */
	private void initViews() {

		// Set content view
		setContentView(R.layout.search_map);

		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
		switcher.setAnimateFirstView(true);
		animateFirst = true;

		// Display back button
		Button backButton = (Button) findViewById(R.id.header_left_button);
		backButton.setVisibility(Button.VISIBLE);
		backButton.setOnClickListener(new MapDoneListener(this));

		// Change header label
		TextView headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(TextView.VISIBLE);
		headerLabel.setText("Current Location");

	}

	/*
	 * This creates the Intent for getting the current location from the map or
	 * from search text.
	 */
	static void launch(Activity caller, String errorMessage, String appUp,
			int displayType, String backActivity, int tsid, int ctid, int tid) {
		Intent ixsanoIntent = new Intent(caller, GetLatLngFromMap.class);
		// Extras are added only when set. restoreState turns a missing key back into null or -1,
		// so those values mean "not given" on both sides.
		if (errorMessage != null) {
			ixsanoIntent.putExtra("ErrorMessage", errorMessage);
		}
		if (appUp != null) {
			ixsanoIntent.putExtra("NextActivity", appUp);
		}
		if (displayType > -1) {
			ixsanoIntent.putExtra("DisplayType", displayType);
		}
		if (backActivity != null) {
			ixsanoIntent.putExtra("BackActivity", backActivity);
		}
		if (tsid > -1) {
			ixsanoIntent.putExtra("TSID", tsid);
		}
		if (ctid > -1) {
			ixsanoIntent.putExtra("CTID", ctid);
		}
		if (tid > -1) {
			ixsanoIntent.putExtra("TID", tid);
		}
		caller.startActivity(ixsanoIntent);
	}

	/*
	 * Retrieve passed information on initialization
	 */
	private void restoreState(Bundle inState) {

		if (inState != null) {

			address = inState.getString("state_address");
			nextActivity = inState.getString("state_nextactivity");
			// onSaveInstanceState skips any id or display type of -1, so a missing key is read
			// back as -1 here.
			displayType = inState.getInt("state_displaytype", -1);
			errorMessage= inState.getString("state_errormessage");
			backActivity = inState.getString("state_backactivity");
			tid = inState.getInt("state_tid", -1);
			ctid = inState.getInt("state_ctid", -1);
			tsid= inState.getInt("state_tsid", -1);
		} else {
			Bundle anIntent = this.getIntent().getExtras();
			if (anIntent != null) {
				address = anIntent.containsKey("Address") ? anIntent
						.getString("Address") : null;
				nextActivity = anIntent.containsKey("NextActivity") ? anIntent
						.getString("NextActivity") : null;
				displayType = anIntent.containsKey("DisplayType") ? anIntent
						.getInt("DisplayType") : -1;
				errorMessage = anIntent.containsKey("ErrorMessage") ? (anIntent
						.getString("ErrorMessage")) : null;
				backActivity = anIntent.containsKey("BackActivity") ? (anIntent
						.getString("BackActivity")) : null;
				tid = anIntent.containsKey("TID") ? anIntent.getInt("TID")
						: -1;
				ctid = anIntent.containsKey("CTID") ? anIntent.getInt("CTID")
						: -1;
				tsid = anIntent.containsKey("TSID") ? anIntent.getInt("TSID")
						: -1;				
			}

		}
	}

	/*
	 * Show a toast more conveniently
	 */
	private void showToast(String message) {
		if (message != null) {
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/*
	 * Replace multiple white spaces with just one, in newly selected text for 
	 * address
	 */
	private String normalizeSpaces(String input) {
		// Collapses whitespace runs first, then removes the space left before a comma. For example
		// "Main   St ,  Town" becomes "Main St , Town" and then "Main St, Town". Leading and
		// trailing whitespace become one space rather than being removed. A null input throws.
		return input.replaceAll("\\s+", " ").replaceAll("\\s+,", ",");
	}

	/*
	 * Refresh the map with current position values or map instance
	 * variables 
	 */
	final void refreshMap() {

		mapApiKey = AppHelper.getMapId(getApplicationContext());

		latE6 = prefs.getLat(this);
		lngE6 = prefs.getLng(this);

		gpsEnabled = prefs.isFromGps(this);
		networkEnabled = prefs.isFromNetwork(this);

		if (rightButton == null) {
			rightButton = (Button) findViewById(R.id.header_right_button);
			rightButton.setText(R.string.update_text);
			rightButton.setVisibility(Button.VISIBLE);
			rightButton.setOnClickListener(new MapCenterSearchListener(this));
		}

		if (mapContainer == null) {
			mapContainer = (FrameLayout) findViewById(R.id.frame);
		}

		// One MapView per activity instance, built with the key fetched above; later refreshes
		// reuse it.
		if (mapView == null) {
			mapView = new MapView(this, mapApiKey);
			
		} 
		
		// A view can have only one parent, and addView throws if mapView is still attached, so it
		// is detached before being added back below.
		if(mapContainer.indexOfChild(mapView) > -1){
			mapContainer.removeView(mapView);
		}
			
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setSatellite(true);

		mapContainer.setVisibility(FrameLayout.VISIBLE);
		mapContainer.addView(mapView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mapView.setVisibility(MapView.VISIBLE);
		mapView.setBuiltInZoomControls(true);

		updateMapOverlays();

		if (errorMessage != null) {
			showToast(errorMessage);
		}
		
		// Make sure to show the menu
		if (switcher.getDisplayedChild() < 1) {
			switcher.showNext();
		}

	}
	
	private void showMainView(){
		// Make sure to show the menu
		if (switcher.getDisplayedChild() < 1) {
			switcher.showNext();
		}		
	}

	/*
	 * Determine if the searched location/address is already in the
	 * set of addresses
	 */
	private boolean isNewHistoryItem(String newSearch) {

		boolean isNew = true;

		int len = searchHistory.size();
		String current;
		String newValue = newSearch.toLowerCase();

		for (int i = 0; i < len; i++) {
			current = (String) searchHistory.get(i);
			// Matching ignores case in the default locale, so "Main St" and "main st" count as one
			// entry, and the first spelling is kept.
			if (newValue.equals(current.toLowerCase())) {
				isNew = false;
				break;
			}
		}

		return isNew;
	}

	/*
	 * Update overlays on the map. At this time only marker is needed
	 */
	private void updateMapOverlays() {
		// If returning to activity with marker overlay, then redraw

		if (latE6 > -99999999) {
			Drawable d = this.getResources().getDrawable(R.drawable.markerg);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			if (markerOverlay != null) {
				// Drop the previous marker first so repeated refreshes never stack more than one
				// marker on the map.
				mapView.getOverlays().remove(markerOverlay);
			}
			markerOverlay = new TourMarkerOverlay(this, d, latE6, lngE6);

			mapView.getOverlays().add(markerOverlay);
		}

		// A retained center from an orientation change wins. The saved location comes next at zoom
		// 15. With neither, the map shows the whole world from (0,0) at zoom 2. zoomLevel is only
		// read here, and onStart sets it together with centerLatE6.
		if (centerLatE6 > -99999999) {
			mapView.getController().setCenter(
					new GeoPoint(centerLatE6, centerLngE6));
			mapView.getController().setZoom(zoomLevel);
		} else if (latE6 > -99999999) {
			mapView.getController().setCenter(new GeoPoint(latE6, lngE6));
			mapView.getController().setZoom(15);
		} else {
			mapView.getController().setCenter(new GeoPoint(0, 0));
			mapView.getController().setZoom(2);
		}

		ImageView crosshair = (ImageView) findViewById(R.id.crosshair);
		crosshair.setVisibility(ImageView.VISIBLE);
	}

	/*
	 * This opens the right Activity corresponding to an instance variable.
	 */
	final void openNextActivity() {

		if (nextActivity == null) {
			/* Do nothing */
		} else if (nextActivity.equals("TourStops")) {
			TourStops.launch(this, displayType, 1);
		} else if (nextActivity.equals("Tour")) {
			Tour.launch(this, -1, -1, tid, null, false, backActivity, null);
		} else if (nextActivity.equals("CustomTour")) {
			CustomTour.launch(this, -1, ctid, -1, null, false, backActivity, null);
		} else if (nextActivity.equals("TourStop")) {
			TourStop.launch(this, tsid, -1, -1, null, false, false, backActivity,
					null);
		} else if (nextActivity.equals("Upload")) {
			// Do nothing
		} else {
			// Any other value must be the simple name of an activity class in this package.
			// startActivity throws ActivityNotFoundException if no such activity is declared. null
			// and "Upload" open nothing.
			Intent tempIntent = new Intent();
			tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			tempIntent.setClassName("com.ixsano.geogadtours", "com.ixsano.geogadtours."
					+ nextActivity);
			startActivity(tempIntent);
		}
	}

	/*
	 * Unused method - required by MapActivity
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/*
	 * This method gets the next Activity's results and processes accordingly
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returningIntent) {
		super.onActivityResult(requestCode, resultCode, returningIntent);

		showMainView();
		
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = returningIntent.getExtras();
			String responseData = null;

			if (extras.containsKey("Data")) {
				responseData = extras.getString("Data");
			}

			if (responseData != null) {
				try {
					JSONObject responseObject = new JSONObject(responseData);
					double currentLatE6 = responseObject.getDouble("Lat")
							* IxsanoConstants.COORDINATE_SCALE;
					double currentLngE6 = responseObject.getDouble("Lng")
							* IxsanoConstants.COORDINATE_SCALE;

					// The int cast truncates toward zero, so any fractional part of the scaled
					// value is dropped for both signs.
					int lat = (int) currentLatE6;
					int lng = (int) currentLngE6;
					String searchAddress = searchInput == null ? null : searchInput.getText().toString();

					if (searchAddress != null && searchAddress.length() > 1) {
						searchAddress = normalizeSpaces(searchAddress);

						if (searchAddress != null
								&& isNewHistoryItem(searchAddress)) {
							searchHistory.add(searchAddress);
							prefs.saveAddresses(this, searchHistory);
						}
					}

					prefs.saveLocation(this, lat, lng, 0.0f, false, false,
							false, searchAddress);
					// Wait until the saved location can be read back
					int lastLat = -99999999;
					int lastLng = -99999999;
					long now = 0L;

					// Reads the stored position back in 500 ms steps and leaves once the
					// comparison below matches; openNextActivity runs only after that.
					while (true) {
						lastLat = prefs.getLat(this);
						lastLng = prefs.getLng(this);
						now = System.currentTimeMillis();
						while (System.currentTimeMillis() - now < 500L) {
							// busy-wait
						}
						if (lat == lastLat || lng == lastLng) {
							break;
						}
					}

					openNextActivity();

					// Finishing removes this screen from the back stack, so Back from the next
					// screen does not return here.
					this.finish();

				} catch (JSONException je) {
					prefs.reportError(this,
							"Problem in Android.GetLatLngFromMap: JSONException is "
									+ je.getMessage());
					showToast("Error while getting data. Please try again.");

				}
			}
		} else {
			// Every code other than RESULT_OK, including a cancel, is reported and shown as a
			// network error.
			prefs.reportError(this,
					"Problem in Android.GetLatLngFromMap: resultCode is "
							+ resultCode);
			showToast("Error connecting to network. Please try again.");
		}
	}

	/*
	 * Create activity, getting previous state if applicable
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		restoreState(savedInstanceState);

		searchHistory = prefs.getAddresses(this);

		initViews();
	}

	/*
	 * Create options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		prefs.updateLoginMenu(this, m);
		optionsMenu = m;
		return super.onCreateOptionsMenu(m);
	}

	/*
	 * Make sure OS destroys associated threads
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only a thread that is still running is interrupted.
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
		}
	}

	/*
	 * Change the options menu display, if appropriate
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		prefs.handleMenuItem(this, optionsMenu, item);
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
	}

	/*
	 * Update options menu, if it changed
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu preparedMenu) {
		prefs.updateLoginMenu(this, preparedMenu);
		return super.onPrepareOptionsMenu(preparedMenu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * Preserve map position and zoom level across orientation changes
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mapView != null) {
			MapPosition mapPos = new MapPosition(this);
			mapPos.latitudeE6 = mapView.getMapCenter().getLatitudeE6();
			mapPos.longitudeE6 = mapView.getMapCenter().getLongitudeE6();
			// onStart reads the zoom level back.
			mapPos.zoomLevel = mapView.getZoomLevel();
			return mapPos;
		}
		return null;
	}

	/*
	 * Save any state when this is closed so it can be restored with new instance
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Null strings and ids of -1 are not written; see restoreState for how absent keys read
		// back.
		if (errorMessage != null) {
			outState.putString("state_errormessage", errorMessage);
		}
		if (nextActivity != null) {
			outState.putString("state_nextactivity", nextActivity);
		}
		if (displayType > -1) {
			outState.putInt("state_displaytype", displayType);
		}
		if (backActivity != null) {
			outState.putString("state_backactivity", backActivity);
		}
		if (tid > -1) {
			outState.putInt("state_tid", tid);
		}
		if (ctid > -1) {
			outState.putInt("state_ctid", ctid);
		}
		if (tsid > -1) {
			outState.putInt("state_tsid", tsid);
		}
		
		super.onSaveInstanceState(outState);

	}

	/*
	 * Start the network check thread, restore the retained map position and
	 * start the map thread
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Each start interrupts any earlier check thread from this instance before starting a new
		// one.
		if (loaderThread != null) {
			loaderThread.interrupt();
		}
		loaderThread = new NetworkCheckThread(this, true, "GetLatLngFromMap");
		loaderThread.start();

		// Non-null only when the activity is being recreated after a configuration change;
		// otherwise the map falls back to the saved location.
		Object retained = getLastNonConfigurationInstance();
		if (retained != null) {
			MapPosition lastPos = (MapPosition) retained;
			centerLatE6 = lastPos.latitudeE6;
			centerLngE6 = lastPos.longitudeE6;
			zoomLevel = lastPos.zoomLevel;
		}
		MapPostThread postThread = new MapPostThread(this);
		postThread.start();
	}

}
