package com.ixsano.geogadtours.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixsano.geogadtours.BackgroundTask;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Posts the shared text (EXTRA_TEXT of the forwarded share extras) with the authorised Twitter
 * instance in the "twitter" extra, then closes. An error shows the message for its status code.
 */
public class TweetSender extends Activity
{
	Twitter twitter = null;

	/**
	 * Returns -1 on success, otherwise the error's status code (1 when there is none), which
	 * onPostExecute shows as a dialog id.
	 */
	private class SendTweetTask extends BackgroundTask<String, Void, Integer>
	{
		@Override
		public Integer doInBackground(String... text)
		{
			try {
				twitter.updateStatus(text[0]);
			} catch (TwitterException ex) {
				return ex.getStatusCode() > 0 ? ex.getStatusCode() : 1;
			} catch (Exception e) {
				return 1;
			}
			return -1;
		}

		@Override
		public void onPostExecute(Integer fail)
		{
			if (fail > -1)
			{
				showDialog(fail);
			}
			else
			{
				Toast.makeText(TweetSender.this, R.string.tweet_sent, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		twitter = (Twitter) getIntent().getSerializableExtra("twitter");
		String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (twitter == null || TextUtils.isEmpty(text))
		{
			showDialog(1);
		}
		else
		{
			new SendTweetTask().execute(text);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tweet_error);
		builder.setPositiveButton(getString(R.string.location_dialog_positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				TweetSender.this.finish();
			}
		});
		return builder.create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// dialog ids above 100 are status codes with a message of their own
		if (id > 100)
		{
			String msg = new AppHelper().getTweetErrorMessage(id, getApplicationContext());
			if (msg != null)
			{
				dialog.setTitle(msg);
			}
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}
}
