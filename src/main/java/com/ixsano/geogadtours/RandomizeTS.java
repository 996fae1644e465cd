package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the first page of nearby tour stops and opens the page of one of them, picked at
 * random.
 */
public class RandomizeTS extends Activity {

	// Builds and posts the nearby request
	final AppHelper tourService = new AppHelper();
	// Server answer, set by LoadTourStopsThread
	String response = null;
	final Handler handler = new Handler();
	final Runnable refreshRunnable = new RefreshRunnable2(this);
	final Runnable resetRunnable = new ResetRunnable(this);
	private LoadTourStopsThread loaderThread = null;
	private TextView message = null;

	static void launch(Activity activity) {
		Intent intent = new Intent(activity, RandomizeTS.class);
		activity.startActivity(intent);
	}

	/**
	 * Starts a new fetch, showing the wait message.
	 */
	final void reset() {
		response = null;
		message.setText(R.string.random_wait_text);
		if (loaderThread != null && loaderThread.isAlive())
			loaderThread.interrupt();
		loaderThread = new LoadTourStopsThread(this);
		loaderThread.start();
	}

	/**
	 * Opens a random stop of the answer and closes; without one, shows the problem.
	 */
	final void refresh() {
		int tourStopId = -1;
		if (response != null) {
			try {
				JSONArray results = new JSONObject(response).getJSONObject("NearbyTourStops").getJSONArray("Results");
				if (results.length() > 0)
					tourStopId = results.getJSONObject(new Random().nextInt(results.length())).optInt("TourStopID", -1);
			} catch (JSONException e) {
				tourService.reportError(this, "Problem in Android.RandomizeTS: JSONException is " + e.getMessage());
			}
		}
		if (tourStopId > 0) {
			TourStop.launch(this, tourStopId, -1, -1, null, false, false, getString(R.string.explore_header_label), null);
			finish();
		} else if (response == null) {
			message.setText(R.string.networkerror);
		} else {
			message.setText(R.string.no_matching_tour_stops_label);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.randomize);
		TextView headerLabel = (TextView) findViewById(R.id.header_label);
		headerLabel.setText(R.string.explore_random_text);
		message = (TextView) findViewById(R.id.message);
		// After a configuration change the answer already fetched is shown again.
		response = (String) getLastNonConfigurationInstance();
		if (response != null)
			new PostTaskThread(this).start();
		else
			handler.post(resetRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(refreshRunnable);
		handler.removeCallbacks(resetRunnable);
		if (loaderThread != null && loaderThread.isAlive())
			loaderThread.interrupt();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return response;
	}
}
