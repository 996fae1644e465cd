package com.ixsano.widget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixsano.geogadtours.R;
import com.ixsano.geogadtours.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Installs a default ringtone on the phone (if one isn't already there)
 */
public class RingtoneInstaller {
	
	File soundFile = null;
	
	String lastError = null;
	
	String lastMessage = null;
	
	/**
	 * Log the supplied ringtones error
	 * @param context The current context
	 * @param message The message to log
	 */
	private void logRingtoneError(final Context context, final String message) {
		if (message != null) {
			AppHelper errorLog = new AppHelper();
			errorLog.reportError(context, "Problem in Android.RingtoneAdd: Error is " + message);
		}
	}
	
	/**
	 * Install the default ringtone if the user has not set one yet
	 * @param context The current context
	 */
	public void installRingtone(final Context context) {
		//Check that we should make the ringtone
		AppHelper sh = new AppHelper();
		final Uri notificationRingtone = sh.getNotificationRingtoneUri(context);
		
		//Only go on if no ringtone is set, and clear the old ringtone setting first
		if (notificationRingtone != null) {
			// A ringtone already chosen means nothing is installed and the stored setting stays
			// untouched.
			return;
		}
		sh.deleteRingtone(context);

		//Check for media first, if media can't put there, then leave
		String storageState = Environment.getExternalStorageState();

		// Without mounted external storage there is nowhere to write, so the install stops without
		// logging anything.
		if ((storageState == null)
				|| (!storageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED))) {
			return;
		}

		//Build the sound file
		String packageName = context.getPackageName();
		final File storageFile = Environment.getExternalStorageDirectory();
		// The file goes in a Notifications folder under the app's own Android/data area on
		// external storage.
		final File soundDirectory = new File(storageFile.getAbsolutePath()
				+ "/Android/data/" + packageName + "/files/Notifications");
		// The file name comes from a string resource, so changing that text yields a new file
		// rather than reusing the old one.
		final String ringtoneName = context
				.getString(R.string.generic_header_label) + ".mp3";
		final File soundFile = new File(soundDirectory, ringtoneName);

		//Create it
		try {
			if ((!soundDirectory.exists()) || (!soundDirectory.isDirectory())) {
				soundDirectory.mkdirs();
			}
			// createNewFile leaves an existing file alone; any failure here is logged and ends the
			// install.
			if ((!soundFile.exists()) || (!soundFile.isFile())) {
				soundFile.createNewFile();
			}
		} catch (Exception e2) {
			//This should not happen
			logRingtoneError(
					context,
					"PROBLEM: Could not create new sound file. Exception is "
							+ e2.getMessage());
			return;
		}
		
		// This MediaStore table URI for the file's location serves the final insert.
		final Uri newUri = MediaStore.Audio.Media
				.getContentUriForPath(soundFile.getAbsolutePath());
		
		//Get the raw file
		final Uri rawRingtoneUri = Uri
				.parse("android.resource://com.ixsano.geogadtours/raw/geogaddefault");
		final ContentResolver resolver = context.getContentResolver();
		AssetFileDescriptor rawFd = null;
		try {
			// Failure to open is logged and ends the install, leaving the file created above as it
			// is.
			rawFd = resolver.openAssetFileDescriptor(rawRingtoneUri, "r");
		} catch (FileNotFoundException fe) {
			//This should not happen
			logRingtoneError(
					context,
					"PROBLEM:  Could not find raw file. FileNotFoundException is "
							+ fe.getMessage());
			return;
		} catch (Exception ee) {
			//This should not happen
			logRingtoneError(
					context,
					"PROBLEM:  Could not find raw file. Exception is "
							+ ee.getMessage());
			return;
		}

		//Copy the raw file to the sound file
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// Copies in 1024-byte chunks until read returns -1; writing only len bytes keeps a
			// short final chunk exact.
			final byte[] bytes = new byte[1024];
			in = rawFd.createInputStream();
			out = new FileOutputStream(soundFile);
			int len = in.read(bytes);
			while (len != -1) {
				out.write(bytes, 0, len);
				len = in.read(bytes);
			}
			out.close();
		} catch (FileNotFoundException fe) {
			//Should not happen 
			logRingtoneError(
					context,
					"FileNotFoundException in reading in raw file: FileNotFoundException is "
							+ fe.getMessage());
			return;
		} catch (IOException ie) {
			//Should not happen 
			logRingtoneError(
					context,
					"IOException in reading in raw file: IOException is "
							+ ie.getMessage());
			return;
		} catch (Exception ee) {
			//Should not happen 
			logRingtoneError(context,
					"Exception in reading in raw file: Exception is " + ee.getMessage());
			return;
		} finally {
			// Streams are closed on every path, including the early returns above; close errors
			// are only logged.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				//Should never happen
				logRingtoneError(context,
						"Exception in closing file streams: Exception is "
								+ e.getMessage());
			}
		}

		//Insert into MediaStore
		ContentValues values = new ContentValues();
		// SIZE is read after the copy, so it reflects the bytes actually written.
		values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, context
				.getString(R.string.generic_header_label));
		values.put(MediaStore.Audio.Media.ARTIST, context
				.getString(R.string.generic_header_label));
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
		// Flagged as ringtone and notification sound so it shows in either picker, but not as an
		// alarm or music.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		try {
			// An insert failure is logged, leaving the file on storage with no media entry.
			resolver.insert(newUri, values);
		} catch (Exception ee) {
			//Probably an issue with insert URI if this fails
			logRingtoneError(context,
					"Exception in inserting into MediaStore: Exception is "
							+ ee.getMessage());
		}
	}
}
