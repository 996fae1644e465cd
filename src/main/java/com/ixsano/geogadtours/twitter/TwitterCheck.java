/*
 * Runs the Twitter sign-in and post screen. On each start it runs a network check on a worker
 * thread, builds the buttons, reads the stored token and secret through AppHelper, and starts a
 * background request-token task if either one is missing. When that task ends without a failure
 * code, missing credentials send the user to GetAccessToken with the request token and Twitter
 * object. Stored credentials are instead set on the Twitter object and TweetSender opens. The
 * login button either starts the task or erases the stored credentials, and a canceled result from
 * a launched screen closes this one.
 */
package com.ixsano.geogadtours.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixsano.geogadtours.BackgroundTask;
import com.ixsano.geogadtours.IxsanoConstants;
import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.NetworkCheckThread;
import com.ixsano.geogadtours.TaskStatus;

import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterCheck extends Activity
{
	private NetworkCheckThread workerThread = null;
	private Button mLoginButton;
	private Button mPostButton;
	private Button mDoneButton;
	/**
	 * Created in onCreate; reads and clears the stored credentials.
	 */
	AppHelper myGlobal = null;
	/**
	 * The post path needs both token fields; a null in either sends the user through sign-in
	 * again.
	 */
	String tokenForAccess = null;
	String secretForAccess = null;
	RequestToken requestToken = null;
	Twitter twitter = null;
	/**
	 * Every launcher checks this task's status first, so only one request-token fetch runs at a
	 * time.
	 */
	BackgroundTask mTwitterTokenUserTask;
	private static final String TAG = "TwitterCheck";
	private static final int DIALOG_ERROR = 1;

	private class ObtainTwitterTokenUserTask extends BackgroundTask<Void, Void, Integer>
	{
		@Override
		public Integer doInBackground(Void... args)
		{
			// -1 means success; onPostExecute shows any larger value as a dialog id.
			int failReasonCode = -1;
			// Reset first so a failed request never leaves an older token for onPostExecute.
			requestToken = null;
		    TwitterFactory factory = new TwitterFactory();
		    // A new Twitter instance is built on every run and replaces the one from an earlier
		    // run.
		    twitter = factory.getInstance();
		    IxsanoConstants gc = new IxsanoConstants();
		    twitter.setOAuthConsumer(gc.string1FromJNI("CONSUMER_KY"), gc.string1FromJNI("CONSUMER_SCRT"));
		    try {
			    requestToken = twitter.getOAuthRequestToken();
		    }catch(TwitterException ex)
		    {
		    	String s = ex.getMessage();
		    	// Stays at the generic dialog when the message gives no numeric prefix, e.g. a
		    	// null message or one of three characters keeps 1.
		    	failReasonCode = DIALOG_ERROR;
				String t = null;
				if(s!=null && s.length()> 3)
				{
					t = s.substring(0,3);
				}
			
				if (t != null)
				{
					try {
						// Uses the same three-character parse as GetAccessToken, e.g. "401:..."
						// gives 401.
						failReasonCode = Integer.parseInt(t);
					} catch (NumberFormatException e2) {
					}
				}
		    	return failReasonCode;
		    }
		    catch (Exception e) {
		    	// Other exceptions also reach the return below as dialog 1.
		    	failReasonCode = DIALOG_ERROR;
			}
		    return failReasonCode;
		}

		@Override
		public void onPostExecute(Integer fail)
		{
			// E.g. 401 shows dialog 401, whose title onPrepareDialog looks up; -1 goes on to the
			// sign-in or post path.
			if (fail > -1)
			{
				showDialog(fail);
			}
			else
			{
				// Refreshes the buttons from the fields loaded in onStart before another screen
				// opens.
				setLoginButtonImage();
				if (twitter != null)
				{
					// Without a full token pair the user signs in through GetAccessToken; with one
					// the stored pair is reused and posting starts directly.
					if(tokenForAccess == null || secretForAccess == null)
					{
						if (requestToken != null)
						{
							login(twitter,requestToken);
						}
						
					}
					else  
					{
						sendPost(twitter);
					}
					
				}
			}
		}
	}
	
	private void getTwitterTokenInfo()
	{
		// A null map leaves both fields as they were; a map without a key clears only that field.
		HashMap<String,String> twitterKeyValues = myGlobal.getTwitterCredentials(TwitterCheck.this);
		if (twitterKeyValues != null)
		{
			if(twitterKeyValues.containsKey("Token"))
			{
				tokenForAccess = twitterKeyValues.get("Token");
			}else{tokenForAccess=null;
			}
			if(twitterKeyValues.containsKey("Secret"))
			{
				secretForAccess = twitterKeyValues.get("Secret");
			}else{secretForAccess=null;}
		}
	}
	final void login(Twitter twitter, RequestToken requestToken) {
        
    	
    	Intent intent = new Intent(TwitterCheck.this ,
    			GetAccessToken.class);
    	// GetAccessToken reads these two capitalised keys in onCreate.
    	intent.putExtra("RequestToken" , requestToken);
    	intent.putExtra("Twitter", twitter);
    	//try to carry incoming intent extras to forwarded intent
    	Bundle extras = getIntent().getExtras();

    	//if you get extras is not null, put them in the forwarding intent
    	if (extras != null) {
    		// putExtras adds the incoming extras after the two above, so an incoming key with the
    		// same name replaces them.
    		intent.putExtras(extras);
    	}

    	// Only RESULT_CANCELED matters here; onActivityResult turns it into finishing this screen.
    	startActivityForResult(intent, 1);
    	}
    
    final void sendPost(Twitter twitter) {

    	
    	// Relies on both fields being set; onPostExecute calls this only in that case.
    	twitter.setOAuthAccessToken(new AccessToken(tokenForAccess, secretForAccess));

        	Intent intent2 = new Intent (TwitterCheck.this,TweetSender.class);
        	intent2.putExtra("twitter", twitter);
        	Bundle extras = getIntent().getExtras();
        	if (extras != null)
        	{
        		intent2.putExtras(extras);
        	}
        	
        	startActivityForResult(intent2, 1);
    }
    /**
     * Called from onResume, onPostExecute and unpersistAccessToken, so setupScreen must have run
     * first for the buttons to exist. An empty token counts the same as null.
     */
    final void setLoginButtonImage()
{
    if (TextUtils.isEmpty(tokenForAccess)) {
        mLoginButton.setText(R.string.menu_item_login_label);
        mPostButton.setVisibility(View.INVISIBLE);
    } else {
        mLoginButton.setText(R.string.menu_item_logout_label);
        mPostButton.setVisibility(View.VISIBLE);
    }
}
	
	private void setupScreen()
	{
		 // Rebuilt on every onStart, which reassigns the buttons and their listeners.
		 setContentView(R.layout.twitter_login);
		
		   mLoginButton = (Button) findViewById(R.id.login);
		   mPostButton = (Button) findViewById(R.id.postButton);

		   mDoneButton = (Button) findViewById(R.id.donePostButton);

		   Button headerLeftButton = (Button) findViewById(R.id.header_left_button);
		   headerLeftButton.setVisibility(View.GONE);
		   Button headerRightButton = (Button) findViewById(R.id.header_right_button);
		   headerRightButton.setVisibility(View.GONE);
		    
		   TextView headerLabel = (TextView) findViewById(R.id.header_label);
		   headerLabel.setVisibility(View.VISIBLE);
		   headerLabel.setText(getString(R.string.twitter_label));
		   
		    mLoginButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View arg0) {
		            // When signed out, fetch a request token unless a fetch is already running;
		            // when signed in, the same button logs out.
		            if (TextUtils.isEmpty(tokenForAccess)) {

		            	if( (mTwitterTokenUserTask == null)  || !(mTwitterTokenUserTask.getStatus() == TaskStatus.RUNNING) )
						{
		            		mTwitterTokenUserTask = new ObtainTwitterTokenUserTask().execute();  // performs an asynchronous call
						}
		            } else {
		                unpersistAccessToken();
		            }
		        }
		    });

		    mPostButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View arg0) {
		        	
		        	// Posting reruns the token task; with stored credentials its onPostExecute
		        	// goes straight to sendPost.
		        	if( (mTwitterTokenUserTask == null)  || !(mTwitterTokenUserTask.getStatus() == TaskStatus.RUNNING) )
					{
			        	mTwitterTokenUserTask = new ObtainTwitterTokenUserTask().execute();  // performs an asynchronous call
					}
		        }
		    });
		    // Uses whatever token the field holds at this point; onStart reads the stored token
		    // only afterwards, and onResume's setLoginButtonImage then sets the final state.
		    mPostButton.setVisibility(TextUtils.isEmpty(tokenForAccess)? View.INVISIBLE: View.VISIBLE);
		    
		    mDoneButton.setOnClickListener(new View.OnClickListener() {
		    	        public void onClick(View arg0) {
		    	        	TwitterCheck.this.finish();
		    	        }
		    	      });
		        mDoneButton.setVisibility(View.VISIBLE);

	}
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // GetAccessToken finishes with RESULT_CANCELED after a sign-in, and a screen closed
	        // without setting a result gives the same code, so either case closes this screen.
	        if (resultCode == RESULT_CANCELED)
	        {
	        	finish();
	        }

	    }
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
         
        // Only the helper is made here; screen setup and token loading are in onStart so they
        // repeat each time the screen becomes visible.
        myGlobal = new AppHelper();
    }
	
	@Override
    protected Dialog onCreateDialog(int id)
	{
                // Every dialog id gets this same generic title; onPrepareDialog changes it for ids
                // above 100.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.twitter_signin_error);
                builder.setPositiveButton(getString(R.string.location_dialog_positive), new DialogInterface.OnClickListener() {
       		      public void onClick(DialogInterface dialog, int id) {
       		    	dialog.cancel();
       		    	TwitterCheck.this.finish();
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
	     // Stops a token fetch that is still running when the screen is destroyed.
	     if ((mTwitterTokenUserTask != null) && (mTwitterTokenUserTask.getStatus() == TaskStatus.RUNNING))
	     {
	    	 mTwitterTokenUserTask.cancel(true);
	     }

    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
        // dialog ids above 100 carry an error message looked up from the settings
        if (id>100)
        {
        	AppHelper myGlobal= new AppHelper(); 
            String msg = myGlobal.getTweetErrorMessage(id,getApplicationContext());
	        if (msg!=null)
	        {
	        		        	
	        	dialog.setTitle(msg);  
	        }
        }
        dialog.setCanceledOnTouchOutside (true);
        dialog.setCancelable(true);
    }
	
	public void onResume()
	{
	super.onResume();
	// Runs after onStart, so the buttons exist and show the credentials loaded there.
	setLoginButtonImage();
	}

	@Override
	public void onStart()
	{
		super.onStart();// always call the superclass method first
 
		// An older network-check thread is interrupted before a new one replaces it.
		if( workerThread!=null )
	    {
			workerThread.interrupt();
	    }
	    workerThread = new NetworkCheckThread(this, true, TAG);
	    workerThread.start();
		
		// The screen must be built before the token fields are read and the task started, because
		// its onPostExecute updates these buttons.
		setupScreen();
		getTwitterTokenInfo();
	
		// Only a missing token or secret starts the fetch on its own; e.g. a first visit with
		// nothing stored goes straight into sign-in.
		if((tokenForAccess == null || secretForAccess == null))
		{
			if (!(mTwitterTokenUserTask == null)  && (mTwitterTokenUserTask.getStatus() == TaskStatus.RUNNING) )
			{
				// A fetch that is already running will handle the result itself.
				return;
			}else
			{
	    		mTwitterTokenUserTask = new ObtainTwitterTokenUserTask().execute();  // performs an asynchronous call
		        	        
			}
		}
	
	}
	
	public void unpersistAccessToken()
{
	tokenForAccess = null;
	secretForAccess = null;
	// Stored credentials are cleared as well, so the next onStart begins sign-in again.
	myGlobal.clearTwitterCredentials(TwitterCheck.this);
    setLoginButtonImage();
}
}
