/*
 * Shows the signed-in user's purchases as a paged list of tours and tour stops, and opens the one
 * the user taps. onStart checks the login and the stored latitude, then either starts
 * FetchPurchasesTask or reuses what it already holds. fetchPurchases stores a new JSON result and
 * starts PurchasesLoadThread. showPurchases turns either the raw JSON in jsonData or the cached
 * list in savedState into list rows and Back/Next links. The JSON text outlives a process restart
 * through the instance bundle, while the parsed list outlives configuration changes through
 * TourData snapshots. A change of nickname or length unit between starts discards both and forces
 * a new download.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPurchases extends Activity {
	
	// Member fields
	
	private String jsonData = null;
	/**
	 * savedState is a parsed list snapshot. While it is non-null, showPurchases uses its items,
	 * totalCount and offset instead of parsing jsonData. fetchPurchases clears it whenever longer
	 * JSON arrives, so new data is always parsed.
	 */
	private TourData savedState = null;
	private String backActivity = null;
	/**
	 * Page numbers start at 1. The page is compared with the saved TourData.pageNum to decide
	 * whether the list must be fetched again.
	 */
	int pageNum = 1;
	/**
	 * Both come from the TotalCount and Offset keys of the JSON, and together they decide which
	 * paging links are shown.
	 */
	private int totalCount = 0;
	private int offset = 0;
	
	//	For identifying if we are logged in
	AppHelper helper = new AppHelper();

	private NetworkCheckThread syncThread = null;
	
	/**
	 * Main-thread handler. onDestroy removes any pending updateRunnable from it so that no queued
	 * refresh runs after destruction.
	 */
	final Handler handler = new Handler();

	// Create runnable for posting
	final Runnable updateRunnable = new PurchasesRefreshRunnable(this);

	Thread refreshThread = null;
	
	int selectedPosition = -1;
	
	/**
	 * These are the nickname and length unit seen at the last create or start. onStart compares
	 * them with the current values to detect a change of login or unit.
	 */
	String savedNickname = null;
	String savedLengthUnit = null;
	String lastError = null;
		
	boolean loading = false;
	boolean paused = false;
	
	Menu optionsMenu = null;
	
	LayoutInflater layoutInflater = null;
	
	List tours = null;
	PurchaseAdapter adapter = null;
	
	// Header views
	Button leftButton = null;
	TextView unusedView = null;
	TextView headerLabel = null;
	
	// Menu views
    TextView menuBack = null;
    TextView menuSeparator = null;
    TextView menuNext = null;
    
    ViewAnimator switcher = null;
    
    private BackgroundTask loadTask = null;
	
	/**
	 * Set when onStart discards the cached list, so that onRetainNonConfigurationInstance returns
	 * null until showPurchases has drawn a new list and clears the flag.
	 */
	boolean stateReset = false;
	
    /**
     * Appends "cp" and the current page number to the given list itself, not to a copy, and
     * returns that same list; a null list comes back as null. Example: ["q","x"] with pageNum 3
     * becomes ["q","x","cp","3"].
     */
    ArrayList addPageParams(ArrayList<String> params) {
    	
    	ArrayList<String> pageParams = params;
    	
    	if ( pageParams != null ) {
			
			pageParams.add("cp");
			pageParams.add(""+pageNum);
			
		}
		
		return pageParams;

    }

    
	// Initialize layout contents
	private void initLayout ()
	{
		
		// Rebuilds every view from the layout resource. After onConfigurationChanged or a reset in
		// onStart, the list has to be filled again. The spinner starts out visible.
		setContentView(R.layout.account_major_list);
	    
	    LinearLayout windowElement = (LinearLayout) findViewById (R.id.window);
	    windowElement.setBackgroundDrawable(getResources().getDrawable(R.drawable.world_background));

	    //	Header label
		leftButton = (Button) findViewById(R.id.header_left_button);
		leftButton.setVisibility(View.VISIBLE);

	    backActivity = getString(R.string.menu_item_account_label);
	    leftButton.setText(backActivity);
	    leftButton.setOnClickListener(new FinishPurchasesClickListener(this) );
		headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(getResources().getString(R.string.purchases_label));

		ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);
		
		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
		switcher.setAnimateFirstView(true);

	}
	
	// Method to open the selected tour
	final void openTour(int position) {
		
		TourStopInfo tourStopInfo = new TourStopInfo();
		tourStopInfo = (TourStopInfo) tours.get(position);
		
		// Each ID is -1 when absent.
		int tourId = tourStopInfo.tourId;
		int customTourId = tourStopInfo.customTourId;
		int tourStopId = tourStopInfo.tourStopId;
		
		// Launch priority is tourId, then customTourId, then tourStopId. For example, an item with
		// TourID -1, CustomTourID 12 and TourStopID 40 opens CustomTour and passes all three IDs.
		// An item with no ID above zero opens nothing.
		if ( tourId > 0 ) {
			
			Tour.launch(this, tourStopId, customTourId, tourId, null, false, getString(R.string.mypurchases_label), null);

		}
		
		else if ( customTourId > 0 ) {

			CustomTour.launch(this, tourStopId, customTourId, tourId, null, false, getString(R.string.mypurchases_label), null);
			
		}
		
		else if ( tourStopId > 0 ) {
			
			TourStop.launch(this, tourStopId, customTourId, tourId, null, false, false, getString(R.string.mypurchases_label), null);
			
		}
		
	}
	
    // Method to launch this activity
    static void launch(Activity activity) {
    	
		launchWithBack(activity, 1, null);
		
	}
	
    // Method to launch this activity
    static void launchPage(Activity activity, int pageNum) {
    	
		launchWithBack(activity, pageNum, null);

    }
	
	// Method to launch this activity, passing back activity name
	static void launchWithBack(Activity activity, int pageNum, String backActivity) {
	
		// pageNum is always put into the intent, but the back label only when it is non-null, so
		// restoreState falls back to "Back" when the label is absent.
		Intent intent = new Intent(activity, MyPurchases.class);
		
		intent.putExtra("com.ixsano.mypurchases.pageNum", pageNum);
		
		if ( backActivity != null ) {
		
			intent.putExtra("com.ixsano.mypurchases.backActivity", backActivity);

		}
		
	    activity.startActivity(intent);

	}
	
	// Pull state data back from Bundle
	private void restoreState(Bundle savedInstanceState) {
		
		// A saved bundle takes precedence over the intent, so after a restart the page and the
		// JSON come from the bundle and the intent extras are not read.
		if ( savedInstanceState != null ) {

			// Page number
			pageNum = savedInstanceState.getInt("com.ixsano.mypurchases.state_pageNum");
			
			// Get back button label
			backActivity = savedInstanceState.getString("com.ixsano.mypurchases.state_backActivity");

			jsonData = savedInstanceState.getString("com.ixsano.mypurchases.state_infoIxsano");
					
		}
		
		else {
			
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			
			// Without any extras, pageNum and backActivity keep their current field values.
			if ( extras != null ) {

				if ( extras.containsKey("com.ixsano.mypurchases.pageNum") ) {
				
					pageNum = extras.getInt("com.ixsano.mypurchases.pageNum");

				}
				else {
			
					pageNum = 1;

				}

				if ( extras.containsKey("com.ixsano.mypurchases.backActivity") ) {
					
					backActivity = extras.getString("com.ixsano.mypurchases.backActivity");
					
				}
				else {
					
					backActivity = "Back";

				}

			}
		
			
		}

	}
	
	final void fetchPurchases(String result) {

		// A null result, as passed from onStart, or a result of one character or less keeps the
		// current jsonData and savedState. A longer result replaces the JSON and drops the cached
		// list.
		if ( result != null)
			if ( result.length() > 1 ) {
				
				jsonData = result;
				savedState = null;
			
			}

		PurchasesLoadThread loadThread = new PurchasesLoadThread(this);
		
		loadThread.start();

	}
	
	// Show network error page
	final void showNetworkError() {
		
		// 	Start NetworkError activity
		helper.goToActivity(MyPurchases.this, "com.ixsano.geogadtours.NetworkError");
		
	}
	
	/**
	 * A null message is ignored; any other message is reported through AppHelper with a fixed
	 * prefix.
	 */
	final void logProblem(String problemVar) {
		
		if ( problemVar != null ) {
			
			helper.reportError(MyPurchases.this, "Problem in Android.MyPurchases: Error is " + problemVar);

		}
		
	}

	
	/* Traverse range results and show */
	final void showPurchases() {
		
		// tours is cleared first, so missing, too-short or empty JSON ends in the "No matching
		// tour stops." branch below.
		tours = null;
		
		//	Build tours and stops from JSON
		if ( savedState == null) {
			
			if ( jsonData != null ) {
			
				// JSON text of ten characters or less is treated as no results and leaves tours
				// null.
				if ( jsonData.length() > 10 ) {
		
					String tourTitle = null;
		
					try {
						
						JSONObject containerJSONObject = null;
						JSONArray resultsJSONArray = null;
						JSONObject tourJSONObject = null;
						
						int size = 0;
						
						containerJSONObject = new JSONObject(jsonData);
						
						totalCount = containerJSONObject.getInt("TotalCount");
						offset = containerJSONObject.getInt("Offset");
						resultsJSONArray = containerJSONObject.getJSONArray("Results");
						
						// The list is created only when Results has entries, so an empty Results
						// array also leaves tours null.
						size = resultsJSONArray.length();
		
						// If results exist
						if ( size > 0) {
							
							//	Create results arrayList
							tours = new ArrayList();
							
							for ( int i = 0; i < size; i++ ) {
								
								TourStopInfo tourStopInfo = new TourStopInfo();
								tourJSONObject = resultsJSONArray.getJSONObject(i);
						
								// Title falls back to Name; when both are absent, title stays
								// null.
								tourTitle = tourJSONObject.optString("Title",null);
								
								if ( tourTitle == null ) {
									
									tourTitle = tourJSONObject.optString("Name", null);
									
								}
								
								tourStopInfo.title = tourTitle;
								tourStopInfo.subtitle = tourJSONObject.optString("Author", null);
						
								// JSON keys are stored into TourStopInfo fields with different
								// names: Format into imagePath, ShowAds into selected, Distance
								// into address and Time into email.
								tourStopInfo.url = tourJSONObject.optString("ImageURL", null);
								tourStopInfo.imagePath = tourJSONObject.optString("Format", null);
								
								tourStopInfo.selected = tourJSONObject.optBoolean("ShowAds", false);
								tourStopInfo.tourId = tourJSONObject.optInt("TourID", -1);
								tourStopInfo.customTourId = tourJSONObject.optInt("CustomTourID", -1);
								tourStopInfo.tourStopId = tourJSONObject.optInt("TourStopID", -1);
								
								// -999 marks a missing coordinate. Only larger values are scaled
								// by IxsanoConstants.MILLION and truncated to an int, so a missing
								// coordinate leaves the int field untouched.
								double latitude = tourJSONObject.optDouble("Lat", -999);
								if ( latitude > -999 ) {
									
									int lat = (int)(latitude * IxsanoConstants.MILLION);
									
									tourStopInfo.latitude = lat;

								}
								
								double longitude = tourJSONObject.optDouble("Lng", -999);
		
								if ( longitude > -999 ) {
									
									int lng = (int)(longitude * IxsanoConstants.MILLION);
									
									tourStopInfo.longitude = lng;

								}
								
								tourStopInfo.address = tourJSONObject.optString("Distance", null);
								tourStopInfo.email = tourJSONObject.optString("Time", null);

								// active, price and currency are fixed for every row. level holds
								// the row's index within this page, starting at 0.
								tourStopInfo.active = false;
								tourStopInfo.price = 0.0;
								tourStopInfo.currency = "USD";
								
								tourStopInfo.level = i;
								
								tours.add(tourStopInfo);
								
							}
							
						}
								
					}
		
					catch ( JSONException jsonException ) {
			
						// On malformed JSON the error is reported, the network-error screen is
						// opened and this activity is finished. Returning here skips all view
						// updates.
						helper.reportError(this, "Problem parsing JSON data in MyPurchases. JSONException is " + jsonException.getMessage());
					
						// 	Start NetworkError activity
						showNetworkError();
			            			            
						MyPurchases.this.finish();
						
						return;
		
					}
					
				}

			}

		}

		else {
			
			// items holds the list.
			totalCount = savedState.totalCount;
			offset = savedState.offset;
			// The cached list is reused without parsing; it is the same list object that the
			// snapshot was given.
			tours = (ArrayList) savedState.items;
			
		}

		LinearLayout messageLayout = (LinearLayout) findViewById(R.id.message_block);
		TextView messageView = (TextView) findViewById(R.id.message1);
		TextView messageView2 = (TextView) findViewById(R.id.message2);
		
		// With no list, the message block stays visible and the paging switcher is hidden.
		if ( tours == null ) {
			
			messageView.setText("No matching tour stops.");
			messageView2.setVisibility(View.VISIBLE);
			messageView2.setText("Try again.");
			
			switcher.setVisibility(View.GONE);
			
			if ( switcher.getDisplayedChild() < 1 ) {
				switcher.showNext();
			}
	           
			ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
			spinner.setVisibility(View.GONE);

		}
		
		else
		if ( tours.size() > 0 ) {

			messageLayout.setVisibility(View.GONE);
			
		    ListView listView = (ListView) findViewById(R.id.list);
	        adapter = new PurchaseAdapter(this,
	                new ArrayAdapter(this, android.R.layout.simple_list_item_1, tours));
	        
	        listView.setAdapter(adapter);
	        
	        listView.setOnItemClickListener(new PurchaseItemClickListener(this));
	        
	        listView.setVisibility(View.VISIBLE);
	        
	        adapter.notifyDataSetChanged();
			
	        Button button = (Button) findViewById(R.id.remove);
	        button.setVisibility(View.GONE);
	        
			boolean prevMenu = false;
			boolean nextMenu = false;
			
			// Back is offered whenever the server reports a non-zero offset.
			if ( offset > 0 ) {
				
				prevMenu = true;
				
			}
			
			// Pages hold 20 items. For example, TotalCount 45 gives ceil(2.25) = 3 pages, so Next
			// shows on pages 1 and 2 and is hidden on page 3. A TotalCount of 0 never shows Next.
			int totalPages = (int)(Math.ceil(totalCount / 20.));

			if ( totalCount > 0 && pageNum < totalPages ) {
				
				nextMenu = true;
								
			}

			menuNext = (TextView) findViewById(R.id.menu_next);
			menuBack= (TextView) findViewById(R.id.menu_back);
			menuSeparator = (TextView) findViewById(R.id.menu_separator);

			if ( prevMenu ) {
				menuBack.setVisibility(View.VISIBLE);
				menuBack.setOnClickListener( new PrevPurchasesClickListener(this) );
				
			}
			
			else {
				
				menuBack.setVisibility(View.GONE);

			}
		
			// The separator appears only when both links are visible.
			if ( prevMenu && nextMenu ) {
				
				menuSeparator.setVisibility(View.VISIBLE);
				
			}
			
			else {
			
				menuSeparator.setVisibility(View.GONE);
				
			}
		
			if ( nextMenu ) {
				menuNext.setVisibility(View.VISIBLE);
				menuNext.setOnClickListener( new NextPurchasesClickListener(this) );
			}
			
			else {
			
				menuNext.setVisibility(View.GONE);
			
			}

		}
		
		LinearLayout outerLayout = (LinearLayout) findViewById(R.id.window);
		outerLayout.setBackgroundResource(R.color.ixsano_black);
		
		// A list has now been drawn, so the next configuration change may retain it again.
		stateReset = false;

		// Moves the switcher past the first child, which onStart selects before it starts a
		// download.
		if ( switcher.getDisplayedChild() < 1 ) {
			switcher.showNext();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// The current list is snapshotted into savedState before initLayout replaces all views, so
		// a later showPurchases call reuses it instead of parsing jsonData.
		savedState = new TourData();
		
		savedState.totalCount = totalCount;
		savedState.offset = offset;
		savedState.pageNum = pageNum;
		savedState.items = tours;

		initLayout();
		
		PurchasesRefreshThread restartThread = new PurchasesRefreshThread(this);
		
		restartThread.start();
		
	}

	/* Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

		savedNickname = helper.getNickname(this);
		savedLengthUnit = helper.getLengthUnit(this);
		
		// Without a stored nickname, the login screen is opened with this activity as its next
		// target and no layout is built. onStart then finishes again without launching login a
		// second time.
		if ( savedNickname == null ) {

			LoginCall.launchWithNext(this, "MyPurchases");

			finish();

		}
		
		else {
			
			restoreState(savedInstanceState);
			
			initLayout();

		}
		
    }
    
	/** Set up the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		helper.updateLoginMenu(this, menu);

		this.optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);

	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		//	Stop background threads if running
		if ( syncThread != null ) {
			
			if ( syncThread.isAlive() ) {
				
				syncThread.interrupt();

			}
			
		}
		
		//	Stop background threads if running
		if ( refreshThread != null ) {
			
			if ( refreshThread.isAlive() ) {
				
				refreshThread.interrupt();

			}
			
		}
		
		/* Cancel background task, whether running or not */
		if ( loadTask != null ) {
			
			{
				
				loadTask.cancel(true);

			}
			
		}

		if ( handler != null ) {
			
			handler.removeCallbacks(updateRunnable);

		}

		if ( adapter != null ) {
			
			adapter.release();

		}
		
	}

	/**  Handle selection of menu items     */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		helper.handleMenuItem(this, optionsMenu, item);
		
		return super.onMenuItemSelected(featureId, item);

	}
    
	// When menu is updated
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		helper.updateLoginMenu(this, menu);

		return super.onPrepareOptionsMenu(menu);
		
	}
	

	/** Called on configuration change. */
	@Override
	public Object onRetainNonConfigurationInstance() {
		
		TourData data = null;

		// Returns null after a reset so that the discarded list is not handed to the next
		// instance. Otherwise the snapshot carries the list, the counts and the page number, which
		// onStart compares with pageNum.
		if ( !stateReset ) {
			
			data = new TourData();
			
			data.totalCount = totalCount;
			data.offset = offset;
			data.pageNum = pageNum;
			data.items = tours;
		
		}
		
	    return data;
	    
	}
	
	/** Save application state at end of foreground/visible lifecycle. */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		// Call superclass
		super.onSaveInstanceState(savedInstanceState);

		// Save page number
		savedInstanceState.putInt("com.ixsano.mypurchases.state_pageNum", pageNum);
		
		// Only the page number and the raw JSON are saved; the parsed list is not.
		savedInstanceState.putString("com.ixsano.mypurchases.state_infoIxsano", jsonData);

	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		String nickname = null;
		String lengthUnit = null;
		
		nickname = helper.getNickname(this);
		
		if ( nickname == null ) {
			
			//	Launch the login page, unless onCreate has launched it already
			if (!isFinishing()) LoginCall.launchWithNext(this, "MyPurchases");

			finish();
			
		}
		
		else {
			
			//	Stop background threads if running
			if ( syncThread != null ) {
				
				// Any earlier network-check thread is interrupted before a new one replaces it in
				// syncThread.
				syncThread.interrupt();
				
			}
	
			syncThread = new NetworkCheckThread(this, true, "MyPurchases");
			syncThread.start();

			backActivity = getString(R.string.menu_item_account_label);

			int currentLatitude = helper.getLat(this);

			// When the stored latitude is at or below this bound, the location screen is opened
			// instead and no purchases are loaded.
			if ( currentLatitude <= -99999999 ) {

				helper.openLocationActivity(this, "MyPurchases", true, -1, backActivity, -1, -1, -1);

			}
			
			else {
			
				// This is the list retained across the last configuration change, or null if there
				// is none.
				savedState = (TourData) getLastNonConfigurationInstance();

				lengthUnit = helper.getLengthUnit(this);
				
				// TextUtils.equals treats two nulls as equal, so only a real change of nickname or
				// length unit discards the cached JSON and list.
				if ( !TextUtils.equals(nickname, savedNickname) || !TextUtils.equals(lengthUnit, savedLengthUnit) ) {
				
					tours = null;
					jsonData = null;
					savedState = null;
					stateReset = true;

					initLayout();

				}
				
				savedNickname = nickname;
				savedLengthUnit = lengthUnit;
				
				// Retrieve purchases if changed, otherwise reuse
				if ( jsonData == null && savedState == null ) {
					
					// Nothing is cached, so the first switcher child is shown and the page is
					// downloaded.
					switcher.setDisplayedChild(0);
	
					loadTask = new FetchPurchasesTask(this).execute();

				}
				
				else
				if ( jsonData != null || savedState != null ) {

					// A retained list that belongs to another page is not shown; a new download
					// starts instead. Otherwise the cached JSON or list is shown again through
					// fetchPurchases(null).
					if ( savedState != null && savedState.pageNum != pageNum ) {

						switcher.setDisplayedChild(0);

						loadTask = new FetchPurchasesTask(this).execute();

					}

					else {
						
						fetchPurchases(null);
						
					}

				}
					
			}
				
		}

	}
	
}
