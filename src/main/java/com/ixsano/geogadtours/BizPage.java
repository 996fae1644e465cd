/*
 * Shows one business page in an Activity, launched through startBizPage with a page id, clicked ad
 * id, campaign id and tracking code. onCreate restores those values from the saved bundle or the
 * intent and sends the user to an error screen unless the id is positive. onStart chooses where
 * the data comes from: a retained object or saved JSON text leads to a PostThread3, and having
 * neither starts a DataLoadTask. A change of nickname or length unit between calls clears all
 * cached data first. populateViews fills the layout, hides absent fields, builds the deal list and
 * starts an ImageLoadTask for an image that is not cached. onDestroy interrupts threads, cancels
 * running tasks, removes posted runnables and deletes the image directory.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one business page built from a JSON object. The data comes from the object retained across
 * recreation, from the saved JSON text in infoIxsano, or from a fresh DataLoadTask. The page needs
 * a bizPageId greater than 0 to open at all.
 */
public class BizPage extends Activity {
	/**
	 * Raw JSON text kept in the instance-state bundle; populateViews parses it into bizJson when
	 * no retained object is available.
	 */
	String infoIxsano = null;
	/**
	 * Parsed data currently shown; onRetainNonConfigurationInstance hands it to the next instance
	 * unless reloading is set.
	 */
	private JSONObject bizJson = null;
	/**
	 * Object carried across recreation or an orientation change; when non-null, populateViews uses
	 * it directly and skips parsing infoIxsano.
	 */
	private JSONObject retainedJson = null;
	/**
	 * Set by onStart when the user or unit changes, so stale data is not retained; cleared only at
	 * the end of a successful populateViews.
	 */
	private boolean reloading = false;
	/**
	 * Nickname and length unit seen at the last check; onResume and onStart compare the current
	 * values against them.
	 */
	private String savedNickname = null;
	private String savedLengthUnit = null;
	/**
	 * Stays -1 until restoreState sets it; restoreState fails unless it ends up greater than 0.
	 */
	int bizPageId = -1;
	/**
	 * Read from "AdID"; a positive value enables the Play header button and the image click
	 * listener.
	 */
	int adId = -1;
	/**
	 * clickedAdId, campId and trackingCode are only passed through to reportAdVisible and the
	 * instance-state bundle.
	 */
	int clickedAdId = -1;
	int campId = -1;
	String trackingCode = null;
	/**
	 * Makes trackView report at most once per instance; it is not saved, so a recreated instance
	 * reports again.
	 */
	private boolean viewTracked = false;
	final AppHelper util = new AppHelper();
	/**
	 * Replaced on every onStart, with the previous thread interrupted first.
	 */
	private NetworkCheckThread refreshThread = null;
	private BackgroundTask dataTask;
	private BackgroundTask imageTask;
	Menu menu = null;
	String imageDirPath = null;
	File imageDir = null;
	/**
	 * Name of the private app directory that holds cached images; populateViews opens it with
	 * getDir and onDestroy deletes it.
	 */
	public static final String MY_BIZCARD_DIR = "bizpage";
	String description = null;
	View lineBreak1 = null;
	String phone = null;
	String destinationUrl = null;
	Button headerLeftButton = null;
	Button headerRightButton = null;
	Button viewDealsButton = null;
	ScrollView regularBlock = null;
	TextView headerLabel = null;
	ImageView image = null;
	String imageUrl = null;
	TextView title = null;
	ImageButton phoneButton = null;
	TextView phoneView = null;
	ImageButton urlButton = null;
	TextView urlView = null;
	TextView serviceView = null;
	TextView descriptionView = null;
	Button moreDescriptionButton = null;
	TextView tagsView = null;
	TextView stateLabel = null;
	TextView countryLabel = null;
	Button mapButton = null;
	TextView hoursView = null;
	TextView streetLabel = null;
	TextView cityLabel = null;
	TextView distanceLabel = null;
	TextView serviceLabel = null;
	TextView distanceView = null;
	TextView streetView = null;
	TextView cityView = null;
	TextView stateView = null;
	TextView countryView = null;
	/**
	 * Saved in instance state; decides whether updateDescriptionVisibility expands or collapses
	 * the detail rows.
	 */
	boolean showDescription = false;
	String tags = null;
	View lineBreak2 = null;
	TableRow serviceBlock = null;
	TableRow hoursBlock = null;
	View lineBreak3 = null;
	TextView locationBlock = null;
	TableRow distanceBlock = null;
	TableRow streetBlock = null;
	TableRow cityBlock = null;
	TableRow stateBlock = null;
	TableRow countryBlock = null;
	/**
	 * Set per present field by populateViews; updateDescriptionVisibility relies on them to
	 * re-show only the rows that have content.
	 */
	boolean hasServices = false;
	boolean hasHours = false;
	boolean hasDistance = false;
	boolean hasStreet = false;
	boolean hasCity = false;
	boolean hasState = false;
	boolean hasCountry = false;
	LinearLayout dealBlock = null;
	LinearLayout dealList = null;

	

