/*
 * Shows the signed-in user's favorites page by page and lets them open an entry or remove checked
 * entries. onCreate sends users who are not signed in to login; otherwise it restores the page
 * number, raw JSON and check marks and builds the layout. onStart picks a load path: it starts
 * MyFavesLoadTask, reuses retained TourData through MyFavesReloaderThread, or re-parses saved
 * JSON. populateList then turns infoJson or savedState into TourStopInfo rows, an AccountAdapter
 * and paging links. Removal runs prepareRemoval, then the confirm dialog, then removeChecked,
 * which reloads the page or moves to another one.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * Lists the signed-in user's favorite tours, custom tours and tour stops one page at a time, with
 * check boxes for removing entries. The page number arrives in the "com.ixsano.myfaves.pageNum"
 * extra and is kept across restarts.
 */
public class MyFaves extends Activity
{

	private String infoJson = null;
	private TourData savedState = null;
	private boolean[] checkedItems = null;
	private BackgroundTask pageTask;
	private String backLabel = null;
	private String faveButtonLabel = null;
	/**
	 * One-based page number, from the intent extra or saved state; it is sent as "cp" by
	 * addPrefsParams and compared against retained TourData in onStart.
	 */
	int pageNum = 1;
	/**
	 * Total number of favorites and the index of this page's first entry, both read from the JSON;
	 * they drive the next and back links in populateList.
	 */
	private int totalCount = 0;
	private int offset = 0;
	AppHelper helper = new AppHelper();
	private NetworkCheckThread sessionThread = null;
	final Handler handler = new Handler();
	Thread workerThread = null;
	/**
	 * Comma-separated id lists built by prepareRemoval; each is null when no checked row falls in
	 * that category.
	 */
	String tourIds = null;
	String customTourIds = null;
	String tourStopIds = null;
	int selectedPos = -1;
	String savedNickname = null;
	String savedLengthUnit = null;
	String pendingName = null;
	boolean hasSelection = false;
	boolean hasPaging = false;

	Menu optionsMenu = null;
	LayoutInflater inflater = null;
	List results = null;
	AccountAdapter resultAdapter = null;
	Button backButton = null;
	TextView labelView = null;
	TextView headerLabel = null;
	TextView backLink = null;
	TextView separatorView = null;
	TextView nextLink = null;
	Button removeButton = null;
	ViewAnimator switcher = null;
	AlertDialog confirmDialog = null;
	BackgroundTask removeTask;
	/**
	 * True between removeChecked starting a reload and populateList finishing it; while set,
	 * onRetainNonConfigurationInstance retains nothing, so a rotation cannot bring back the list
	 * being replaced.
	 */
	private boolean reloadPending = false;
	/**
	 * Set when onStart discards data because the user or length unit changed, and cleared by
	 * populateList; it blocks retaining the discarded list.
	 */
	boolean stateCleared = false;

	/**
	 * Posted through handler; onDestroy removes it so it cannot run against a destroyed activity.
	 */
	final Runnable refreshRunnable = new MyFavesRefreshRunnable(this);
	int lastSyncCount = 0;
	int lastSyncOffset = 0;
	int lastSyncTotal = 0;

	/**
	 * Adds the page as two consecutive entries, key then value. With pageNum 3 the list gains "cp"
	 * and "3". A null list is returned as null without change.
	 */
	ArrayList addPrefsParams(ArrayList inputList)
	{

		// Append the page parameter
		if (inputList == null)
		{
			inputList = null;
		}
		else
		{
			inputList.add("cp");
			inputList.add("" + this.pageNum);
		}
		return inputList;
	}
	
