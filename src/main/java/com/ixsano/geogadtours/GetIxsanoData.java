/*
 * Works as a screen with no layout. onCreate reads the URLString extra, which may be null, and
 * runs an IxsanoDataTask with it. returnData passes the result back under the Data extra and
 * finishes, and logError reports non-null errors through AppHelper. onDestroy cancels a task that
 * is still running.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs IxsanoDataTask on the URLString extra and returns the result to the caller.
 */
public class GetIxsanoData extends Activity {
	Bundle extras;
	private BackgroundTask task;
	
	final void returnData(String XMLData) {
		Intent returnIntent = new Intent();
		if (XMLData != null)
			returnIntent.putExtra("Data", XMLData);
		// RESULT_OK is sent even when XMLData is null, so callers must check whether the Data
		// extra is present.
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	final void logError(String error) {
		if (error != null) {
			AppHelper appHelper = new AppHelper();
			String message = "Problem in Android.GetIxsanoData: Error is " + error;
			appHelper.reportError(getApplicationContext(), message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		String method = null;
    	if (extras != null) {
    		method = extras.containsKey("URLString") ? extras.getString("URLString") : null;
    	}
    	task = new IxsanoDataTask(this).execute(new String[]{method});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null && task.getStatus() == TaskStatus.RUNNING)
			task.cancel(true);
	}

}