	final Handler uiHandler = new Handler();
	Thread workerThread = null;
	Handler delayedHandler;
	ViewAnimator switcher = null;
	/**
	 * Both runnables are removed from their handlers in onDestroy.
	 */
	final Runnable updateRunnable = new DismissRunnable(this);
	final Runnable dismissRunnable = new ClearHighlightRunnable(this);

	



	///////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////
	

	// Append this page's id to a web service parameter list
	ArrayList<String> addBizPageIdParam(ArrayList<String> params) {
		// Returns the same list with key and value appended as two consecutive entries, e.g.
		// bizPageId 42 adds "bpid" then "42"; a null list comes back as null.
		if (params != null) {
			params.add("bpid");
			params.add(String.valueOf(bizPageId));
		}
		return params;
	}

	private void initViews() {
		
		// Replaces the whole content view, so every view reference found earlier goes stale;
		// populateViews must run again afterwards, as onConfigurationChanged does.
		setContentView(R.layout.bizpage);

		// Left-side button shows "Close"
		headerLeftButton = (Button) findViewById(R.id.header_left_button);
		headerLeftButton.setVisibility(View.VISIBLE);
		headerLeftButton.setOnClickListener(new CloseClickListener5(this));

		// Header label is custom screen name shown at top
		headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(R.string.bizpage_label);
		
		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
		// A fresh layout starts at the switcher's first child; populateViews advances it to the
		// content child once data is shown.
		switcher.setAnimateFirstView(true);
		
	}
	
	
    void playAd (int adIndex) {
    	// Only the ad index is passed on; the other ids are -1 and the flag is false.
    	IxsanoMediaPlayer.startTourStop(this, -1, -1, -1, adIndex, false);
	}
	
    public static void startBizPage (Context c, int bizPageId, int clickedAdId, int campId, String cb) {
    	// These extra keys must match the intent branch of restoreState, which defaults missing
    	// ones to -1 or null.
    	Intent i = new Intent (c, BizPage.class);
    	i.putExtra("com.ixsano.bizpage.bizpageid", bizPageId);
    	i.putExtra("com.ixsano.bizpage.clickedadid", clickedAdId);
    	i.putExtra("com.ixsano.bizpage.campid", campId);
    	i.putExtra("com.ixsano.bizpage.cb", cb);    	
    	c.startActivity(i);
    }
	
	void closeQuietly(final Closeable closeable) {
		try {
			// A null argument is ignored and an IOException on close is swallowed.
			if (closeable != null) {
				closeable.close();
			}
		}
		catch (final IOException ioe) {
		}
	}
	
	final void copyStream(InputStream input, OutputStream output) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
    