	/**
	 * setContentView replaces every view, so this re-fetches switcher and the header views after
	 * onCreate, a configuration change or a user change. Anything that held the old views must
	 * look them up again. The spinner is made visible here and stays up until populateList
	 * advances the switcher.
	 */
	private void buildLayout()
	{
		setContentView(R.layout.account_major_list);
		LinearLayout bg = (LinearLayout) findViewById(R.id.window);
		bg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.world_background));
		backButton = (Button) this.findViewById(R.id.header_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(this.backLabel);
		backButton.setOnClickListener(new MyFavesCloseClickListener(this));
		headerLabel = (TextView) this.findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(getResources().getString(R.string.faves_label));
		// Set up progress bar
		ProgressBar progBar = (ProgressBar) findViewById(R.id.spinner);
		progBar.setVisibility(View.VISIBLE);
		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
		switcher.setAnimateFirstView(true);
	}
	
    static void launch(Activity parent) {
        
        launchPage(parent, 1);
        
    }
    
    /**
     * The page number travels in the extra that restoreState reads when there is no saved bundle.
     */
    static void launchPage(Activity parent, int initPage) {
        Intent intent = new Intent(parent, MyFaves.class);
        intent.putExtra("com.ixsano.myfaves.pageNum", initPage);
        parent.startActivity(intent);
    }
	
	/**
	 * A saved bundle wins over intent extras, so a recreated activity keeps the page it was on. If
	 * the intent carries no extras at all, pageNum keeps its default of 1.
	 */
	private void restoreState(Bundle state)
	{

		if (state != null)
		{
			pageNum = state.getInt("com.ixsano.myfaves.state_pageNum");
			infoJson = state.getString("com.ixsano.myfaves.state_infoIxsano");
			checkedItems = state.getBooleanArray("com.ixsano.myfaves.state_checked");
		}
		else
		{
			Bundle myIntent = getIntent().getExtras();
			if (myIntent != null)
			{
				// Check for passed-in page number
				if (myIntent.containsKey("com.ixsano.myfaves.pageNum"))
				{
					pageNum = myIntent.getInt("com.ixsano.myfaves.pageNum");
				}
				else
				{
					pageNum = 1;
				}
			}
		}
	}
	
	/**
	 * Only strings longer than one character replace infoJson. Accepting one also drops
	 * savedState, so populateList parses the new JSON instead of the retained list. onStart passes
	 * null, which keeps both fields and only resets the check marks. Those marks come back from
	 * savedState.selected when populateList uses retained data.
	 */
	void loadFromInfo(String infoString)
	{

		// Save incoming info if present
		if ((infoString != null) && (infoString.length() > 1))
		{
			this.infoJson = infoString;
			this.savedState = null;
		}
		checkedItems = null;
		Thread updateTask = new MyFavesReloaderThread(this);
		updateTask.start();
	}
	
	final void showNetworkError()
	{
		this.helper.goToActivity(this, "com.ixsano.geogadtours.NetworkError");
	}
	
	void openItem(int position)
	{
		// Check for tour stop, tour, or custom tour and launch
		// appropriately
		TourStopInfo item = new TourStopInfo();
		// The position indexes results directly, so it must come from the adapter built over that
		// same list.
		item = (TourStopInfo) this.results.get(position);
		int stopId = item.tourStopId;
		int customId = item.customTourId;
		int tourId = item.tourId;
		// The three ids are tested independently, so an entry with more than one positive id
		// starts more than one activity. An id of -1 or 0 means unset.
		if (stopId > 0)
		{
			TourStop.launch(this, stopId, -1, -1, null, false,
					false, this.faveButtonLabel, null);
		}
		if (customId > 0)
		{
			CustomTour.launch(this, -1, customId, -1, null,
					false, this.faveButtonLabel, null);
		}
		if (tourId > 0)
		{
			Tour.launch(this, -1, -1, tourId, null, false,
					this.faveButtonLabel, null);
		}
	}
	
    void logProblem(String logMessage) {
        if (logMessage != null) {
            String report = "Problem in Android.MyFaves: Error is "
                    + logMessage;
            this.helper.reportError(this, report);
        }
    }
 
	/**
	 * Retained savedState takes precedence over infoJson. JSON is parsed only when longer than ten
	 * characters; otherwise results stays null and the empty-state message is shown. Every path
	 * ends by advancing the switcher past child 0, the spinner, to the content.
	 */
	final void populateList()
	{

		this.results = null;
		// Handle incoming data or saved data
		if (this.savedState == null)
		{
			if ((this.infoJson != null) && (this.infoJson.length() > 10))
			{
				JSONObject infoObject;
				try
				{
					infoObject = new JSONObject(this.infoJson);
					this.totalCount = infoObject.getInt("TotalCount");
					this.offset = infoObject.getInt("Offset");
					JSONArray jsonResults = infoObject.getJSONArray("Results");
					int resultCount = jsonResults.length();
					if (resultCount > 0)
					{
						this.results = new ArrayList();
						for (int s = 0; s < resultCount; s++)
						{
							JSONObject jsonItem;
							TourStopInfo purchase = new TourStopInfo();
							jsonItem = jsonResults.getJSONObject(s);
							// Favorites may carry either "Title" or "Name"; "Title" is preferred.
							String nameStr = jsonItem.optString("Title", null);
							if (nameStr == null)
							{
								nameStr = jsonItem.optString("Name", null);
							}
							purchase.title = nameStr;
							purchase.subtitle = jsonItem.optString("Author", null);
							purchase.imagePath = jsonItem.optString("Format", null);
							// Each ID is -1
							// when absent, and openItem and prepareRemoval treat only values above
							// 0 as set.
							purchase.tourId = jsonItem.optInt("TourID", -1);
							purchase.customTourId = jsonItem.optInt("CustomTourID",
									-1);
							purchase.tourStopId = jsonItem.optInt("TourStopID",
									-1);
							purchase.url = jsonItem.optString("ImageURL",
									null);
							purchase.address = jsonItem.optString(
									"Distance", "");
							purchase.email = jsonItem.optString("Time", "");
							purchase.active = jsonItem.optBoolean("Free",
									true);
							purchase.price = jsonItem.optDouble("Price",
									0);
							purchase.currency = jsonItem.optString(
									"PriceUnit", "USD");
							// level records the row's index within this page.
							purchase.level = s;
							this.results.add(purchase);
						}
					}
				}
				catch (JSONException e)
				{
					// A malformed response is reported, the network-error screen opens, and this
					// activity finishes without touching the views.
					this.helper.reportError(this,
							"Problem parsing JSON data in MyFaves. JSONException is "
									+ e.getMessage());
					showNetworkError();
					this.finish();
					return;
				}
			}
		}
		else
		{
			this.totalCount = this.savedState.totalCount;
			this.offset = this.savedState.offset;
			this.results = (ArrayList) this.savedState.items;
			this.checkedItems = this.savedState.selected;
		}
		LinearLayout messageArea = (LinearLayout) this
				.findViewById(R.id.message_block);
		TextView messageAl = (TextView) this.findViewById(R.id.message1);
		TextView messageAlt = (TextView) this.findViewById(R.id.message2);
		// Handle null results list, or show results
		if (this.results == null)
		{
			messageAl.setText(this.getResources().getString(
					R.string.no_matching_tour_stops_label));
			messageAlt.setVisibility(View.VISIBLE);
			messageAlt.setText(this.getResources()
					.getString(R.string.try_again_label));
			switcher.setVisibility(View.GONE);
			// The switcher is hidden here, but it is still advanced so a later reload starts from
			// a known child.
			if (switcher.getDisplayedChild() < 1)
			{
				switcher.showNext();
			}
			// Spinner off
			ProgressBar progress = (ProgressBar) findViewById(R.id.spinner);
			progress.setVisibility(View.GONE);
			this.reloadPending = false;
		}
		else if (this.results.size() > 0)
		{
			messageArea.setVisibility(View.GONE);
			ListView listView = (ListView) this.findViewById(R.id.list);
			this.resultAdapter = new AccountAdapter(this,
					new ArrayAdapter(this,
							android.R.layout.simple_list_item_1,
							this.results));
			if (this.faveButtonLabel != null)
			{
				this.resultAdapter.setAccountType(
						this.faveButtonLabel);
			}
			listView.setAdapter(this.resultAdapter);
			listView.setOnItemClickListener(new MyFavesItemClickListener(
					this));
			listView.setVisibility(View.VISIBLE);
			if (this.checkedItems != null)
			{
				this.resultAdapter.setChecked(checkedItems);
				this.resultAdapter.notifyDataSetChanged();
			}
			else
			{
				if (resultAdapter.isEmpty())
				{
					this.resultAdapter.notifyDataSetChanged();
				}
			}
			removeButton = (Button) this
					.findViewById(R.id.remove);
			removeButton
					.setOnClickListener(new MyFavesRefreshClickListener(this));
			// Pages hold 20 entries. A totalCount of 45 gives ceil(2.25) = 3 pages, so page 2
			// shows a next link and page 3 does not.
			int totalPages = (int) Math.ceil((this.totalCount / 20.0));
			// Paging links
			boolean hasBack = false;
			boolean hasNext = false;
			// The back link depends on the offset rather than pageNum, so any page that does not
			// start at the first entry gets one.
			if (this.offset > 0)
			{
				hasBack = true;
			}
			if ((this.totalCount > 0) && (this.pageNum < totalPages))
			{
				hasNext = true;
			}
			this.nextLink = (TextView) this.findViewById(R.id.menu_next);
			this.backLink = (TextView) this.findViewById(R.id.menu_back);
			this.separatorView = (TextView) this
					.findViewById(R.id.menu_separator);
			// Show or hide menu items
			if (hasBack)
			{
				this.backLink.setVisibility(View.VISIBLE);
				this.backLink
						.setOnClickListener(new MyFavesPrevClickListener(this));
			}
			else
			{
				this.backLink.setVisibility(View.GONE);
			}
			// The separator appears only when both links are visible.
			if (hasBack && hasNext)
			{
				this.separatorView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.separatorView.setVisibility(View.GONE);
			}
			if (hasNext)
			{
				this.nextLink.setVisibility(View.VISIBLE);
				this.nextLink
						.setOnClickListener(new MyFavesNextClickListener(
								this));
			}
			else
			{
				this.nextLink.setVisibility(View.GONE);
			}
		}
		LinearLayout bg = (LinearLayout) findViewById(R.id.window);
		bg.setBackgroundResource(R.color.ixsano_black);
		this.stateCleared = false;
		this.reloadPending = false;
		if (switcher.getDisplayedChild() < 1)
		{
			switcher.showNext();
		}
	}
	
	final void showRemoveError()
	{
		helper.showLongToast(this,
				R.string.problem_remove_message);
	}
	
	/**
	 * Runs after the server removal succeeds. If every row on the page was checked, the page is
	 * now empty. The activity then restarts on the previous page, or on page 1 when already on
	 * page 1, and finishes itself. An empty check array or a null adapter also counts as all
	 * removed.
	 */
	final void removeChecked()
	{
		// Sync and reload
		boolean didRemoveAll = true;
		if (this.resultAdapter != null)
		{
			boolean[] checkItems = this.resultAdapter.getChecked();
			for (boolean item : checkItems)
			{
				if (!item)
				{
					didRemoveAll = false;
					break;
				}
			}
		}
		if (didRemoveAll)
		{
			if (this.pageNum > 1)
			{
				this.launchPage(this, this.pageNum - 1);
				this.finish();
			}
			else
			{
				this.launch(this);
				this.finish();
			}
		}
		else
		{
			// Discards the cached page and re-runs onStart, so its load decision starts from
			// missing data and fetches the shortened page.
			this.reloadPending = true;
			this.infoJson = null;
			this.results = null;
			this.savedState = null;
			onStart();
		}
	}
	
	/**
	 * Each checked row adds only its first positive id, testing tour, then custom tour, then stop.
	 * Checked rows with tour ids 5 and 7 and one with stop id 12 give tourIds "5,7", tourStopIds
	 * "12", customTourIds null and a dialog count of 3. Checked rows with no positive id add
	 * nothing to the count.
	 */
	final void prepareRemoval() 
	{
		boolean[] selectionState = resultAdapter.getChecked();
		ArrayList<Integer> tours = new ArrayList<Integer>();
		ArrayList<Integer> customs = new ArrayList<Integer>();
		ArrayList<Integer> stops = new ArrayList<Integer>();
		int selectSize = selectionState.length;
		for (int s = 0; s < selectSize; s++) 
		{
			if (selectionState[s] == true) 
			{
				int thisTourId = ((TourStopInfo) this.results.get(s)).tourId;
				int thisCustomId = ((TourStopInfo) this.results.get(s)).customTourId;
				int thisStopId = ((TourStopInfo) this.results.get(s)).tourStopId;
				if (thisTourId > 0) 
				{
					tours.add(thisTourId);
				}
				else if (thisCustomId > 0) 
				{
					customs.add(thisCustomId);
				}
				else if (thisStopId > 0)
				{
					stops.add(thisStopId);
				}
			}
		}
		// Report error if no checks found
        int checksSize = tours.size() + customs.size() + stops.size();
        // If nothing usable was checked, the user sees a toast and no dialog opens; the id strings
        // keep their previous values.
        if (checksSize < 1) 
        {
            helper.showToast(this, R.string.no_selection_message);
            return;
        }
		int idLength = tours.size();
		this.tourIds = null;
		if (idLength > 0) 
		{
			this.tourIds = "" + tours.get(0);
			if (idLength > 1) 
			{
				for (int i = 1; i < idLength; i++) 
				{
					this.tourIds = this.tourIds + "," + tours.get(i);
				}
			}
		}
		idLength = customs.size();
		this.customTourIds = null;
		if (idLength > 0) 
		{
			this.customTourIds = "" + customs.get(0);
			if (idLength > 1) 
			{
				for (int i = 1; i < idLength; i++) 
				{
					this.customTourIds = this.customTourIds + "," + customs.get(i);
				}
			}
		}
		idLength = stops.size();
		this.tourStopIds = null;
		if (idLength > 0) 
		{
			this.tourStopIds = "" + stops.get(0);
			if (idLength > 1) 
			{
				for (int i = 1; i < idLength; i++) 
				{
					this.tourStopIds = this.tourStopIds + "," + stops.get(i);
				}
			}
		}
        this.showRemoveDialog(checksSize);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current page, offset, rows and check marks are copied into savedState before the
        // layout is rebuilt. MyFavesLoaderThread can then refill the new views without a network
        // call.
        this.savedState = new TourData();
        this.savedState.totalCount = this.totalCount;
        this.savedState.offset = this.offset;
        this.savedState.pageNum = this.pageNum;
        this.savedState.items = this.results;
        if (this.resultAdapter != null) {
            this.savedState.selected = this.resultAdapter.getChecked();
        }
        buildLayout();
        Thread updateTask = new MyFavesLoaderThread(this);
        updateTask.start();
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These labels are loaded first because buildLayout and the item launches read them.
		this.backLabel = getResources().getString(R.string.back_text);
		this.faveButtonLabel = getResources().getString(
				R.string.fave_toursstop_button_label);
		// Make sure user is logged in
		this.savedNickname = this.helper.getNickname(this);
		this.savedLengthUnit = this.helper.getLengthUnit(this);
		if (this.savedNickname == null)
		{
			// "MyFaves" is passed so login can return to this screen.
			LoginCall.launchWithNext(this, "MyFaves");
			finish();
		}
		else
		{
			// Restore UI state
			restoreState(savedInstanceState);
			buildLayout();
		}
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
	protected void onDestroy()
	{
		super.onDestroy();
		// The background threads and tasks are stopped, and pending refreshes removed, so none of
		// them update views after destruction.
		if (sessionThread != null && sessionThread.isAlive())
		{
			sessionThread.interrupt();
		}
		if (workerThread != null && workerThread.isAlive())
		{
			workerThread.interrupt();
		}
		if (pageTask != null)
		{
			pageTask.cancel(true);
		}
		if ((removeTask != null) && (removeTask.getStatus() != TaskStatus.RUNNING))
		{
			removeTask.cancel(true);
		}
		if (handler != null)
		{
			handler.removeCallbacks(refreshRunnable);
		}
		if (resultAdapter != null)
		{
			resultAdapter.clearCache();
		}
	}
	@Override
	public boolean onMenuItemSelected(int panel, MenuItem item)
	{
		helper.handleMenuItem(this, this.optionsMenu, item);
		return super.onMenuItemSelected(panel, item);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Update the options menu for login state
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Returning null makes the next instance's onStart fetch the page again.
		if ((reloadPending == true) || (stateCleared == true))
		{
			return null;
		}
		// pageNum is included so onStart can tell whether the retained rows belong to the page now
		// requested.
		TourData saveObject = new TourData();
		saveObject.totalCount = this.totalCount;
		saveObject.offset = this.offset;
		saveObject.pageNum = this.pageNum;
		saveObject.items = this.results;
		if (this.resultAdapter != null)
		{
			saveObject.selected = this.resultAdapter.getChecked();
		}
		return saveObject;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the raw JSON, page and check marks are saved; the row list is rebuilt from infoJson
		// after recreation.
		outState.putInt("com.ixsano.myfaves.state_pageNum", pageNum);
		outState
				.putString("com.ixsano.myfaves.state_infoIxsano", this.infoJson);
		if (this.resultAdapter != null)
		{
			outState.putBooleanArray("com.ixsano.myfaves.state_checked",
					this.resultAdapter.getChecked());
		}
	}
	/**
	 * Runs on each start, and also directly from removeChecked. It replaces the session check
	 * thread, returns to login if the user signed out, and opens the location screen when no
	 * usable latitude is stored. Otherwise it decides whether to fetch, reuse retained data or
	 * re-parse saved JSON.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		String nickname = this.helper.getNickname(this);
		if (nickname == null)
		{
			// onCreate may have made the redirect already.
			if (!isFinishing()) LoginCall.launchWithNext(this, "MyFaves");
			this.finish();
		}
		else
		{
			if (sessionThread != null)
			{
				sessionThread.interrupt();
			}
			sessionThread = new NetworkCheckThread(this, true, "MyFaves");
			sessionThread.start();
			double currLat = this.helper.getLat(this);
			// When the stored latitude is at or below -99999999, the location activity is opened
			// instead of loading favorites.
			if (currLat <= -99999999)
			{
				this.helper.openLocationActivity(this, "MyFaves", true, -1, backLabel, -1, -1, -1);
			}
			else
			{
				// Save from previous instance if saved
				this.savedState = (TourData) getLastNonConfigurationInstance();
				String lengthUnit = this.helper.getLengthUnit(this);
				// Reset all and reload if user or length unit changed
				if (!TextUtils.equals(nickname, this.savedNickname)
						|| !TextUtils.equals(lengthUnit, this.savedLengthUnit))
				{
					this.results = null;
					this.infoJson = null;
					this.savedState = null;
					this.stateCleared = true;
					buildLayout();
				}
				this.savedNickname = nickname;
				this.savedLengthUnit = lengthUnit;
				// Without JSON or retained data, the spinner (child 0) is shown and the page is
				// fetched. Retained rows for a different page also force a fetch. Retained rows
				// for the same page are reused. JSON restored from a bundle with no rows yet is
				// re-parsed on a thread. If rows already exist, nothing reloads.
				if ((this.infoJson == null) && (this.savedState == null))
				{
					switcher.setDisplayedChild(0);
					this.pageTask = new MyFavesLoadTask(
							this).execute();
				}
				else if (this.savedState != null)
				{
					if (this.savedState.pageNum != pageNum)
					{
						switcher.setDisplayedChild(0);
						this.pageTask = new MyFavesLoadTask(
								this).execute();
					}
					else
					{
						this.loadFromInfo(null);
					}
				}
				else if (this.results == null)
				{
					new MyFavesReloaderThread(this).start();
				}
			}
		}
	}

	/**
	 * size is the number of ids gathered by prepareRemoval, which picks the plural or singular
	 * title. Confirming goes through MyFavesUpdateClickListener, which reads the id strings set
	 * just before.
	 */
	public void showRemoveDialog(int size)
	{
		AlertDialog.Builder dialBuilder = new AlertDialog.Builder(this);
		dialBuilder.setCancelable(true);
		dialBuilder.setIcon(R.drawable.warning);
		if (size > 1)
		{
			dialBuilder.setTitle(this.getResources().getString(
					R.string.remove_these_label)
					+ " "
					+ size
					+ " "
					+ this.getResources().getString(
							R.string.favorite_tourstops_question_label));
		}
		else
		{
			dialBuilder.setTitle(this.getResources().getString(
					R.string.remove_this_favorite_tourstop_label));
		}
		DialogInterface.OnClickListener listener = new MyFavesUpdateClickListener(this);
		dialBuilder.setPositiveButton(this.getResources().getString(
				R.string.remove_button_text), listener);
		dialBuilder.setNegativeButton(this.getResources().getString(
				R.string.cancel_button_text), new MyFavesCancelClickListener(this));
		confirmDialog = dialBuilder.show();
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.setCancelable(true);
	}



}
