package com.ixsano.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;

import java.lang.reflect.Field;

/**
 * Helper class to build notification properties
 *
 */
public class NotificationHelper {
	
	/** The application context */
	private Context context;
	
	/** The URL to load if the user selects the notification */
	private String url;
	
	/** The title for the notification */
	private String title;
	
	/** The icon to use for the notification */
	private Bitmap icon;
	
	/**
	 * Default constructor
	 * @param context The application Context
	 * @param title The title for the notification
	 * @param url The URL to load if the user selects the notification
	 * @param icon The icon to use for the notification
	 */
	public NotificationHelper(final Context context, final String title,
			final String url, final Bitmap icon) {
		super();
		this.context = context;
		this.title = title;
		this.url = url;
		this.icon = icon;
	}
	
	/**
	 * Get the default notification sound
	 * @return The default notification sound
	 */
	private Uri getDefaultSoundUri() {
		//Check for user specified ringtone
		AppHelper settings = new AppHelper();
		// Fallback order is the user's chosen tone, then the system notification sound, then the
		// system ringtone; null comes back only when all three are missing.
		Uri ringtoneUri = settings.getNotificationRingtoneUri(context);
		
		//None set by the user
		if (ringtoneUri == null) {
			//oh well, notification sound then
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		
		//ok, wow we really don't have anything up here
		if (ringtoneUri == null) {
			//oh well, default ringtone then
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		
		//Return the Uri we got thus far
		return ringtoneUri;
	}
    
    /**
     * Helper method to build and add/update a new notification
     */
    public void showNotification() {
        //Cancel old notifications
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is passed to notify below, so any earlier notification from this helper is
        // removed first, even when setting 4 then posts nothing.
        nm.cancel(597435653);
        
        //Get the ticker text for this notification
    	final String tickerText = context.getString(R.string.widget_notification_text);
    	
    	//Build the notification
    	final long when = System.currentTimeMillis();
    	final Notification notification = new Notification();

        //Read the user's notification setting
        AppHelper settings = new AppHelper();
        // Values 0 to 4 match the radio buttons saved by RingtoneNotifySaveListener; any other
        // value falls to default and gets no sound, vibration or lights.
        final int notifySetting = settings.getNotifySetting(context);
        
        //read the settings and set the notification accordingly
        switch (notifySetting) {
		case 0:	//ring and vibrate
			//Let's try to use the notification sound
        	Uri ringtoneUri = getDefaultSoundUri();
        	
        	//None found, go to system default
        	if (ringtoneUri == null) {
        		// With no usable URI, DEFAULT_ALL lets the system supply sound, vibration and
        		// lights.
        		notification.defaults = Notification.DEFAULT_ALL;
        	} else {
        		//We got a sound, use it!
        		notification.sound = ringtoneUri;
        		// DEFAULT_SOUND is left out so the explicit sound set above is not replaced by the
        		// system default.
        		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        	}
    		notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
			break;
		case 1: //ring
			//Let's try to use the notification sound
        	ringtoneUri = getDefaultSoundUri();
        	
        	//None found, go to system default
        	if (ringtoneUri == null) {
        		// Ring only: neither branch sets vibration or light flags.
        		notification.defaults = Notification.DEFAULT_SOUND;
        	} else {
        		//We got a sound, use it!
        		notification.sound = ringtoneUri;
        	}
    		notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
			break;
		case 2: //vibrate
			notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
			break;
		// Silent and none both leave defaults unset; they differ only in whether the notification
		// is posted below.
		case 3: //silent
			break;
		case 4: //none
			break;
		default:
			break;
        }
        
    	//Show notification in status bar
    	notification.when = when;
    	notification.tickerText = tickerText;
    	notification.icon = R.drawable.icon_notification;
    	
    	//Set the large icon if we have one
    	String line2Text = context.getString(R.string.widget_notification_text);
    	// largeIcon exists only from API 11; reflection keeps older platforms working, and any
    	// failure just leaves the small icon in use.
    	if (icon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    	    try {
    	        Class<?> awnClass = Class.forName("android.app.Notification");
    			Field largeNotificationIcon = awnClass.getField("largeIcon");
    			largeNotificationIcon.set(notification, icon);
    	    } catch(ClassNotFoundException ex) {
    	        //Can't get reflection class
    	    } catch (NoSuchFieldException ne) {
    	        //Honeycomb+ only 
    	    } catch (SecurityException se) {
    	        //Field not accessible
    	    } catch (Exception e) {
    	    	//unknown exception
    	    }
    	}
    	
    	//Create the intent to execute on user clicking the notification
    	url += "&notify=t";
    	// url is expected to already hold a query string, since only an ampersand parameter is
    	// appended.
    	final Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
    	
    	//Setting 4 means no notification at all
    	if (notifySetting != 4) {
	    	final PendingIntent contentIntent
                = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    	
	    	//Set the info for the views that show in the notification panel.
	    	notification.setLatestEventInfo(context, title,
	                line2Text, contentIntent);
	
	    	//Send the notification.
	    	nm.notify(597435653, notification);
    	}
        
        //If user set auto play, then we want to be sure not to start it if it is already playing
        final boolean autoPlay = settings.isAutoPlay(context);
        // Auto play is checked even when setting 4 suppressed the notification.
        final boolean playing = settings.isMediaPlaying(context);
        
        //Check that we play if we are supposed to
        if (autoPlay && !playing) {
            try {
        		// This appends after the notify parameter, so the play intent carries both
        		// "&notify=t" and "&play=t".
        		url += "&play=t";
            	Intent playIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
            	PendingIntent playPendingIntent = PendingIntent.getActivity(context, 0, playIntent, 0);
            	// send() starts the activity at once with no user action; a failure is swallowed
            	// and not retried.
            	playPendingIntent.send();
            } catch (Exception ee) {
            	//could not start pending intent
            }
        }
    }
}