    /**
     * Called when switching orientations.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Keeps the current data so populateViews uses it after initViews. If bizJson is still
    	// null, it falls back to infoIxsano, or to the network error screen when that is null too.
    	retainedJson = bizJson;
    	initViews();
    	populateViews();
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	savedNickname = util.getNickname(this);
    	savedLengthUnit = util.getLengthUnit(this);
    	// The layout is only built after a successful restore; data is filled in later from
    	// onStart.
    	boolean bpRestored = restoreState (savedInstanceState);
    	if (!bpRestored) {
    		util.goToActivity(this, "com.ixsano.geogadtours.Error");
    		finish();
    	} else {
    		initViews();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        util.updateLoginMenu(this, menu);
    	// Stored so onMenuItemSelected can pass it to handleMenuItem.
    	this.menu = menu;
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        if (refreshThread != null && refreshThread.isAlive()) {
            // Kill running thread
        	refreshThread.interrupt();
        }
    	if (workerThread != null && workerThread.isAlive()) {
    		// Force interruption
    	    workerThread.interrupt();
    	}
		if (dataTask != null && dataTask.getStatus() == TaskStatus.RUNNING) {
			dataTask.cancel(true);
		}
		if (imageTask != null && imageTask.getStatus() == TaskStatus.RUNNING) {
			imageTask.cancel(true);
		}
    	if (delayedHandler != null) {
    		// Clean up post-delayed bits
        	delayedHandler.removeCallbacks(dismissRunnable);
    	}
    	if (uiHandler != null) {
    		// Clean up post-delayed bits
    		uiHandler.removeCallbacks(updateRunnable);
    	}
        // Clean up cache files in service directory
        util.deleteDir(this, MY_BIZCARD_DIR);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        util.handleMenuItem(this, menu, item);
    	return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        util.updateLoginMenu(this, menu);
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Detect logins/logouts
    	String nickname = util.getNickname(this);
    	String lengthUnit = util.getLengthUnit(this);
    	// TextUtils.equals treats two nulls as equal, so staying logged out does not count as a
    	// change.
    	boolean nicknameChanged = !TextUtils.equals(nickname, savedNickname);
    	boolean lengthUnitChanged = !TextUtils.equals(lengthUnit, savedLengthUnit);
    	if (nicknameChanged || lengthUnitChanged) {
    		// Reruns onStart directly, which repeats the comparison, reloads when needed and
    		// records the new values.
    		onStart();
    	}
    }


	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only retain the business page data, not the globals.
		return (reloading ? null : bizJson);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // These keys must match restoreState. infoIxsano carries the raw JSON text, so a recreated
        // instance can rebuild bizJson without another load.
        outState.putInt("com.ixsano.bizpage.state_bizpageid", bizPageId);
        outState.putInt("com.ixsano.bizpage.state_campid", campId);
        outState.putInt("com.ixsano.bizpage.state_clickedadid", clickedAdId);
        outState.putString("com.ixsano.bizpage.state_cb", trackingCode);
        outState.putString("com.ixsano.tourstops.state_infoIxsano", infoIxsano);
		// Keeps the expanded or collapsed state of the detail rows across recreation.
		outState.putBoolean("com.ixsano.tourstop.state_showDesc", showDescription);
	}
	

	@Override
    protected void onStart() {
    	super.onStart();
    	// Start up a thread to surveill for an active Internet connection
        if (refreshThread != null) {
            // Interrupting the previous thread means only one connection monitor runs per
            // instance.
            refreshThread.interrupt();
        }
        refreshThread = new NetworkCheckThread(this, true, "BizPage");
        refreshThread.start();

        // Holds the previous instance's bizJson after a recreation, and null otherwise.
        retainedJson = (JSONObject) getLastNonConfigurationInstance();
        
        // Check if user has logged in since last call
    	String nickname = util.getNickname(this);
        String lengthUnit = util.getLengthUnit(this);
        if (!TextUtils.equals(nickname, savedNickname) || !TextUtils.equals(lengthUnit, savedLengthUnit)) {
        	// If user has changed, clear all cached data
        	bizJson = null;
        	infoIxsano = null;
        	reloading = true;
        	// Reset the layout
        	initViews();
        }
        // Recorded after the comparison, so the next onResume only reacts to later changes.
        savedNickname = nickname;
        savedLengthUnit = lengthUnit;

        // For example, a first launch with no bundle and no retained object starts the load; a
        // rotation that retained bizJson goes to PostThread3 instead.
        if (infoIxsano == null && retainedJson == null) {
        	// If recreating from scratch, asynchronously call web service
        	dataTask = new DataLoadTask(this).execute();
        } else {
        	// Populate the screen according to available data
        	new PostThread3(this).start();
        }
    }
	
    
	void updateImage(final String imageUrl) {
		// The argument is a file name inside imageDirPath, which populateViews sets before
		// calling; a null name does nothing.
		if (imageUrl != null) {
			Bitmap bitmap = null;
			try {
				// Only decode the cached file if it holds real content
				File tempFile = new File (imageDirPath, imageUrl);
				// Files of 10 bytes or fewer are treated as missing, so a truncated download shows
				// the placeholder instead.
				if (tempFile != null && tempFile.exists() && tempFile.length() > 10) {
					bitmap = BitmapFactory.decodeFile(imageDirPath + "/" + imageUrl);
				}
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					// Fall back to a blank placeholder if the image is missing
					image.setImageResource(R.drawable.blankscreen100);
				}
			} catch (Exception ex) {
				// Errors are only logged; requestLayout below still runs.
				logError("Exception in BizPage.updateImage: File is " + imageUrl + "Message is " + ex.getMessage());
			}
			image.requestLayout();
		}		
	}
     
    /** Restore state from the saved bundle or the launching intent */
    private boolean restoreState(Bundle savedInstanceState) {
    	// A saved bundle wins over the intent; getInt returns 0 for a missing key, which then
    	// fails the greater-than-0 check.
    	if (savedInstanceState != null) {
    		bizPageId = savedInstanceState.getInt("com.ixsano.bizpage.state_bizpageid");
            campId = savedInstanceState.getInt("com.ixsano.bizpage.state_campid");
            clickedAdId = savedInstanceState.getInt("com.ixsano.bizpage.state_clickedadid");
            trackingCode = savedInstanceState.getString("com.ixsano.bizpage.state_cb");
    		infoIxsano = savedInstanceState.getString("com.ixsano.tourstops.state_infoIxsano");
    		showDescription = savedInstanceState.getBoolean("com.ixsano.tourstop.state_showDesc");
    	} else {
    		// Read values of members from the intent extras
            final Bundle b = getIntent().getExtras();
            // An intent without extras leaves bizPageId at -1, so restoreState returns false.
            if (b != null) {
            	bizPageId = b.containsKey("com.ixsano.bizpage.bizpageid")
                        ? b.getInt("com.ixsano.bizpage.bizpageid") : -1;
            	campId = b.containsKey("com.ixsano.bizpage.campid")
                        ? b.getInt("com.ixsano.bizpage.campid") : -1;
            	clickedAdId = b.containsKey("com.ixsano.bizpage.clickedadid")
                        ? b.getInt("com.ixsano.bizpage.clickedadid") : -1;
            	trackingCode = b.containsKey("com.ixsano.bizpage.cb")
                        ? b.getString("com.ixsano.bizpage.cb") : null;
            }
    	}
        return (bizPageId > 0) ? true : false;
    }
    
