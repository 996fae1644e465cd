/*
 * Runs the browser part of the OAuth sign-in. It reads a request token and a Twitter object from
 * the launching intent, loads the authorization URL in a WebView and checks each page the WebView
 * starts. A callback URL holding oauth_verifier starts a background task that trades the verifier
 * for an access token and stores the token pair through AppHelper, while a URL containing ?denied
 * shows the error dialog. On success the Twitter object goes on to TweetSender and this screen
 * finishes with RESULT_CANCELED. Failures become dialog ids, and ids above 100 get a looked-up
 * message.
 */
package com.ixsano.geogadtours.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsano.geogadtours.BackgroundTask;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.NetworkCheckThread;
import com.ixsano.geogadtours.TaskStatus;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class GetAccessToken extends Activity
{
	@SuppressWarnings("unused")
	static final String TAG = "GetAccessToken";
	private static final int DIALOG_ERROR = 1;
	protected RequestToken requestToken = null;
	protected WebView webView  = null;
	protected Twitter twitter = null;
	/**
	 * Kept so onDestroy can cancel the token exchange if it is still running.
	 */
	BackgroundTask mAccessTokenUserTask;
	private NetworkCheckThread workerThread = null;
	
	@Override
    public void onConfigurationChanged(Configuration config)
    {
      super.onConfigurationChanged(config);
    }

	class NewWebViewClient extends WebViewClient
    {

		@Override
        public void onPageStarted(WebView webView, String location, Bitmap favicon)
        {
    		// Checked when a page starts loading rather than when it finishes, so the verifier is
    		// caught as soon as the WebView is redirected to the callback URL.
    		if (location.contains("oauth_verifier"))
        	{
    			mAccessTokenUserTask = new ObtainAccessTokenUserTask().execute(Uri.parse(location).getQueryParameter("oauth_verifier"));  // performs an asynchronous call
        	}
    		else
    		{
    			if (location.contains("?denied"))
                {
    				showDialog(DIALOG_ERROR);
                }
    		}
    		
        }
	}
	
	class ObtainAccessTokenUserTask extends BackgroundTask<String, Void, Integer>
	{
		
		@Override
		public Integer doInBackground(String... verifier)
		{
			// -1 means success; onPostExecute uses any other value as a dialog id.
			int failReasonCode = -1;
			AccessToken accessToken = null;
				try {
					// twitter4j pairs the verifier with the request token this Twitter instance
					// got earlier, so the object must come from the same sign-in.
					accessToken = twitter.getOAuthAccessToken(verifier[0]);
	    			AppHelper myGlobal= new AppHelper();
	    			myGlobal.saveTwitterCredentials(GetAccessToken.this, accessToken.getToken(), accessToken.getTokenSecret());
    			} catch (TwitterException e) {
    				String s = e.getMessage();
    				String t = null;
    				// The reason code comes from the first three characters of the message, e.g.
    				// "401:..." gives "401", which parses to 401.
    				if(s!=null && s.length()> 3)
    				{
    					t = s.substring(0,3);
    				}
    			
    				if (t != null)
    				{
    					// If those three characters are not a number, the code falls back to 1, e.g.
    					// "Req" gives 1.
    					failReasonCode = DIALOG_ERROR;
    					try {
    						failReasonCode = Integer.parseInt(t);
    					} catch (NumberFormatException e2) {
    					}
    				}
    				return failReasonCode;

    			}
				catch (Exception e2)
    			{
					// Any other failure, such as an exception while saving the credentials,
					// becomes the generic error dialog.
					failReasonCode = DIALOG_ERROR;
    				return failReasonCode;
    			}
				
				return failReasonCode;
		}

		@Override
		public void onPostExecute(Integer result)
		{
			
			// Only a negative result counts as success; e.g. a 401 from the exchange shows dialog
			// 401 instead.
			if (result <0 )
				{
				Intent intent = new Intent(GetAccessToken.this,
    					TweetSender.class);
    			// Incoming extras are passed on so TweetSender also gets whatever the launching
    			// screen supplied.
    			Bundle extras = getIntent().getExtras();

    			//start a new bundle if there are no incoming extras
    			if (extras == null) {
    				extras = new Bundle();
    			}

    			// Stored under the lower-case key "twitter", the same key TwitterCheck.sendPost
    			// uses, not the "Twitter" key that onCreate reads.
    			extras.putSerializable("twitter", twitter);

    			intent.putExtras(extras);
    			GetAccessToken.this.startActivity(intent);
    			// RESULT_CANCELED makes TwitterCheck's onActivityResult finish that screen as
    			// well, leaving TweetSender on top.
    			setResult(RESULT_CANCELED);
    			GetAccessToken.this.finish();
				}
			else showDialog(result);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        try
        {
        	// A missing bundle, extra or token throws here and lands in the catch, which shows the
        	// error dialog instead of a page.
        	requestToken = (RequestToken) (getIntent().getExtras()
                .getSerializable("RequestToken"));
        	twitter = (Twitter) (getIntent().getExtras()
                .getSerializable("Twitter"));
        	String resourceStr = requestToken.getAuthorizationURL();
        	webView = new WebView(this);
        	webView.setWebViewClient(new NewWebViewClient());
        	CookieManager cookieManager = CookieManager.getInstance();
        	// Session cookies are removed, then the listed cookies for the authorize path are
        	// overwritten with empty values before the page loads.
        	cookieManager.removeSessionCookie();
        	String cookieString = "_twitter_sess=;original_referer=;_twitter_sess=;auth_token_session=;guest_id=;k=;remember_checked=;secure_session=;twll=;";
        	cookieManager.setCookie("api.twitter.com/oauth/authorize", cookieString);
        	// getInstance throws unless an instance was created first (newer WebViews do not create one)
        	CookieSyncManager.createInstance(this);
        	CookieSyncManager.getInstance().sync();
        	setContentView(webView);
        	// Loaded last, after the client is attached, so onPageStarted sees every redirect.
        	webView.loadUrl(resourceStr);
        }
        catch(Exception ex2)
        {
        	showDialog(DIALOG_ERROR);
        }
        
	}
	
	@Override
    protected Dialog onCreateDialog(int id)
	{
                // Every dialog id gets the same generic title and button; onPrepareDialog swaps in
                // a specific title for ids above 100.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.twitter_signin_error);
                builder.setPositiveButton(getString(R.string.location_dialog_positive), new DialogInterface.OnClickListener() {
       		      public void onClick(DialogInterface dialog, int id) {
       		    	dialog.cancel();
       		    	// Finishing here returns the default RESULT_CANCELED, so TwitterCheck closes
       		    	// too.
       		    	GetAccessToken.this.finish();
       		           }
        		});
                
                
                return builder.create();
    }
	
	@Override
    public void onDestroy()
    {
		 super.onDestroy();
	     if( workerThread!=null && workerThread.isAlive() ) {
	    	 workerThread.interrupt();
	     }
	     // Stops a token exchange that is still running when the screen is destroyed.
	     if ((mAccessTokenUserTask != null) && (mAccessTokenUserTask.getStatus() == TaskStatus.RUNNING))
	     {
	    	 mAccessTokenUserTask.cancel(true);
	     }

    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
        // dialog ids above 100 carry an error message looked up from the settings
        if (id>100)
        {
        	AppHelper myGlobal= new AppHelper(); 
            // E.g. id 401 looks up its own text; a null result keeps the generic title.
            String msg = myGlobal.getTweetErrorMessage(id,getApplicationContext());
	        if (msg!=null)
	        {
	        		        	
	        	dialog.setTitle(msg);  
	        }
        }
        dialog.setCanceledOnTouchOutside (true);
        dialog.setCancelable(true);
    }
	
	
}
