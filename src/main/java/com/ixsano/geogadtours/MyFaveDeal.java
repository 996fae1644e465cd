/*
 * Shows one page of favorite deals when a nickname is stored, with checkboxes for removal and
 * previous and next links. Without a nickname it hands over to LoginCall with "MyFaveDeal" as the
 * next activity and finishes. onStart chooses the data source: a new MyFaveDealLoadTask when there
 * is neither raw JSON nor retained FaveListState, or when the retained page differs; otherwise the
 * held data is shown again through DealRetryThread. showDeals builds the TourDetails list from the
 * JSON or from retained state and wires the list and paging, while confirmRemove, the remove
 * dialog and onRemoveDone handle removal. State survives configuration changes through
 * FaveListState and recreation through the saved Bundle.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

public class MyFaveDeal extends Activity {

	/**
	 * Bundle keys for the page number, raw JSON and checked flags; EXTRA_PAGENUM is the Intent
	 * extra set by launchPage.
	 */
	private static final String STATE_PAGENUM = "com.ixsano.myfavedeal.state_pageNum";
	private static final String STATE_JSONDATA = "com.ixsano.myfavedeal.state_infoIxsano";
	private static final String STATE_CHECKED = "com.ixsano.myfavedeal.state_checked";
	private static final String EXTRA_PAGENUM = "com.ixsano.myfavedeal.pageNum";
	
	private BackgroundTask loadTask;
	BackgroundTask removeTask;
	/**
	 * jsonData is the raw response text, retainedState the parsed list kept across a configuration
	 * change, and checkedState the checkbox flags restored from a Bundle.
	 */
	private String jsonData = null;
	private FaveListState retainedState = null;
	private boolean[] checkedState = null;
	private String backText = null, dealLabel = null;
	/**
	 * Pages count from 1: launch opens page 1, and onRemoveDone steps back only while pageNum is
	 * above 1.
	 */
	int pageNum = 1;
	/**
	 * Both come from the response or from retained state and drive the paging links in showDeals.
	 */
	private int totalCount = 0, offset = 0;
	AppHelper helper = new AppHelper();
	private NetworkCheckThread loadThread = null;
	final Handler handler = new Handler();
	Thread backgroundThread = null;
	String selectedIds = null;
	// Run time objects
	String savedNickname = null;
	String savedLengthUnit = null;
	Menu optionsMenu = null;
	List deals = null;
	DealAdapter dealAdapter = null;
	Button backButton = null;
	TextView messageView = null;
	TextView headerLabel = null;
	TextView backLink = null, menuSeparator = null, nextLink = null;
	Button removeButton = null;
	Button removeExpiredButton = null;
	ViewAnimator switcher = null;
	AlertDialog dialog = null;
	/**
	 * While either flag is set, onRetainNonConfigurationInstance returns null so a list being
	 * reloaded is not retained; showDeals clears both.
	 */
	private boolean reloading = false;
	boolean restarting = false;
	/**
	 * Removed from the handler in onDestroy.
	 */
	final Runnable dismissRunnable = new DealRefreshRunnable(this);

	/**
	 * Appends the current page number to the request parameters.
	 */
	ArrayList addPagingParams(ArrayList params) {
		// Adds the key "cp" and then the page as text, as two flat entries; for page 3 the list
		// gains "cp" and "3". A null list is returned as null without creating one.
		if (params == null) return null;
		params.add("cp");
		params.add(pageNum + "");
		return params;
	}

	/**
	 * Sets up the layout, header and loading spinner.
	 */
	private void setupViews() {
		// Called again by onConfigurationChanged and by onStart after an account change; it shows
		// the spinner and the ixsano backdrop until showDeals switches to the world backdrop.
		setContentView(R.layout.account_major_list);
		// Reset the back drop.
		((LinearLayout)findViewById(R.id.window)).setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ixsano_background));
		backButton = (Button) findViewById(R.id.header_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(backText);
		backButton.setOnClickListener(new DealCloseClickListener(this));
		headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(R.string.mydealfaves_label);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.spinner);
		progressBar.setVisibility(View.VISIBLE);
		// Do menu items
		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
		switcher.setAnimateFirstView(true);
	}
	
	static void launch(Activity activ) {		
		launchPage(activ, 1);
	}
	
	static void launchPage(Activity activity, int pageNum) {
		Intent page = new Intent(activity, MyFaveDeal.class);
		page.putExtra(EXTRA_PAGENUM, pageNum);
		activity.startActivity(page);
	}
	
	/*
	 * restoreState Do class restore, if any
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			pageNum = savedInstanceState.getInt(STATE_PAGENUM);
			jsonData = savedInstanceState.getString(STATE_JSONDATA);
			checkedState = savedInstanceState.getBooleanArray(STATE_CHECKED);
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Without extras pageNum keeps its initial value of 1.
				pageNum = extras.containsKey(EXTRA_PAGENUM) ? extras.getInt(EXTRA_PAGENUM) : 1;
			}
		}
	}

	/**
	 * Stores the response, if any, and starts the thread that shows the list.
	 */
	void fetchDeals(String response) {
		// A null response, or one of one character or fewer, keeps the current jsonData and
		// retainedState; onStart relies on this by passing null to show retained data.
		// checkedState is always cleared, so flags can only come from retained state.
		if (response != null && response.length() > 1) {
			jsonData = response;
			retainedState = null;
		}
		checkedState = null;
		Thread retryThread = new DealRetryThread(MyFaveDeal.this);
		retryThread.start();
	}
	
	final void showNetworkError() {
		helper.goToActivity(this, "com.ixsano.geogadtours.NetworkError");
	}
	
	/**
	 * A missing DealID parses as -1, which the check below skips.
	 */
	void openDeal(final int selectedItem) {
		// selectedItem indexes the deals list directly.
		TourDetails dealItem = new TourDetails();
		dealItem = (TourDetails) deals.get(selectedItem);
		final int dealId = dealItem.dealId;
		final int bizId = dealItem.bizPageId;
		final int bannerId = dealItem.bannerId;
		final int campaignId = dealItem.campaignId;
		// A DealID of 0 is skipped as well.
		if (dealId > 0) Deal.launch(this, dealId, bizId, bannerId, campaignId, null, null);
	}
	
	void logError(final String errorMsg) {
		// Null messages are ignored.
		if (errorMsg != null) {
			helper.reportError(this, "Problem in Android.MyFaveDeal: Error is "+errorMsg);
		}
	}
	
	/**
	 * showDeals Read the JSON data, if any, and show the table.
	 */
	@SuppressWarnings("unchecked")
	final void showDeals() {
		// deals is cleared first so a missing or empty result leaves it null and shows the
		// no-deals message; JSON text shorter than 11 characters counts as none.
		deals = null;
		if (retainedState == null) {
			if (jsonData != null && jsonData.length() > 10) {
				try {
					JSONObject data = new JSONObject(jsonData);
					totalCount = data.getInt("TotalCount");
					offset = data.getInt("Offset");
					JSONArray results = data.getJSONArray("Results");
					int length = results.length();
					JSONObject tourItem;
					TourDetails dealItem;
					// An empty Results array also leaves deals null, so a parsed list always holds
					// at least one item.
					if (length > 0) {
						deals = new ArrayList();
						Double lat, lng;
						for (int i=0; i < length; i++) {
							dealItem = new TourDetails();
							tourItem = results.getJSONObject(i);
							// Missing ints become -1 and missing coordinates -999, outside any
							// real latitude. hasExpired defaults to true. rowIndex is the row's
							// position on this page.
							dealItem.campaignId = tourItem.optInt("CampaignID", -1);
							dealItem.bannerId = tourItem.optInt("BannerID", -1);
							dealItem.bizPageId = tourItem.optInt("BizPageID", -1);
							dealItem.dealId = tourItem.optInt("DealID", -1);
							dealItem.typeCode = tourItem.optInt("Status", -1);
							lat = Double.valueOf(tourItem.optDouble("Lat", -999));
							dealItem.latitude = lat.doubleValue();
							lng = Double.valueOf(tourItem.optDouble("Lng", -999));
							dealItem.longitude = lng.doubleValue();
							dealItem.title = tourItem.optString("Title", null);
							dealItem.descr = tourItem.optString("Descr", null);
							dealItem.expires = tourItem.optString("Expire", null);
							dealItem.hasExpired = tourItem.optBoolean("HasExpired", true);
							dealItem.rowIndex = i;
							deals.add(dealItem);
						}
					}
				} catch (JSONException e) {
					// A parse failure reports the message, opens the network error screen and
					// finishes this activity without drawing the list.
					helper.reportError(this, "Problem parsing JSON data in MyFaveDeal. JSONException is "+e.getMessage());
					showNetworkError();
					finish();
					return;
				}
			}
		} else { // Load from retained state
			// Retained data skips parsing and brings back the checkbox flags with the list.
			totalCount = retainedState.totalCount;
			offset = retainedState.offset;
			deals = retainedState.items;
			checkedState = retainedState.checked;
		}
		
		final LinearLayout messageBlock = (LinearLayout) findViewById(R.id.message_block);
		TextView messageView1 = (TextView) findViewById(R.id.message1);
		TextView messageView2 = (TextView) findViewById(R.id.message2);
		// With no deals the switcher is hidden and the spinner stopped, leaving only the message
		// block.
		if (deals == null) {
			messageView1.setText("No matching deals.");
			messageView2.setVisibility(View.VISIBLE);
			messageView2.setText("Try again.");
			switcher.setVisibility(View.GONE);
			if (switcher.getDisplayedChild() < 1)
				switcher.showNext();
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.spinner);
			progressBar.setVisibility(View.GONE);
			reloading = false;
		} else if (deals.size() > 0) {
			messageBlock.setVisibility(View.GONE);
			final ListView list = (ListView) findViewById(R.id.list);
			dealAdapter = new DealAdapter(this, new ArrayAdapter(this, android.R.layout.simple_list_item_1,
					deals));
			if (dealLabel != null) dealAdapter.setListTitle(dealLabel);
			list.setAdapter(dealAdapter);
			list.setOnItemClickListener(new DealItemClickListener(this));
			list.setVisibility(View.VISIBLE);
			
			// Restored flags are applied before the first draw.
			if (checkedState != null) {
				dealAdapter.setChecked(checkedState);
				dealAdapter.notifyDataSetChanged();
			} else if (dealAdapter.isEmpty()) {
				dealAdapter.notifyDataSetChanged();
			}
			
			LinearLayout removeExpiredLayout = (LinearLayout) findViewById(R.id.remove_expired_block);
			removeExpiredLayout.setVisibility(View.VISIBLE);
			
			removeExpiredButton = (Button) findViewById(R.id.remove_expired);
			removeExpiredButton.setOnClickListener(new MyFaveDealClearAllClickListener(this));

			removeButton = (Button) findViewById(R.id.remove);
			removeButton.setOnClickListener(new MyFaveDealRefreshClickListener(this));

			// Start paging menu
			int pageStart = offset;
			// offset above 0 means earlier pages exist; pages hold 20 items, so totalCount 45
			// gives ceil(2.25) = 3 pages and hasNext is true on pages 1 and 2 but not on 3. The
			// separator shows only when both links do.
			boolean hasPrev = pageStart > 0 ? true : false;
			int totalPages = (int) Math.ceil((double) totalCount / (double) 20);
			boolean hasNext = (totalCount > 0) && (pageNum < totalPages);
			nextLink = (TextView) findViewById(R.id.menu_next);
			backLink = (TextView) findViewById(R.id.menu_back);
			menuSeparator = (TextView) findViewById(R.id.menu_separator);

			if (hasPrev) {
				backLink.setVisibility(View.VISIBLE);
				backLink.setOnClickListener(new MyFaveDealPrevClickListener(this));
			} else {
				backLink.setVisibility(View.GONE);
			}
			
			if (hasPrev && hasNext) menuSeparator.setVisibility(View.VISIBLE);
			else menuSeparator.setVisibility(View.GONE);
			
			if (hasNext) {
				nextLink.setVisibility(View.VISIBLE);
				nextLink.setOnClickListener(new MyFaveDealNextClickListener(this));
			} else {
				nextLink.setVisibility(View.GONE);
			}
			// End of paging menu.
		}

		// reset the backdrop.
		((LinearLayout)findViewById(R.id.window)).setBackgroundDrawable(getResources().getDrawable(
				R.drawable.world_background));

		// Clearing the flags lets later configuration changes retain this list.
		restarting = false;
		reloading = false;
		if (switcher.getDisplayedChild() < 1) switcher.showNext();
		return;
	}
	
	final void showRemoveError() {
		helper.showLongToast(this, R.string.problem_remove_message);
	}
	
	final void onRemoveDone() {
		// atEnd stays true when every row was checked, meaning the whole page was removed, or when
		// there is no adapter.
		boolean atEnd = true;
		if (dealAdapter != null) {
	        boolean[] checked = dealAdapter.getChecked();
	        for (boolean oneChecked : checked) {
	        	if (! oneChecked) {
	        		atEnd = false;
	        		break;
	        	}
	        }
		}
		if (atEnd) {
			// An emptied page opens the previous page, for example page 3 becomes page 2, or page
			// 1 again, and finishes this instance.
			if (pageNum > 1) {
				launchPage(this, pageNum - 1);
				finish();
			} else {
				launch(this);
				finish();
			}
		} else {
			// Otherwise the page data is dropped, reloading keeps it from being retained
			// meanwhile, and onStart is rerun to choose how to load it again.
			reloading = true;
			jsonData = null;
			deals = null;
			retainedState = null;
			onStart();
		}
	}
	

	final void confirmRemove() {
		// Checked positions map to the same positions in deals; their DealIDs are joined with
		// commas, so IDs 12 and 40 give "12,40", and kept in selectedIds. With nothing checked
		// only a toast is shown.
		boolean[] checked = dealAdapter.getChecked(); 
        ArrayList dealsToRemove = new ArrayList();
        TourDetails dealItem = null;
        int total = checked.length;
        for (int i=0; i < total; i++) {
        	if (checked[i]) {
        		dealItem = (TourDetails) deals.get(i);
        		dealsToRemove.add(dealItem.dealId);
        	}
        }
        int totalChecked = dealsToRemove.size();
        if (totalChecked < 1) {
        	helper.showToast(this, R.string.no_selection_message);
        } else {
        	selectedIds = dealsToRemove.get(0)+"";
        	if (totalChecked > 1) {
            	for (int i=1; i < totalChecked; i++) {
            		selectedIds += ","+dealsToRemove.get(i)+"";
            	}
        	}
        	showRemoveDialog(totalChecked);
        }
	}
	

	/**
	 * Asks the user to confirm removing the selected favorite deals.
	 *
	 * @param numItems number of selected deals
	 */
	public void showRemoveDialog(final int numItems) {
		// The title states the count when more than one deal is selected; the dialog is kept so
		// onDestroy can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final DialogCancelListener2 cancelListener = new DialogCancelListener2(
				this);
		final MyFaveDealRemoveClickListener doneListener = new MyFaveDealRemoveClickListener(
				this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.warning);
		if (numItems > 1) {
			builder.setTitle("Remove these "+numItems+" favorite deals?");
		} else {
			builder.setTitle("Remove this favorite deal?");
		}
		builder.setPositiveButton("Remove", doneListener);
		builder.setNegativeButton("Cancel", cancelListener);
		this.dialog = builder.show();
		this.dialog.setCanceledOnTouchOutside(true);
		this.dialog.setCancelable(true);
	}

	/**
	 * The current list, paging values and checked flags are captured before setupViews replaces
	 * the views, and DealPostThread2 is started afterwards.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		retainedState = new FaveListState(this);
		retainedState.totalCount = totalCount;
		retainedState.offset = offset;
		retainedState.pageNum = pageNum;
		retainedState.items = deals;
		if (dealAdapter != null) retainedState.checked = dealAdapter.getChecked(); 
		setupViews();
		Thread thread = new DealPostThread2(MyFaveDeal.this);
		thread.start();
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels are read once here for setupViews and showDeals.
		backText = getResources().getString(R.string.back_text);
		dealLabel = getResources().getString(R.string.deal_label);
		// Nickname and length unit are recorded so onStart can tell whether either changed.
		savedNickname = helper.getNickname(this);
		savedLengthUnit = helper.getLengthUnit(this);
		// No nickname means no login: redirect and finish without building the views.
		if (savedNickname == null) {
			LoginCall.launchWithNext(this, "MyFaveDeal");
			finish();
		} else {
			restoreState(savedInstanceState);			
			setupViews();
		}
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Interrupts threads still alive, cancels tasks, removes the pending dismissRunnable,
	 * dismisses an open dialog and resets the adapter.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadThread != null && loadThread.isAlive()) {
			loadThread.interrupt();
		}
		if (backgroundThread != null && backgroundThread.isAlive()) {
			backgroundThread.interrupt();
		}
		if (loadTask != null && loadTask.getStatus() == TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		if (removeTask != null && removeTask.getStatus() != TaskStatus.RUNNING) {
			removeTask.cancel(true);
		}
		if (handler != null) handler.removeCallbacks(dismissRunnable); 
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		if (dealAdapter != null) dealAdapter.reset();
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		helper.handleMenuItem(this, optionsMenu, item);
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handed to a recreated instance, which reads it in onStart through
	 * getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Note: don't save it if doing a full load.
		if (reloading || restarting) return null;
		FaveListState retainer = new FaveListState(this);
		retainer.totalCount = totalCount;
		retainer.offset = offset;
		retainer.pageNum = pageNum;
		retainer.items = deals;
		if (dealAdapter != null) retainer.checked = dealAdapter.getChecked();
		return retainer;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The raw JSON is saved rather than the parsed list, so a restored instance parses it
		// again in showDeals.
		outState.putInt(STATE_PAGENUM, pageNum);
		outState.putString(STATE_JSONDATA, jsonData);
		if (dealAdapter != null) outState.putBooleanArray(STATE_CHECKED, dealAdapter.getChecked());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Decide what to do here. Did the user log out/log in?
		String nickname = helper.getNickname(this);
		// Checked on every start; a missing nickname redirects to LoginCall unless this activity
		// is already finishing, then finishes.
		if (nickname == null) {
			// onCreate may have made the redirect already.
			if (!isFinishing()) LoginCall.launchWithNext(this, "MyFaveDeal");
			finish();
		} else {
			// The network check restarts on each start, interrupting the previous thread.
			if (loadThread != null) loadThread.interrupt();
			loadThread = new NetworkCheckThread(this, true, "MyFaveDeal");
			loadThread.start();
			retainedState = (FaveListState) getLastNonConfigurationInstance();
			String lengthUnit = helper.getLengthUnit(this);
			// A changed nickname or length unit drops all cached data, sets restarting and
			// rebuilds the views, so the list is loaded fresh below.
			if (TextUtils.equals(nickname, savedNickname) && TextUtils.equals(lengthUnit, savedLengthUnit)) {
				savedNickname = nickname;
				savedLengthUnit = lengthUnit;
			} else {
				savedNickname = nickname;
				savedLengthUnit = lengthUnit;
				deals = null;
				jsonData = null;
				retainedState = null;
				restarting = true;
				setupViews();				
			}
			// With no data at all, child 0 is shown and a load starts.
			if (jsonData == null && retainedState == null) {
				switcher.setDisplayedChild(0);
				loadTask = new MyFaveDealLoadTask(this);
				loadTask.execute();
			} else if (retainedState != null) {
				// Retained state from another page is not reused; the current page is loaded
				// instead.
				if (retainedState.pageNum != pageNum) {
					switcher.setDisplayedChild(0);
					loadTask = new MyFaveDealLoadTask(this);
					loadTask.execute();
				} else {
					// Same page: show the retained list without a request.
					fetchDeals((String)null);
				}
			} else if (deals == null) {
				// JSON is held but no list has been built, so DealRetryThread is started to show
				// it.
				Thread retryThread = new DealRetryThread(MyFaveDeal.this);
				retryThread.start();
			}
		}
	}
}