	final void showNetworkError() {
    	util.goToActivity(this, "com.ixsano.geogadtours.NetworkError");
	}

	final void logError (String message) {
		// Null messages are dropped; others are prefixed and sent through reportError.
		if (message != null) {
			final AppHelper util = new AppHelper();
			util.reportError(this, "Problem in Android.BizPage: Error is " + message);
		}
	}

	private void showNoContentError() {
    	util.goToActivity(this, "com.ixsano.geogadtours.NoContentError");
	}

	// Populate all UI elements from the business page data
	final void populateViews() {
		// Load business page data from retained or saved JSON
		if (retainedJson == null) {
			// Data is chosen in this order: the retained object, then an already parsed bizJson,
			// then infoIxsano parsed now; having none, or a parse failure, leads to the network
			// error screen and finish.
			if (infoIxsano == null) {
				showNetworkError();
				finish();
				return;
			} else {
				// Recreate data structure from inputs
				if (bizJson == null) {
					// Parsed only once; later calls reuse bizJson.
					try {
						bizJson = new JSONObject(infoIxsano);
					} catch (Exception e) {
						showNetworkError();
						finish();
						return;
					}
				}
			}
		} else {
			bizJson = retainedJson;
		}
		
		// Always check if business page is present. This is our only non-negotiable datum.
        if (bizJson.isNull("BizPageID")) {
    		showNoContentError();
        } else if (bizJson.optInt("BizPageID", -1) < 0) {
    		showNoContentError();
        } else {

    		adId = bizJson.optInt("AdID", -1);
    		
    		// Set up play button, if present
    		if (adId > 0) {
        		headerRightButton = (Button) findViewById(R.id.header_right_button);
        		headerRightButton.setVisibility(View.VISIBLE);
        		headerRightButton.setText("Play");
        		headerRightButton.setOnClickListener(new ActionClickListener2(this));    			
    		}
    		 
    		// Load title (may be null)
    		title = (TextView) findViewById(R.id.title);
    		// optString with a null fallback yields null when the key is absent, and the matching
    		// view is then hidden.
    		String titleStr = bizJson.optString("Title", null);
    		if (titleStr == null) {
    			title.setVisibility(View.GONE);
    		} else {
            	title.setText(titleStr);
    		}
    		
    	    // If an image url is set, handle it.
    		image = (ImageView) findViewById(R.id.image);
    		imageUrl = bizJson.optString("ImageURL", null);
            if (imageUrl == null) {
            	image.setVisibility(View.GONE);            	
        	} else {

        		// Figure out where to store files.
    	        if (MY_BIZCARD_DIR != null) {
    	        	// MY_BIZCARD_DIR is a non-null constant, so this always runs and the directory
    	        	// is created if needed.
    	        	imageDir = this.getDir(MY_BIZCARD_DIR, Context.MODE_PRIVATE);
    	        	imageDirPath = imageDir.getAbsolutePath();
    	        }
    	        
        		// See if cache directory and image exist.
        		// Extract filename from the image url
    	        final AppHelper util = new AppHelper();
        		// The cached file name comes from the URL; a cached file is decoded now, and
        		// otherwise the placeholder shows while ImageLoadTask receives the URL and file
        		// name.
        		String filename = util.extractImageName(imageUrl);
        		
    	        final boolean found = util.containsFileInDir(this, MY_BIZCARD_DIR, filename);
    	        if (found) {
    	        	updateImage(filename);
    		    } else {
    		    	image.setImageResource(R.drawable.blankscreen100);
    		        final String[] params = { imageUrl, filename };
    			    imageTask = new ImageLoadTask(this).execute(params);
    		    }
        		
    		    // Set up listener only if there is an ad
        		if (adId > 0) {
	            	image.setOnClickListener(new HighlightClickListener(this));
        		}	    	
        	}

    		// Load long description (may be null)
    		description = bizJson.optString("Description", null);
    		if (description == null) {
    			findViewById(R.id.description).setVisibility(View.GONE);
    		} else {
    			if (description != null) {
	        		descriptionView = (TextView) findViewById(R.id.description);
	        		descriptionView.setText(description);
    			}
    		}

    	    // Set up phone button, if present
        	lineBreak1 = findViewById(R.id.line_break_1);
    		phone = bizJson.optString("Phone", null);
    		// The phone row is hidden when no number is given or the device lacks telephony.
    		if (phone == null) {
    			findViewById(R.id.phone_block).setVisibility(View.GONE);
    		} else if (!util.hasTelephonyFeature(getApplicationContext())) {
    			findViewById(R.id.phone_block).setVisibility(View.GONE);
    		} else {
        		lineBreak1.setVisibility(View.VISIBLE);
        		phoneView = (TextView) findViewById(R.id.phone);
        		phoneView.setText(phone);
        		phoneButton = (ImageButton) findViewById(R.id.phone_button);
        		phoneButton.setVisibility(View.VISIBLE);
        		phoneButton.setOnClickListener(new PhoneClickListener(this));
    		}
    		
    		// Set up URL button, if present
    		String displayedUrl = bizJson.optString("DisplayURL", null);
    		destinationUrl = bizJson.optString("DestinationURL", null);
    		if (destinationUrl == null) {
    			findViewById(R.id.url_block).setVisibility(View.GONE);
    		} else {
        		lineBreak1.setVisibility(View.VISIBLE);
        		urlView = (TextView) findViewById(R.id.url);
        		// The label falls back to destinationUrl when DisplayURL is absent.
        		if (displayedUrl == null) {
        			urlView.setText(destinationUrl);
        		} else {
        			urlView.setText(displayedUrl);
        		}
        		urlButton = (ImageButton) findViewById(R.id.url_button);
        		urlButton.setVisibility(View.VISIBLE);
        		urlButton.setOnClickListener(new UrlClickListener(this));    			
    		}
    		
    		// If any of the following are present, display them all.
    		lineBreak2 = findViewById(R.id.line_break_2);		
    		serviceBlock = (TableRow) findViewById(R.id.service_block);
    		hoursBlock = (TableRow) findViewById(R.id.hours_block);
    		lineBreak3 = findViewById(R.id.line_break_3);
    		locationBlock = (TextView) findViewById(R.id.location_block);
    		distanceBlock = (TableRow) findViewById(R.id.distance_block);
    		streetBlock = (TableRow) findViewById(R.id.street_block);
    		cityBlock = (TableRow) findViewById(R.id.city_block);
    		stateBlock = (TableRow) findViewById(R.id.state_block);
    		countryBlock = (TableRow) findViewById(R.id.country_block);
    		
        	// If Services and/or Hours are present, show both
    		hasServices = hasHours = hasDistance = hasStreet = hasCity = hasState = hasCountry = false;
    		String service = bizJson.optString("Products", null);
    		serviceView = (TextView) findViewById(R.id.service);
    		if (service != null) {
    			serviceBlock.setVisibility(View.VISIBLE);
        		serviceView.setText(service);
        		hasServices = true;
    		}
    		// The "HOP" value fills the hours row through tagsView.
    		tags = bizJson.optString("HOP", null);
    		tagsView = (TextView) findViewById(R.id.tags);
    		if (tags != null) {
        		hoursBlock.setVisibility(View.VISIBLE);
        		tagsView.setText(tags);
        		hasHours = true;
    		}
    		if (hasServices || hasHours) {
    			lineBreak2.setVisibility(View.VISIBLE);
    		}
    		
    		// Load location details (may be null)
    		String distance = bizJson.optString("Distance", null);
    		String street = bizJson.optString("Street", null);
    		String city = bizJson.optString("City", null);
    		String state = bizJson.optString("State", null);
    		String country = bizJson.optString("Country", null);

    		distanceView = (TextView) findViewById(R.id.distance);
    		if (distance != null) {
    			distanceBlock.setVisibility(View.VISIBLE);
    			distanceView.setText(distance);
    			hasDistance = true;
    		}

    		streetLabel = (TextView) findViewById(R.id.street_label);
    		streetView = (TextView) findViewById(R.id.street);
    		if (street != null) {
    			streetBlock.setVisibility(View.VISIBLE);
        		streetView.setText(street);
        		hasStreet = true;
    		}
    		
    		cityLabel = (TextView) findViewById(R.id.city_label);
    		cityView = (TextView) findViewById(R.id.city);
    		if (city != null) {
    			cityBlock.setVisibility(View.VISIBLE);
        		cityView.setText(city);
        		hasCity = true;
    		}

    		stateView = (TextView) findViewById(R.id.state);
    		if (state != null) {
    			stateBlock.setVisibility(View.VISIBLE);
        		stateView.setText(state);
        		hasState = true;
    		}
    		
    		countryView = (TextView) findViewById(R.id.country);
    		if (country != null) {
    			countryBlock.setVisibility(View.VISIBLE);
        		countryView.setText(country);
        		hasCountry = true;
    		}
    		
    		if (hasDistance || hasStreet || hasCity || hasState || hasCountry) {
    			lineBreak3.setVisibility(View.VISIBLE);
    			locationBlock.setVisibility(View.VISIBLE);
    		}
    		
        	// Set up button if any more description items are present
    		if (hasServices || hasHours || hasDistance || hasStreet || hasCity || hasState || hasCountry) {
    			moreDescriptionButton = (Button) findViewById(R.id.more_description);
    			moreDescriptionButton.setVisibility(View.VISIBLE);
    			moreDescriptionButton.setOnClickListener(new MoreDescriptionClickListener(this));
    			updateDescriptionVisibility();
    		}    		
	        
    		// Set up button for map, if lat/long are set
    		double lat = bizJson.optDouble("Lat", -999.0);
    		double lng = bizJson.optDouble("Lng", -999.0);
    		if (lat > -999.0 && lng > -999.0) {
    			mapButton = (Button) findViewById(R.id.map_button);
    			mapButton.setOnClickListener(new BackClickListener2(this));
    		}

            // Deal with deal blocks
			try {
			    JSONArray bizDeals = bizJson.optJSONArray("Deals");
			    dealBlock = (LinearLayout) findViewById(R.id.dealblock);
				if (bizDeals != null) {
				    dealList = (LinearLayout) findViewById(R.id.deallist);
				    int dealCount = bizDeals.length();
				    // Rebuilt only when the list has fewer children than the deal count. Each
				    // shown deal adds a divider and an item, plus one closing divider, so 3 shown
				    // deals give 7 children and a later pass skips the rebuild.
				    if (dealList.getChildCount() < dealCount) {
				    	dealList.removeAllViews();
				    	// Set up "deal" template if list is not already done
					    LayoutInflater inflater = LayoutInflater.from(this);
					    boolean hasDeals = false;
					    for(int i = 0; i < dealCount; i++) {
					        JSONObject currentDeal = bizDeals.getJSONObject(i);
				        	int status = currentDeal.optInt("Status", -1);
				        	String started = currentDeal.optString("Started", null);
				        	String ended = currentDeal.optString("Ended", null);
				        	// A deal is shown only with Status 0, Started missing or "t", and
				        	// Ended not "t"; Status 0 with Started "f" is skipped.
				        	boolean isDealStarted = (started == null || started.equals("t"));
				        	boolean isDealEnded = (ended != null && ended.equals("t"));
					        if (status == 0 && isDealStarted && !isDealEnded) {
                            	// DealID is stored on the item as a string tag, "-1" when missing.
                            	String dealIdStr = new StringBuilder().append(currentDeal.optInt("DealID", -1)).toString();
	                            LinearLayout div = ((LinearLayout) inflater.inflate(R.layout.divwhite, null));
	                            div.setPadding(0, 1, 0, 1);
	                            dealList.addView(div);
	                            View newView = inflater.inflate(R.layout.list_item_deal, null);
	                            TextView tv = (TextView) newView.findViewById(R.id.title);
	                            String dealTitle = currentDeal.optString("Title", null);
	                            if (dealTitle != null) {
	                            	tv.setText(dealTitle);
	                            } else {
	                            	// INVISIBLE, not GONE, so each item keeps its layout space.
	                            	tv.setVisibility(View.INVISIBLE);
	                            }
	                            TextView tv2 = (TextView) newView.findViewById(R.id.descr);
	                            String dealDesc = currentDeal.optString("Descr", null);
	                            if (dealDesc != null) {
	                            	tv2.setText(dealDesc);
	                            } else {
	                            	tv2.setVisibility(View.INVISIBLE);	                            	
	                            }
	                            TextView tv3 = (TextView) newView.findViewById(R.id.date);
	                            String dealExpire = currentDeal.optString("Expire", null);
	                            if (dealExpire != null) {
	                            	tv3.setText(dealExpire);
	                            } else {
	                            	tv3.setVisibility(View.INVISIBLE);
	                            }
	                            newView.setOnClickListener(new DealClickListener2(this));
	                            // Set DealID on each item as tag
	                            newView.setTag(dealIdStr);
	                            // Make special background for deal items
	                            newView.setBackgroundResource(R.drawable.list_background);
			               	    dealList.addView(newView);
			               	    hasDeals = true;
		        			}
					    }
					    // The closing divider is added even when no deal qualifies.
					    LinearLayout div = ((LinearLayout) inflater.inflate(R.layout.divwhite, null));
					    div.setPadding(0, 1, 0, 1);
					    dealList.addView(div);
		        		if (hasDeals) {
		        			dealBlock.setVisibility(View.VISIBLE);
		        			regularBlock = (ScrollView) findViewById(R.id.regular_block);
		        			viewDealsButton = (Button) findViewById(R.id.viewdeals_button);
		        			viewDealsButton.setVisibility(View.VISIBLE);
		        			viewDealsButton.setOnClickListener(new ScrollClickListener(this));
		        		} else {
		        			dealBlock.setVisibility(View.GONE);
		        			viewDealsButton = (Button) findViewById(R.id.viewdeals_button);
		        			viewDealsButton.setVisibility(View.GONE);
		        		}
				    }
				} else {
					// Ensure that deal block is always hidden if no deals present
	    			dealBlock.setVisibility(View.GONE);
	    		}
			} catch (JSONException e) {
				// getJSONObject throws when an entry is not an object; the error is reported, then
				// the network error screen opens and the activity finishes.
				util.reportError(this, "Problem parsing JSON data in BizPage. JSONException is " + e.getMessage());
				showNetworkError();
				finish();
				return;
			}
			// Cleared only after the page is fully built, so a retain during a failed reload still
			// returns null.
			reloading = false;
			// Switch to display views now that bizpage exists
	        if (switcher.getDisplayedChild() < 1) {
	            switcher.showNext();
	        }
    		// Report on the visible item
			trackView();
        }        
	}
	
