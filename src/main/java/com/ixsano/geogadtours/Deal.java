package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one deal: its details from the deals service, a call button, a web link, the coupon, the
 * deal's own action, adding it to the favourite deals, and the way back to the map. A dealId
 * greater than 0 is needed to open at all.
 */
public class Deal extends Activity {
	final AppHelper helper = new AppHelper();
	int dealId = -1;
	int bizPageId = -1;
	int bannerId = -1;
	int campId = -1;
	/** JSON of one map item for Mapper; when no caller gives one, the deal's own JSON with Lat/Lng. */
	String mapExtras = null;
	/** Raw reply of the deals service: {Results:[deal]}. */
	String dealsInfo = null;
	JSONObject dealJson = null;
	String dealName = null;
	String dealCategory = null;
	String dealLabel = null;
	/** Where the deal was opened from: the tracking code of the launch. */
	String dealSource = null;
	/** The deal's Go2URL, opened by the deal action. */
	String dealData = null;
	String dealUrl = null;
	String phoneNumber = null;
	String userToken = null;
	BackgroundTask favoriteTask = null;
	private BackgroundTask infoTask = null;
	private NetworkCheckThread networkThread = null;
	final Handler handler = new Handler();
	final Runnable updateTask = new DealUpdateRunnable(this);
	Menu menu = null;
	ViewAnimator switcher = null;
	Button favButton = null;