    private void trackView () {
        // Tally the visible bizpage
        if (!viewTracked) {
        	viewTracked = true;
        	util.reportAdVisible(this, "BizPage", -1, -1, -1, -1, bizPageId, clickedAdId, campId, trackingCode);
        }    	
    }

	final void updateDescriptionVisibility() {
		// Needs moreDescriptionButton and the row views already found by populateViews. Expanding
		// shows only rows whose flag is set, while collapsing hides every row regardless.
		if (showDescription) {
			moreDescriptionButton.setBackgroundResource(R.drawable.expander_maximized_button);
			if (hasServices) {
    			serviceBlock.setVisibility(View.VISIBLE);
			}
	    	if (hasHours) {
	    		hoursBlock.setVisibility(View.VISIBLE);
	    	}
			if (hasServices || hasHours) {
				lineBreak2.setVisibility(View.VISIBLE);
			}
			if (hasDistance || hasStreet || hasCity || hasState || hasCountry) {
				lineBreak3.setVisibility(View.VISIBLE);
				locationBlock.setVisibility(View.VISIBLE);
			}
			if (hasDistance) {
    			distanceBlock.setVisibility(View.VISIBLE);
			}
	    	if (hasStreet) {
	    		streetBlock.setVisibility(View.VISIBLE);
	    	}
	    	if (hasCity) {
	    		cityBlock.setVisibility(View.VISIBLE);
	    	}
	    	if (hasState) {
	    		stateBlock.setVisibility(View.VISIBLE);
	    	}
	    	if (hasCountry) {
	    		countryBlock.setVisibility(View.VISIBLE);
	    	}
		} else {
			moreDescriptionButton.setBackgroundResource(R.drawable.expander_minimized_button);
			serviceBlock.setVisibility(View.GONE);
			hoursBlock.setVisibility(View.GONE);
			lineBreak2.setVisibility(View.GONE);
			lineBreak3.setVisibility(View.GONE);
			locationBlock.setVisibility(View.GONE);
			distanceBlock.setVisibility(View.GONE);
			streetBlock.setVisibility(View.GONE);
			cityBlock.setVisibility(View.GONE);
			stateBlock.setVisibility(View.GONE);
			countryBlock.setVisibility(View.GONE);
		}
		
	}

}