	/**
	 * Opens a deal. From a context that is not an activity (the AR renderer's application
	 * context) the deal starts in a new task.
	 */
	public static void launch(Context context, int dealId, int bizPageId, int bannerId, int campId, String cb, String mapExtras) {
		Intent i = new Intent(context, Deal.class);
		i.putExtra("com.ixsano.deal.dealid", dealId);
		i.putExtra("com.ixsano.deal.bizpageid", bizPageId);
		i.putExtra("com.ixsano.deal.bannerid", bannerId);
		i.putExtra("com.ixsano.deal.campid", campId);
		i.putExtra("com.ixsano.deal.cb", cb);
		i.putExtra("com.ixsano.deal.mapextras", mapExtras);
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	// Append this deal's ids to a web service parameter list
	ArrayList addDealParams(ArrayList params) {
		if (params != null) {
			params.add("dealid");
			params.add(String.valueOf(dealId));
			if (bizPageId > 0) {
				params.add("bpid");
				params.add(String.valueOf(bizPageId));
			}
			if (bannerId > 0) {
				params.add("bannerid");
				params.add(String.valueOf(bannerId));
			}
			if (campId > -1) {
				params.add("campid");
				params.add(String.valueOf(campId));
			}
			if (dealSource != null) {
				params.add("cb");
				params.add(dealSource);
			}
		}
		return params;
	}

	/** Restore state from the saved bundle or the launching intent */
	private boolean restoreState(Bundle savedInstanceState) {
		Bundle b = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		if (b != null) {
			dealId = b.getInt("com.ixsano.deal.dealid", -1);
			bizPageId = b.getInt("com.ixsano.deal.bizpageid", -1);
			bannerId = b.getInt("com.ixsano.deal.bannerid", -1);
			campId = b.getInt("com.ixsano.deal.campid", -1);
			dealSource = b.getString("com.ixsano.deal.cb");
			mapExtras = b.getString("com.ixsano.deal.mapextras");
			dealsInfo = b.getString("com.ixsano.deal.dealsinfo");
		}
		return dealId > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!restoreState(savedInstanceState)) {
			helper.goToActivity(this, "com.ixsano.geogadtours.Error");
			return;
		}
		setContentView(R.layout.deal);
		Button closeButton = (Button) findViewById(R.id.header_left_button);
		closeButton.setOnClickListener(new CloseClickListener(this));
		((TextView) findViewById(R.id.header_label)).setText(R.string.deal_label);
		switcher = (ViewAnimator) findViewById(R.id.switcher_menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (networkThread != null) {
			networkThread.interrupt();
		}
		networkThread = new NetworkCheckThread(this, true, "Deal");
		networkThread.start();
		// A login made through the prompt counts from here on
		userToken = helper.getSessionId(this);
		new DealPostThread(this).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (networkThread != null && networkThread.isAlive()) {
			networkThread.interrupt();
		}
		handler.removeCallbacks(updateTask);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("com.ixsano.deal.dealid", dealId);
		outState.putInt("com.ixsano.deal.bizpageid", bizPageId);
		outState.putInt("com.ixsano.deal.bannerid", bannerId);
		outState.putInt("com.ixsano.deal.campid", campId);
		outState.putString("com.ixsano.deal.cb", dealSource);
		outState.putString("com.ixsano.deal.mapextras", mapExtras);
		outState.putString("com.ixsano.deal.dealsinfo", dealsInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		helper.updateLoginMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		helper.handleMenuItem(this, menu, item);
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Shows the deal when its data is here, else asks the deals service once.
	 */
	void refreshDeal() {
		if (dealsInfo != null) {
			showDealsInfo();
		} else if (infoTask == null) {
			infoTask = new DealsInfoTask(this).execute();
		}
	}

	/**
	 * Fills the screen from dealsInfo. No reply is a network error; a reply without the deal
	 * opens the no-content screen.
	 */
	void showDealsInfo() {
		if (dealsInfo == null) {
			showProblem();
			return;
		}
		try {
			JSONArray results = new JSONObject(dealsInfo).optJSONArray("Results");
			dealJson = (results != null && results.length() > 0) ? results.getJSONObject(0) : null;
		} catch (JSONException e) {
			logProblem("Problem parsing JSON data in Deal. JSONException is " + e.getMessage());
			showProblem();
			return;
		}
		if (dealJson == null || dealJson.optInt("DealID", -1) < 1) {
			helper.goToActivity(this, "com.ixsano.geogadtours.NoContentError");
			return;
		}
		dealName = dealJson.optString("Title", null);
		dealCategory = dealJson.optString("Category", null);
		dealLabel = dealJson.optString("Label", null);
		dealData = dealJson.optString("Go2URL", null);
		dealUrl = dealJson.optString("URL", null);
		phoneNumber = dealJson.optString("Phone", null);
		if (mapExtras == null && dealJson.has("Lat") && dealJson.has("Lng")) {
			mapExtras = dealJson.toString();
		}

		showText(R.id.title, dealName);
		showText(R.id.description, dealJson.optString("Description", null));
		String expire = dealJson.optString("Expire", null);
		showText(R.id.date, expire == null ? null : "Expires: " + expire);

		if (phoneNumber != null && helper.hasTelephonyFeature(getApplicationContext())) {
			showText(R.id.phone, phoneNumber);
			showButton(R.id.phone_button, new CallClickListener(this));
		}
		if (dealUrl != null) {
			showText(R.id.url, dealUrl);
			showButton(R.id.url_button, new OpenUrlClickListener(this));
		}
		if (dealJson.optString("Barcode", null) != null) {
			showButton(R.id.coupon_button, new CouponClickListener(this));
		}
		if (dealData != null) {
			showButton(R.id.action_button, new DealActionClickListener(this));
		}
		if (mapExtras != null) {
			showButton(R.id.map_button, new BackClickListener(this));
		}
		favButton = (Button) findViewById(R.id.fav_button);
		favButton.setOnClickListener(new SendMessageClickListener(this));
		if (switcher.getDisplayedChild() < 1) {
			switcher.showNext();
		}
	}

	private void showText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	private void showButton(int id, View.OnClickListener listener) {
		View button = findViewById(id);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	void showProblem() {
		helper.goToActivity(this, "com.ixsano.geogadtours.NetworkError");
	}

	void logProblem(String message) {
		helper.reportError(this, message);
	}

	/** Further taps on the button only tell that the deal is already a favourite. */
	void showFavoriteSaved() {
		helper.showToast(this, R.string.faves_received_message);
		favButton.setOnClickListener(new FavoriteClickListener(this));
	}

	void showFavoriteFailed() {
		helper.showLongToast(this, R.string.problem_favoriting_message);
	}

	void showLoginPrompt(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("Log in", new LoginDialogOkListener(this));
		builder.setNegativeButton("Cancel", new DialogCancelListener(this));
		builder.show();
	}
}
