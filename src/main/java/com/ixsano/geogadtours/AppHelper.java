/*
 * Gathers the app's shared helpers: most methods load the whole Properties set from PrefsManager,
 * read or change one key, and save it back, so any two methods that use the same key, such as Lat,
 * LengthUnit and PollDistance, or CustomerID, talk to each other only through storage. The server
 * report methods start from the flat name/value list built by getCommonParams, add their own
 * pairs, and hand the list and a looked-up URL to a PrefsPoster. The remaining methods cover UI
 * (toasts, dialogs, menus, the share chooser), device checks, ringtone lookups and a blocking
 * HTTPS POST. The only instance state is the two cached feature answers and the lock taken by
 * postToUrl.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsano.geogadtours.facebook.SessionStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AppHelper {
	/**
	 * Cached answer of hasTelephonyFeature; null means the system has not been asked yet. Once set
	 * it is never reset, so only a new AppHelper asks again.
	 */
	private Boolean hasTelephony = null;
	/**
	 * Cached answer of hasCameraFeature, with the same null-means-unknown rule as hasTelephony.
	 */
	private Boolean hasCamera = null;

	/**
	 * Picks one of two map ids by the APK signing certificate. If any signer's subject contains
	 * the debug common name, the two debug lookups are joined; otherwise the two release lookups
	 * are joined, in order 1 then 3.
	 */
	public static String getMapId(Context ctx) {
		// check the debug cert
		boolean isDebugCert = false;
		try {
			PackageManager packetManager = ctx.getPackageManager();
			PackageInfo packageInfo = packetManager.getPackageInfo(ctx.getPackageName(),  PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			// A signer that does not match sets the flag back to false, so the break is what keeps
			// a match when several signers exist.
			for (int i = 0; i < signatures.length; i++) {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				ByteArrayInputStream bais = new ByteArrayInputStream(signatures[i].toByteArray());
				X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
				// getName returns the RFC 2253 form, where RDNs are separated by commas, so the
				// debug subject shows as CN=Android Debug followed by a comma and the next RDN.
				String name = cert.getSubjectX500Principal().getName();
				name = cert.getSubjectX500Principal().getName();
				isDebugCert = name.contains("CN=Android Debug,");

				if (isDebugCert) break;
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		} catch (CertificateException ignore) { }

		// A missing package or an unparsable certificate ends the scan with the flag as it stood,
		// so the release ids are used unless a debug signer was already seen.
		IxsanoConstants constants = new IxsanoConstants();
		if (isDebugCert) {
			return constants.string1FromJNI("MAP_ID_DEBUG_1") + constants.string1FromJNI("MAP_ID_DEBUG_3");
		} else {
			return constants.string1FromJNI("MAP_ID_1") + constants.string1FromJNI("MAP_ID_3");
		}
	}

	// draws the bitmap into a rounded, shadowed frame
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The output has the source's size and 32-bit ARGB, so the corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The source is scaled into a rectangle 2 px narrower and 2 px shorter, which leaves room
		// for the shadow on the right and bottom. A 100x80 source is drawn into 98x78.
		Rect dstRect = new Rect(0, 0, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
		RectF roundRect = new RectF(srcRect);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF424242);
		paint.setShadowLayer(10.0f, 2.0f, 2.0f, 0xFF555555);
		Canvas canvas = new Canvas(output);
		// Clears the new canvas to fully transparent, so only the rounded shape carries alpha.
		canvas.drawARGB(0, 0, 0, 0);
		// Paints the mask: a rounded rectangle over the full size with 10 px corner radii, plus a
		// soft shadow offset 2 px right and down. Only the alpha of this paint matters for the
		// next step.
		canvas.drawRoundRect(roundRect, 10.0f, 10.0f, paint);
		// SRC_IN keeps each source pixel only where the destination already has alpha, so the
		// image takes the rounded shape and the corners stay transparent. The mode has to be set
		// after the mask is drawn; on the empty canvas the mask would otherwise draw nothing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		return output;
	}

	/**
	 * True only when external storage reports mounted (compared ignoring case) and
	 * Notifications/<generic_header_label>.mp3 exists under the app's external files folder. Any
	 * other storage state gives false without touching the file system.
	 */
	public boolean hasExternalNotificationSound(Context ctx) {
		boolean result = false;
		String state = Environment.getExternalStorageState();
		if (state != null && state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			String packageName = ctx.getPackageName();
			File externalDir = Environment.getExternalStorageDirectory();
			// The folder path is built by hand from the storage root and the package name,
			// mirroring the app-specific external files directory.
			String notificationsDirString = externalDir.getAbsolutePath() + "/Android/data/" + packageName + "/files/Notifications";
			File notificationsDir = new File(notificationsDirString);
			String soundDirName = notificationsDir.getAbsolutePath();
			String soundFileName = ctx.getString(R.string.generic_header_label) + ".mp3";
			File soundFile = new File(soundDirName, soundFileName);
			result = soundFile.exists();
		}
		return result;
	}

	/**
	 * Returns the content URI of the first ringtone whose title equals the generic header label.
	 * The result is null when the sound file is absent, there are no ringtones, or no title
	 * matches.
	 */
	public Uri getNotificationRingtoneUri(Context ctx) {
		if (!hasExternalNotificationSound(ctx)) return null;

		Uri result = null;
		RingtoneManager mgr = new RingtoneManager(ctx);
		mgr.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor theCursor = mgr.getCursor();
		// An empty ringtone list returns here, because the loop below assumes the cursor is on a
		// row.
		if (!theCursor.moveToFirst()) return null;
		String title;
		// pos advances once per row, in step with the cursor, so on a match it is the row index
		// that RingtoneManager.getRingtoneUri expects.
		int pos = 0;
		boolean found = false;
		Uri aUri = null;
		for (;;) {
			int idColumn = theCursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int titleColumn = theCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			// Rows are skipped while the cursor has no title column; pos still advances for them.
			if (titleColumn > -1) {
				int id = theCursor.getInt(idColumn);
				title = theCursor.getString(theCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				if (title != null && title.equals(ctx.getString(R.string.generic_header_label))) {
					// found it - assign it
					aUri = mgr.getRingtoneUri(pos);
					found = true;
					break;
				}
			}
			pos++;
			if (!theCursor.moveToNext()) break;
		}

		if (found) {
			result = aUri;
		}
		return result;
	}
	
	/**
	 * Runs the same title search as getNotificationRingtoneUri, without first checking for the
	 * external file, and deletes only the first match.
	 */
	public void deleteRingtone(Context ctx) {
		Uri uriToDelete = null;
		RingtoneManager mgr = new RingtoneManager(ctx);
		mgr.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor theCursor = mgr.getCursor();
		if (!theCursor.moveToFirst()) return;
		String title;
		int pos = 0;
		String toLookFor = ctx.getString(R.string.generic_header_label);
		for (;;) {
			int idColumn = theCursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int titleColumn = theCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			if (titleColumn > -1) {
				int id = theCursor.getInt(idColumn);
				title = theCursor.getString(theCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				if (title != null && title.equals(toLookFor)) {
					// found it - assign it
					uriToDelete = mgr.getRingtoneUri(pos);
					break;
				}
			}
			pos++;
			if (!theCursor.moveToNext()) break;
		}

		if (uriToDelete != null) {
			ContentResolver resolver = ctx.getContentResolver();
			// The delete is also limited to rows whose title equals the label, so other rows under
			// that URI are left alone.
			resolver.delete(uriToDelete, MediaStore.MediaColumns.TITLE + "=?", new String[] {toLookFor});
		}
	}

	/**
	 * Returns the stored ad counter. The result is 0 when no preferences load, the key is absent
	 * or its text is not an integer.
	 */
	public int getAdCount(Context ctx) {
		int result = 0;
		// Like the other preference methods here, this loads the preferences from PrefsManager on
		// every call; AppHelper keeps no copy of them.
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("AdCount", null);
			if (tmp != null) {
				try {
					result = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}

	/**
	 * Returns the line number that savePhoneInfo stores under PhoneID, or null if it was never
	 * stored.
	 */
	public String getPhoneId(Context ctx) {
		String result = null;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("PhoneID", null);
		}
		return result;
	}

	/**
	 * The Facebook session is cleared through SessionStore first, then the token and secret keys
	 * are dropped. Preferences are saved only if they loaded, so a missing preference set stays
	 * missing.
	 */
	public void clearFacebookCredentials(Context context) {
		SessionStore.clear(context);

		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(context);
		if (props != null) {
			props.remove("Facebook_Token");
			props.remove("Facebook_Secret");
			pm.savePrefs(context, props);
		}
	}

	/**
	 * Returns null when no preferences load. Otherwise it returns a map that stays empty unless a
	 * non-empty token is stored.
	 */
	public HashMap getTwitterCredentials(Context context) {
		HashMap result = null;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(context);
		if (props != null) {
			String token = props.getProperty("Twitter_Token", null);
			String secret = props.getProperty("Twitter_Secret", null);
			result = new HashMap();
			if (!TextUtils.isEmpty(token)) result.put("Token", token);
			// The Secret entry is added under the same token test, so it can map to null when only
			// a token is stored.
			if (!TextUtils.isEmpty(token)) result.put("Secret", secret);
		}
		return result;
	}

	/**
	 * Signs out of Twitter in two places: the WebView cookie store and the stored token and
	 * secret.
	 */
	public void clearTwitterCredentials(Context context) {
		// createInstance must run before CookieSyncManager.getInstance below, which throws
		// IllegalStateException if it has not.
		CookieSyncManager.createInstance(context);
		CookieManager cm = CookieManager.getInstance();
		// Drops cookies that have no expiry. The next call blanks the named session cookies for
		// the OAuth authorize page, and sync then writes the cookie state to storage.
		cm.removeSessionCookie();
		cm.setCookie("api.twitter.com/oauth/authorize", "_twitter_sess=;original_referer=;_twitter_sess=;auth_token_session=;guest_id=;" +
				"k=;remember_checked=;secure_session=;twll=;");
		CookieSyncManager syncManager = CookieSyncManager.getInstance();
		syncManager.sync();

		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(context);
		if (props != null) {
			props.remove("Twitter_Token");
			props.remove("Twitter_Secret");
			pm.savePrefs(context, props);
		}
	}

	/**
	 * Builds the flat list of alternating names and values sent with every server report;
	 * buildQueryString later turns it into form data. The list is empty when no preferences load,
	 * so callers that append pairs then send only their own.
	 */
	public ArrayList getCommonParams(Context ctx) {
		ArrayList result = new ArrayList();
		PrefsManager prefsMgr = PrefsManager.getInstance();
		Properties props = prefsMgr.loadPrefs(ctx);
		if (props != null) {
			result.add("ext");
			// ext is always the first pair, so building the list also saves the user agent to
			// preferences if it was not there yet.
			result.add(getUserAgent(ctx));

			result.add("cid");
			// The nickname may be null; buildQueryString drops any pair whose value is null.
			result.add(props.getProperty("Nickname", null));

			String tmp;

			if (props.getProperty("SessionID", null) != null) {
				result.add("sid");
				result.add(props.getProperty("SessionID", null));
			}
			tmp = props.getProperty("PhoneID", null);
			if (tmp != null) {
				result.add("phid");
				result.add(tmp);
			}
			tmp = props.getProperty("DeviceID", null);
			if (tmp != null) {
				result.add("uid");
				result.add(tmp);
			}

			if (props.getProperty("Language", null) != null) {
				result.add("lang");
				result.add(props.getProperty("Language", "en"));
			}
			result.add("lat");
			// -99999999 marks an unknown position, the same default getLat and getLng use. A
			// missing or non-integer Lat sends that value.
			int latVal = -99999999;
			String latString = props.getProperty("Lat", null);
			if (latString != null) {
				try {
					latVal = Integer.parseInt(latString);
				} catch (NumberFormatException ignore) {

				}
			}
			result.add(String.valueOf(latVal));

			result.add("lng");
			int lngVal = -99999999;
			String lngString = props.getProperty("Lng", null);
			if (lngString != null) {
				try {
					lngVal = Integer.parseInt(lngString);
				} catch (NumberFormatException ignore) {

				}
			}
			result.add(String.valueOf(lngVal));

			result.add("alt");
			// Altitude defaults to 0.0 and is sent as Java float text, for example 12.5 or 0.0.
			float altVal = 0.0f;
			String altString = props.getProperty("Altitude", null);
			if (altString != null) {
				try {
					altVal = Float.parseFloat(altString);
				} catch (NumberFormatException ignore) {

				}
			}
			result.add(altVal + "");
			
			// gps becomes true when FromGPS or FromNetwork reads true, and FromNetwork is read
			// only when FromGPS is not true. Any text other than true, ignoring case, parses as
			// false.
			Boolean gps = false;
			String tmp2 = props.getProperty("FromGPS", null);
			if (tmp2 != null) {
				try {
					gps = Boolean.parseBoolean(tmp2);
				} catch (NumberFormatException ignore) {

				}
			}
			if (!gps) {
				tmp2 = props.getProperty("FromNetwork", null);
				if (tmp2 != null) {
					try {
						gps = Boolean.parseBoolean(tmp2);
					} catch (NumberFormatException ignore) {

					}
				}
			}

			result.add("gps");
			result.add(String.valueOf(gps));

			result.add("lu");
			// LengthUnit may be absent; in that case the pair is dropped when encoded.
			result.add(props.getProperty("LengthUnit", null));

			result.add("source");
			result.add("Android");
		}

		return result;
	}

	/**
	 * Returns the user agent stored under UserAgent, building and saving it only when it is
	 * absent.
	 */
	public String getUserAgent(Context ctx) {
		String result = null;
		PrefsManager mgr = PrefsManager.getInstance();
		Properties props = mgr.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("UserAgent", null);
		} else {
			// With no preferences a fresh set is created, so the save below stores a set that
			// holds only UserAgent.
			props = new Properties();
		}
		if (result == null) {
			// build it
			StringBuffer userAgent = new StringBuffer("Android: ");
			String rel = Build.VERSION.RELEASE;
			if (rel.length() > 0) {
				userAgent.append(rel);
			} else {
				userAgent.append("1.0");
			}
			userAgent.append("; ");
			Locale locale = Locale.getDefault();
			String lang = locale.getLanguage();
			if (lang != null) {
				userAgent.append(lang.toLowerCase());
				// Locale returns empty strings rather than null, so a locale with no country still
				// gets the hyphen, as in de-.
				String country = locale.getCountry();
				if (country != null) {
					userAgent.append("-");
					userAgent.append(country.toLowerCase());
				}
			} else {
				userAgent.append("en");
			}
			String device = Build.DEVICE;
			// With an empty device name nothing follows the language, not even the separator.
			if (device.length() > 0) {
				userAgent.append("; ");
				userAgent.append(device);
				userAgent.append("; ");
			}
			result = userAgent.toString();
			props.setProperty("UserAgent", result);
			mgr.savePrefs(ctx, props);
		}
		return result;
	}

	/**
	 * Signs the user out. CustomerID -1 makes getCustomerId negative, so updateLoginMenu shows the
	 * login menu, and the nickname and session id are removed. These changes are saved before the
	 * two credential clears because each of those loads and saves preferences on its own; saving
	 * after them would write this older copy back over their removals.
	 */
	public void clearSession(Context ctx) {
		PrefsManager prefsMgr = PrefsManager.getInstance();
		Properties props = prefsMgr.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("CustomerID", "-1");
		props.remove("Nickname");
		props.remove("SessionID");
		prefsMgr.savePrefs(ctx, props);
		clearFacebookCredentials(ctx);
		clearTwitterCredentials(ctx);
	}

	/**
	 * The result is cached per AppHelper instance after the first call, including a false
	 * result from any failure. hasSystemFeature is called through reflection. Below SDK 5,
	 * telephony is assumed to be present.
	 */
	public boolean hasTelephonyFeature(Context context) {
		if (hasTelephony == null) {
			// A null TelephonyManager settles the answer as false before any feature check.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				hasTelephony = new Boolean(false);
				return hasTelephony;
			}
		} else {
			return hasTelephony;
		}

		if (android.os.Build.VERSION.SDK_INT < 5) {
			hasTelephony = new Boolean(true);
			return hasTelephony;
		}

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			hasTelephony = new Boolean(false);
			return hasTelephony;
		}

		try {
			// hasSystemFeature is looked up at run time. A missing method or a failing call lands
			// in the catch and caches false.
			Method method = pm.getClass().getMethod("hasSystemFeature", new Class[] {java.lang.String.class});
			Object result = method.invoke(pm, new Object[] {new String(PackageManager.FEATURE_TELEPHONY)});
			if (result instanceof Boolean) {
				hasTelephony = new Boolean(((Boolean) result).booleanValue());
			} else {
				hasTelephony = new Boolean(false);
			}
		} catch (Exception ignore) {
			hasTelephony = new Boolean(false);
		}

		return hasTelephony;
	}

	/**
	 * Uses the same caching, SDK check and reflection steps as hasTelephonyFeature, for the camera
	 * feature, but without a system service check first.
	 */
	public boolean hasCameraFeature(Context context) {
		if (hasCamera == null) {

		} else {
			return hasCamera;
		}

		if (android.os.Build.VERSION.SDK_INT < 5) {
			hasCamera = new Boolean(true);
			return hasCamera;
		}

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			hasCamera = new Boolean(false);
			return hasCamera;
		}

		try {
			Method method = pm.getClass().getMethod("hasSystemFeature", new Class[] {java.lang.String.class});
			Object result = method.invoke(pm, new Object[] {new String(PackageManager.FEATURE_CAMERA)});
			if (result instanceof Boolean) {
				hasCamera = new Boolean(((Boolean) result).booleanValue());
			} else {
				hasCamera = new Boolean(false);
			}
		} catch (Exception ignore) {
			hasCamera = new Boolean(false);
		}

		return hasCamera;
	}

	/**
	 * reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower 16,
	 * so 0x00010001 means 1.1. A device reporting 2.0 (0x00020000) compares greater and passes;
	 * 1.0 (0x00010000) fails.
	 */
	public boolean supportsGlEs11(Context ctx) {
		final ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		final boolean supportsEs11;
		final int reqGlEsVersion = 0x00010001;
		if (configurationInfo.reqGlEsVersion >= reqGlEsVersion) {
			supportsEs11 = true;
		} else {
			supportsEs11 = false;
		}
		return supportsEs11;
	}

	/**
	 * Returns the session id saved at login. clearSession removes it, after which this returns
	 * null.
	 */
	public String getSessionId(Context ctx) {
		String result = null;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("SessionID", null);
		}
		return result;
	}

	/**
	 * Returns -1 when nothing is stored or the text is not an integer. clearSession also writes
	 * -1, and updateLoginMenu treats any negative value as logged out.
	 */
	public int getCustomerId(Context ctx) {
		int result = -1;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("CustomerID", null);
			if (tmp != null) {
				try {
					result = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}

	/**
	 * When location access is "always", no dialog is shown and the map view opens with tsid, ctid
	 * and tid set to -1. In that case this method returns null. Otherwise the returned dialog can
	 * be cancelled by touching outside it, and cancelling goes to CancelFinishListener.
	 */
	public AlertDialog showLocationDialog(Activity activity, String nextActivity, boolean finishAfter, int displayType, String backActivity, int tsid, int ctid, int tid, boolean consumed) {
		// Only the dialog path passes tsid, ctid and tid on. Each of the three buttons gets its
		// own listener carrying the same arguments, and that listener decides what the press does.
		AlertDialog result = null;
		String currLocAccess = getCurrLocAccess(activity);
		if (currLocAccess != null && currLocAccess.equals("always")) {
			Ixsano.goToLatLngView(activity, nextActivity, displayType, backActivity, -1, -1, -1);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getResources().getString(R.string.location_dialog_message));
			builder.setNegativeButton(activity.getResources().getString(R.string.location_dialog_cancel),
					new MapOpenDialogListener(this, activity, nextActivity, displayType, backActivity, tsid, ctid, tid, finishAfter));
			builder.setNeutralButton(activity.getResources().getString(R.string.location_dialog_always),
					new IxsanoStartDialogListener(this, activity, nextActivity, displayType, backActivity, tsid, ctid, tid, finishAfter));
			builder.setPositiveButton(activity.getResources().getString(R.string.location_dialog_positive),
					new IxsanoLaunchDialogListener(this, activity, nextActivity, displayType, backActivity, tsid, ctid, tid, finishAfter));
			builder.setOnCancelListener(new CancelFinishListener(this, finishAfter, activity));
			result = builder.show();
			result.setCanceledOnTouchOutside(true);
			result.setCancelable(true);
		}
		return result;
	}

	/**
	 * Wraps the map in an ACTION_SEND text/plain intent, with one String extra for each entry
	 * whose value is not null. A null or empty map gives an intent with no extras. Keys and values
	 * must be Strings, since each is cast.
	 */
	public Intent createShareIntent(final HashMap shareMap) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		if (shareMap != null && shareMap.size() >= 1) {
			Iterator keySetIter = shareMap.keySet().iterator();
			String theKey;
			while (keySetIter.hasNext()) {
				theKey = (String) keySetIter.next();
				if (shareMap.get(theKey) != null) {
					shareIntent.putExtra(theKey, (String) shareMap.get(theKey));
				}
			}
		}

		return shareIntent;
	}

	/**
	 * Decodes the drawable at position iconType of the icons_deals array. An index past the end
	 * returns null before any decoding.
	 */
	public Bitmap getDealIcon(int iconType, Context ctx) {
		Bitmap theImage = null;
		Resources resources = ctx.getResources();
		TypedArray allIcons = resources.obtainTypedArray(R.array.icons_deals);
		if (iconType > allIcons.length() - 1) return null;
		theImage = BitmapFactory.decodeResource(ctx.getResources(), allIcons.getResourceId(iconType, -1));
		return theImage;
	}

	/**
	 * Turns an image URI into a local file name: the last path segment, with a folder name in
	 * front for display images. x/a/b/display.jpg gives bdisplay.jpg, while x/a/b/display_2.jpg
	 * gives adisplay_2.jpg, because that branch skips one more folder.
	 */
	public String extractImageName(String aURI) {
		String result;
		int dirPos = aURI.lastIndexOf("/");
		// A slash at index 0, or no slash at all, is treated as index 1, so the first two
		// characters are dropped: ab.jpg gives .jpg.
		if (dirPos < 1) dirPos = 1;
		result = aURI.substring(dirPos + 1);
		if (result.equals("display.jpg")) {
			int dirPos2 = aURI.lastIndexOf("/", dirPos - 1);
			String extra = aURI.substring(dirPos2 + 1, dirPos);
			if (extra != null) result = extra + result;
		} else if (result.contains("display")) {
			int dirPos3 = aURI.lastIndexOf("/", dirPos - 1);
			int dirPos2 = aURI.lastIndexOf("/", dirPos3 - 1);
			String extra = aURI.substring(dirPos2 + 1, dirPos3);
			if (extra != null) result = extra + result;
		}
		return result;
	}

	/**
	 * POSTs writeStr as form data over HTTPS and returns the whole response body as text, or null
	 * on any failure. Being synchronized, only one post runs at a time per AppHelper, and the call
	 * blocks until the reply is read.
	 */
	public synchronized String postToUrl(String urlName, String writeStr) {
		InputStream ins = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();	
		HttpsURLConnection hc = null;
		try {
			URL url = new URL(urlName);
			// The cast needs an https URL; any other scheme throws, and the catch turns that into
			// a null result.
			hc = (HttpsURLConnection) url.openConnection();
			hc.setRequestMethod("POST");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			// Connecting and reading each time out after 5 seconds.
			hc.setConnectTimeout(5 * 1000);
			hc.setReadTimeout(5 * 1000);
			hc.setRequestProperty("User-Agent", "IxsanoAndroid");
			hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written after connect(), and only when writeStr is not empty.
			hc.connect();
			if (writeStr != null && writeStr.length() > 0) {
				OutputStream out = null;
				try {
					out = hc.getOutputStream();
					// The writer uses the platform default charset, which on Android is UTF-8.
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out);
					outputStreamWriter.write(writeStr);
					outputStreamWriter.flush();
					outputStreamWriter.close();
				} finally {
					if (out != null) out.close();
				}
			}
			// getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply also ends in
			// null.
			ins = hc.getInputStream();
			byte [] buff = new byte[1024];
			int ln = 0;
			for (;;) {
				ln = ins.read(buff);
				if (ln == -1) break;
				os.write(buff, 0, ln);
			}
			os.flush();
			// The response bytes are decoded with the default charset.
			String result = new String(os.toByteArray());
			return result;
		} catch (Exception ignore) {

		} finally {
			try {
				os.close();
				if (ins != null) ins.close();
				// If the URL was malformed, hc is still null here; the exception this raises is
				// swallowed along with any error from closing.
				hc.disconnect();
			} catch (Exception ignore1) { }
		}
		return null;
	}

	/**
	 * Joins an alternating name/value list into form-encoded text, URL-encoding each part as
	 * UTF-8, so spaces become plus signs. It expects an even number of entries, as getCommonParams
	 * produces, and gives the empty string for null or empty input.
	 */
	public String buildQueryString(ArrayList params) {
		if (params != null) {
			if (params.size() < 1) return "";
			StringBuffer result = new StringBuffer();
			int pos = 0;
			// last is the index of the final pair's name. The loop writes every earlier pair with
			// a trailing ampersand, and the final pair is written after the loop without one.
			int last = params.size() - 2;
			String aName;
			String aVal;
			// For [a, 1, b, null, c, x y], last is 4. The loop writes a=1& and drops b, then the
			// tail adds c=x+y, giving a=1&c=x+y. If the final value is null, the ampersand after
			// the previous pair stays at the end.
			for (pos = 0; pos < last; pos = pos + 2) {
				aName = (String) params.get(pos);
				aVal = (String) params.get(pos + 1);
				if (aName != null && aVal != null) {
					try {
						aName = URLEncoder.encode(aName, "UTF-8");
						aVal = URLEncoder.encode(aVal, "UTF-8");
						result.append(aName + "=" + aVal + "&");
					} catch (UnsupportedEncodingException ignore) {
						result.append(aName + "=" + aVal + "&");
					}
				}
			}
			aName = (String) params.get(last);
			aVal = (String) params.get(last + 1);
			if (aName != null && aVal != null) {
				try {
					aName = URLEncoder.encode(aName, "UTF-8");
					aVal = URLEncoder.encode(aVal, "UTF-8");
					result.append(aName + "=" + aVal);
				} catch (UnsupportedEncodingException ignore) {
					result.append(aName + "=" + aVal);
				}
			}
			return result.toString();
		} else {
			return "";
		}
	}

	public void showToast(Activity activity, int resId) {
		Toast toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Builds a toast from toast_layout with the given text and image, centered vertically and
	 * shown for the short duration, on the application context.
	 */
	public void showCustomToast(Activity activity, int resId, int imageResId) {
		View layout = activity.getLayoutInflater().inflate(
		  R.layout.toast_layout,
		  (ViewGroup) activity.findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(imageResId);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(resId);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Shows errorStr with an OK button that only dismisses. When finishAfter is set, the second
	 * setPositiveButton replaces that button so DialogOkListener handles the press.
	 */
	public void showMessageDialog(Activity activity, String errorStr, boolean finishAfter) {
		android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(errorStr);
		dialog.setPositiveButton("OK", null);
		if (finishAfter) {
			dialog.setPositiveButton("OK", new com.ixsano.geogadtours.DialogOkListener(this, activity));
		}
		dialog.show();
	}

	/**
	 * Rebuilds the options menu: the login items while getCustomerId is negative, and the logout
	 * items once a customer id is stored.
	 */
	public void updateLoginMenu(Activity act, Menu menu) {
		menu.clear();
		if (getCustomerId(act) < 0) {
			// not logged in
			act.getMenuInflater().inflate(R.menu.login, menu);
		} else {
			act.getMenuInflater().inflate(R.menu.logout, menu);
		}
	}

	/**
	 * Sends a chosen options item to the matching screen; item ids not listed here are ignored.
	 */
	public void handleMenuItem(Activity activity, Menu menu, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_login_info) {
			LoginCall.launch(activity);
		} else if (itemId == R.id.menu_logout_info) {
			LogoutPage.launch(activity);
		} else if (itemId == R.id.menu_home) {
			Explore.launch(activity);
		} else if (itemId == R.id.menu_search_info) {
			GetSearch.launch(activity);
		} else if (itemId == R.id.menu_location_info) {
			Ixsano.goToLatLngView(activity);
		} else if (itemId == R.id.menu_account_info) {
			Account.startAccount(activity);
		} else if (itemId == R.id.menu_settings_info) {
			MyPrefs.launch(activity);
		}
	}

	/**
	 * Starts the activity given by its fully qualified class name. An unknown name is reported to
	 * the server and the NetworkError screen is opened instead. In every case the finally block
	 * finishes fromActivity.
	 */
	public void goToActivity(Activity fromActivity, String activityName) {
		try {
			Intent intent = new Intent(fromActivity, Class.forName(activityName));
			fromActivity.startActivity(intent);
		} catch (ClassNotFoundException ignore) {
			reportError(fromActivity, "Unable to go to activity = " + activityName + " in Android:Globabl.go2NextActivity");
			Intent intent;
			try {
				intent = new Intent(fromActivity, Class.forName("com.ixsano.geogadtours.NetworkError"));
				fromActivity.startActivity(intent);
			} catch (ClassNotFoundException e1) {
				
			}
		} finally {
			fromActivity.finish();
		}
	}
	
	/**
	 * Stores a position and its source flags for getLat, getLng, getAltitude, the isFrom methods
	 * and the common report parameters. Lat and lng are saved as integer text. A null address
	 * removes the old one, so getAddress cannot return a stale value.
	 */
	public void saveLocation(Context context, int lat, int lng, float alt, boolean fromGps, boolean fromNetwork, boolean fromMap, String addrString) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(context);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("Lat", new StringBuilder().append(lat).toString());
		props.setProperty("Lng", new StringBuilder().append(lng).toString());
		props.setProperty("Altitude", new StringBuilder().append(alt).toString());
		props.setProperty("FromGPS", new Boolean(fromGps).toString());
		props.setProperty("FromNetwork", new Boolean(fromNetwork).toString());
		props.setProperty("FromMap", new Boolean(fromMap).toString());
		if (addrString != null) {
			props.setProperty("Address", new StringBuilder().append(addrString).toString());
		} else {
			props.remove("Address");
		}
		pm.savePrefs(context, props);
	}
	
	/**
	 * True when the private app directory named dirStr holds an entry named exactly fName, checked
	 * one level deep. Context.getDir creates that directory if it is missing; a null dirStr gives
	 * false.
	 */
	public boolean containsFileInDir(Context ctx, String dirStr, String fName) {
		boolean result = false;
		File theDir = null;
		if (dirStr != null) {
			theDir = ctx.getDir(dirStr, Context.MODE_PRIVATE);
		}
		if (theDir != null) {
			String [] children = theDir.list();
			if (children != null) {
				for (String child : children) {
					if (child.equals(fName)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Deletes the entries directly inside the private directory and then the directory itself. The
	 * return is false when anything remains, for example a non-empty subdirectory.
	 */
	public boolean deleteDir(Context ctx, String dirString) {
		File dir = ctx.getDir(dirString, Context.MODE_PRIVATE);
		String path = dir.getAbsolutePath();
		if (dir.isDirectory()) {
			String [] children = dir.list();
			for (String child : children) {
				new File(path, child).delete();
			}
		}
		return dir.delete();
	}
	
	/**
	 * Defaults to 60 when the value is unset or not an integer.
	 */
	public int getPollTime(Context ctx) {
		int result = 60;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("PollTime", null);
			if (tmp != null) {
				try {
					result = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}
	
	/**
	 * Without a stored PollDistance, the default follows the length unit: 1600 for mi and 1000
	 * otherwise. Since getLengthUnit defaults to mi, a fresh install gets 1600. A stored value is
	 * returned as is, whatever the unit.
	 */
	public int getPollDistance(Context ctx) {
		String lengthUnit = getLengthUnit(ctx);
		int result = "mi".equals(lengthUnit) ? 1600 : 1000;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("PollDistance", null);
			if (tmp != null) {
				try {
					result = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}
	
	/**
	 * Defaults to 0 when the value is unset or not an integer.
	 */
	public int getNotifySetting(Context ctx) {
		int result = 0;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("NotifySetting", null);
			if (tmp != null) {
				try {
					result = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}

	/**
	 * A null search is ignored. The single current search is kept apart from the numbered Searches
	 * list.
	 */
	public void saveSearch(Context ctx, String searchString) {
		if (searchString == null) return;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("Search", searchString);
		pm.savePrefs(ctx, props);
	}
	
	public String getSearch(Context ctx) {
		String result = null;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("Search", null);
		}
		return result;
	}
	
	/**
	 * Removes only the current search; the numbered list is cleared by clearSearches.
	 */
	public void clearSearch(Context ctx) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.remove("Search");
		pm.savePrefs(ctx, props);
	}
	
	/**
	 * Reads a flag written by saveLocation. A missing key, or any text other than true ignoring
	 * case, reads as false.
	 */
	public boolean isFromGps(Context ctx) {
		boolean result = false;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("FromGPS", null);
			if (tmp != null) {
				try {
					result = Boolean.parseBoolean(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}
	
	/**
	 * Same reading rule as isFromGps, for the FromNetwork flag.
	 */
	public boolean isFromNetwork(Context ctx) {
		boolean result = false;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("FromNetwork", null);
			if (tmp != null) {
				try {
					result = Boolean.parseBoolean(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}
	
	/**
	 * Same reading rule as isFromGps, for the FromMap flag.
	 */
	public boolean isFromMap(Context ctx) {
		boolean result = false;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("FromMap", null);
			if (tmp != null) {
				try {
					result = Boolean.parseBoolean(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}
	
	public String getAddress(Context ctx) {
		String result = null;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("Address", null);
		}
		return result;
	}
	
	/**
	 * Returns -99999999 when no latitude is stored, the same value getCommonParams sends for lat.
	 */
	public int getLat(Context ctx) {
		int result = -99999999;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("Lat", null);
			if (tmp != null) {
				try {
					result = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}
	
	/**
	 * Returns -99999999 when no longitude is stored, matching lng in getCommonParams.
	 */
	public int getLng(Context ctx) {
		int result = -99999999;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("Lng", null);
			if (tmp != null) {
				try {
					result = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}
	
	public float getAltitude(Context ctx) {
		float result = 0.0f;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("Altitude", null);
			if (tmp != null) {
				try {
					result = Float.parseFloat(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}
	
	/**
	 * mi is returned both when no preferences load and when the key is missing.
	 */
	public String getLengthUnit(Context ctx) {
		String result = "mi";
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("LengthUnit", "mi");
		}
		return result;
	}
	
	/**
	 * Defaults to short.
	 */
	public String getGeoLocTime(Context ctx) {
		String result = "short";
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("GeoLocTime", "short");
		}
		return result;
	}
	
	/**
	 * Stores the value as decimal text with no range check; getPollTime reads it back.
	 */
	public void setPollTime(Context ctx, int pollTime) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("PollTime", new StringBuilder().append(pollTime).toString());
		pm.savePrefs(ctx, props);
	}

	public void setNotifySetting(Context ctx, int val) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("NotifySetting", new StringBuilder().append(val).toString());
		pm.savePrefs(ctx, props);
	}

	/**
	 * Also the last step of convertPollDistance, which saves the converted distance through here.
	 */
	public void setPollDistance(Context ctx, int distance) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("PollDistance", new StringBuilder().append(distance).toString());
		pm.savePrefs(ctx, props);
	}

	/**
	 * Changing the unit saves the new unit and then converts the stored poll distance. An empty
	 * unit, or the unit already stored, returns without doing either. The unit is saved first
	 * because convertPollDistance loads the preferences again.
	 */
	public void setLengthUnit(Context ctx, String unit) {
		if (unit == null || unit.length() < 1) return;
		
		String lengthUnit = getLengthUnit(ctx);
		if (lengthUnit != null && lengthUnit.equals(unit)) return;
		
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("LengthUnit", unit);
		pm.savePrefs(ctx, props);
		convertPollDistance(ctx, unit);
	}

	/**
	 * Moves the stored poll distance to the matching step in the other unit. It uses two resource
	 * int arrays whose entries correspond by index, so they must be the same length and not empty.
	 * Nothing changes when no distance is stored, it is not an integer, or it is negative.
	 */
	private void convertPollDistance(Context ctx, String unit) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) return;
		String distStr = props.getProperty("PollDistance", null);
		if (distStr == null) return;
		int distance;
		try {
			distance = Integer.parseInt(distStr);
			if (distance < 0) return;
		} catch (NumberFormatException e) {
			return;
		}

		int [] origValue = null;
		int [] modValue = null;

		// Any unit other than mi counts as km, so converting to km reads the mi table as the
		// source.
		if (!unit.equals("mi")) {
			origValue = ctx.getResources().getIntArray(R.array.widget_dist_mi_val);
			modValue = ctx.getResources().getIntArray(R.array.widget_dist_km_val);
		} else {
			origValue = ctx.getResources().getIntArray(R.array.widget_dist_km_val);
			modValue = ctx.getResources().getIntArray(R.array.widget_dist_mi_val);
		}
		// take the value of the other unit at the first matching index
		int pos = -1;
		// Takes the first source entry at or above the distance. If the mi table were 1, 5, 10 and
		// the km table 2, 8, 16, converting 4 to km would give 8. A value above every entry gets
		// the last km entry, here 16.
		for (int i = 0; i < origValue.length; i++) {
			if (origValue[i] >= distance) {
				pos = modValue[i];
				break;
			}
		}
		distance = modValue[modValue.length - 1];
		if (pos > -1) {
			distance = pos;
		}

		setPollDistance(ctx, distance);
	}

	/**
	 * Saved as true or false text and read back by isAutoPlay.
	 */
	public void setAutoPlay(Context ctx, boolean autoPlay) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("AutoPlay", new Boolean(autoPlay).toString());
		pm.savePrefs(ctx, props);
	}

	public void setGeoLocTime(Context ctx, String val) {
		if (val == null) return;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("GeoLocTime", val);
		pm.savePrefs(ctx, props);
	}

	public void setLanguage(Context ctx, String val) {
		if (val == null) return;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("Language", val);
		pm.savePrefs(ctx, props);
	}

	public void setVideoRes(Context ctx, String val) {
		if (val == null) return;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("VideoRes", val);
		pm.savePrefs(ctx, props);
	}

	/**
	 * The value always makes showLocationDialog skip the dialog; getCurrLocAccess defaults to
	 * check.
	 */
	public void setCurrLocAccess(Context ctx, String val) {
		if (val == null) return;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("CurrLocAccess", val);
		pm.savePrefs(ctx, props);
	}

	/**
	 * Negative counts are ignored, so this method never stores a negative counter.
	 */
	public void setAdCount(Context ctx, int iCount) {
		if (iCount < 0) {
			return;
		}
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		props.setProperty("AdCount", new StringBuilder().append(iCount).toString());
		pm.savePrefs(ctx, props);
	}

	public String getDeviceId(Context ctx) {
		String result = null;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("DeviceID", null);
		}
		return result;
	}
	
	public String getCurrLocAccess(Context ctx) {
		String result = "check";
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("CurrLocAccess", "check");
		}
		return result;
	}
	
	/**
	 * Defaults to low.
	 */
	public String getVideoRes(Context ctx) {
		String result = "low";
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("VideoRes", "low");
		}
		return result;
	}

	/**
	 * Saves the line number as PhoneID and the device id as DeviceID, each only when it is not
	 * empty; with both empty, nothing is written. They become the phid and uid report parameters.
	 * Both TelephonyManager calls need the phone-state permission and throw SecurityException
	 * without it.
	 */
	public void savePhoneInfo(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = tm.getLine1Number();
		String phoneIMEI = tm.getDeviceId();
		if (phoneNumber == null || phoneNumber.length() < 1) {
			if (phoneIMEI == null || phoneIMEI.length() < 1) {
				return;
			}
		}
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		if (phoneNumber != null && phoneNumber.length() > 0) props.setProperty("PhoneID", phoneNumber);
		if (phoneIMEI != null && phoneIMEI.length() > 0 ) props.setProperty("DeviceID", phoneIMEI);
		pm.savePrefs(ctx, props);
	}
	
	/**
	 * Reads SearchesCount and then Searches0 up to count minus 1, skipping missing keys. An absent
	 * or non-integer count gives an empty list.
	 */
	public ArrayList getSearches(Context ctx) {
		ArrayList result;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			result = new ArrayList();
		} else {
			String tmp = props.getProperty("SearchesCount", null);
			if (tmp == null) {
				result = new ArrayList();
			} else {
				int iCount = 0;
				try {
					iCount = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {
					return new ArrayList();
				}
				result = new ArrayList();
				String aStr;
				for (int i = 0; i < iCount; i++) {
					aStr = props.getProperty("Searches" + i, null);
					if (aStr != null) {
						result.add(aStr);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * When no count is stored the method returns before saving, so it never writes an empty
	 * preference set. Otherwise it removes each numbered entry and the current search, and resets
	 * the count to 0.
	 */
	public void clearSearches(Context ctx) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		String tmp = props.getProperty("SearchesCount", null);
		if (tmp == null) return;
		int iTmp = 0;
		try {
			iTmp = Integer.parseInt(tmp);
		} catch (NumberFormatException ignore) {
			return;
		}
		for (int i = 0; i < iTmp; i++) {
			props.remove("Searches" + i);
		}
		props.setProperty("SearchesCount", "0");
		String aStr = props.getProperty("Search", null);
		if (aStr != null) {
			props.remove("Search");
		}
		pm.savePrefs(ctx, props);
	}
	
	/**
	 * Sorts the caller's list in place, then writes the non-null entries under consecutive numbers
	 * from 0 and stores how many were written. Older entries past the new count stay stored but
	 * are not read: after saving 5 and then 3 searches, Searches3 and Searches4 remain while
	 * getSearches stops at Searches2.
	 */
	public void saveSearches(Context ctx, ArrayList searches) {
		if (searches == null || searches.size() < 1) return;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		Collections.sort(searches);
		String aStr;
		int count = 0;
		for (int i = 0, max = searches.size(); i < max; i++) {
			aStr = (String) searches.get(i);
			if (aStr != null) {
				props.setProperty("Searches" + count, aStr);
				count++;
			}
		}
		props.setProperty("SearchesCount", new StringBuilder().append(count).toString());
		pm.savePrefs(ctx, props);
	}

	/**
	 * Same clearing steps as clearSearches, for AddressesCount, the numbered Addresses entries and
	 * the current Address.
	 */
	public void clearAddresses(Context ctx) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		String tmp = props.getProperty("AddressesCount", null);
		if (tmp == null) return;
		int iTmp = 0;
		try {
			iTmp = Integer.parseInt(tmp);
		} catch (NumberFormatException ignore) {
			return;
		}
		for (int i = 0; i < iTmp; i++) {
			props.remove("Addresses" + i);
		}
		props.setProperty("AddressesCount", "0");
		String aStr = props.getProperty("Address", null);
		if (aStr != null) {
			props.remove("Address");
		}
		pm.savePrefs(ctx, props);
	}
	
	/**
	 * Same reading steps as getSearches, for AddressesCount and Addresses0 onward.
	 */
	public ArrayList getAddresses(Context ctx) {
		ArrayList result;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			result = new ArrayList();
		} else {
			String tmp = props.getProperty("AddressesCount", null);
			if (tmp == null) {
				result = new ArrayList();
			} else {
				int iCount = 0;
				try {
					iCount = Integer.parseInt(tmp);
				} catch (NumberFormatException ignore) {
					return new ArrayList();
				}
				result = new ArrayList();
				String aStr;
				for (int i = 0; i < iCount; i++) {
					aStr = props.getProperty("Addresses" + i, null);
					if (aStr != null) {
						result.add(aStr);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Works like saveSearches, but leaves out the current-position and map-option labels from
	 * resources, so those menu choices are never stored as addresses. The stored count covers only
	 * what was written.
	 */
	public void saveAddresses(Context ctx, ArrayList addresses) {
		if (addresses == null || addresses.size() < 1) return;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props == null) {
			props = new Properties();
		}
		Collections.sort(addresses);
		String aStr;
		int count = 0;
		Resources resources = ctx.getResources();
		String currPos = resources.getString(R.string.currpostext);
		String mapOption = resources.getString(R.string.mapoptiontext);
		for (int i = 0, max = addresses.size(); i < max; i++) {
			aStr = (String) addresses.get(i);
			if (aStr != null && (!aStr.equals(currPos) && !aStr.equals(mapOption))) {
				props.setProperty("Addresses" + count, aStr);
				count++;
			}
		}
		props.setProperty("AddressesCount", new StringBuilder().append(count).toString());
		pm.savePrefs(ctx, props);
	}

	/**
	 * A null or empty token leaves the stored credentials unchanged. Otherwise the token is
	 * replaced, and a null secret removes the stored secret.
	 */
	public void saveFacebookCredentials(Context context, String token, String secret) {
		if (TextUtils.isEmpty(token)) return;

		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(context);
		if (props == null) {
			props = new Properties();
		}
		if (token == null) {
			props.remove("Facebook_Token");
		} else {
			props.setProperty("Facebook_Token", token);
		}
		if (secret == null) {
			props.remove("Facebook_Secret");
		} else {
			props.setProperty("Facebook_Secret", secret);
		}
		pm.savePrefs(context, props);
	}

	/**
	 * Same rules as saveFacebookCredentials, for the Twitter keys.
	 */
	public void saveTwitterCredentials(Context context, String token, String secret) {
		if (TextUtils.isEmpty(token)) return;

		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(context);
		if (props == null) {
			props = new Properties();
		}
		if (token == null) {
			props.remove("Twitter_Token");
		} else {
			props.setProperty("Twitter_Token", token);
		}
		if (secret == null) {
			props.remove("Twitter_Secret");
		} else {
			props.setProperty("Twitter_Secret", secret);
		}
		pm.savePrefs(context, props);
	}

	/**
	 * Builds the share texts for the first id that is not negative, checked in the order tsid,
	 * tid, ctid, dealId, bpid. It then opens a chooser titled for that kind of item and reports
	 * the share. ctx must be an Activity, because it is cast for the report.
	 */
	public void shareItem(final Context ctx, int tsid, int ctid, int tid, int bpid, int dealId, int bannerId, int campId, final JSONObject params) {
		final HashMap shareMap = new HashMap();
		String teaser = null;
		String url = null;
		String shortUrl = null;
		String ogTitle = null;
		String ogDescr = null;
		String ogImg = null;
		String message = null;
		String tweet = null;
		IxsanoConstants constants = new IxsanoConstants();
		if (params != null) {
			shortUrl = params.optString("ShortURL", null);
			// A short URL from the server gets the base looked up under shortURLBase put in front
			// of it.
			if (shortUrl != null) shortUrl = constants.string2FromJNI("shortURLBase") + shortUrl;
			teaser = params.optString("Title", null);
			ogImg = params.optString("ImageURL", null);
			ogDescr = params.optString("Descr", null);
			if (tsid > -1) {
				shareMap.put("com.ixsano.tourstop.tsID", new StringBuilder().append(tsid).toString());
				ogTitle = ctx.getString(R.string.share_tourstop_message) + " " + (TextUtils.isEmpty(teaser) ? "" : teaser);
				url = constants.string2FromJNI("MainTSURL") + "?tsid=" + tsid;
				message = ogTitle + " " + (TextUtils.isEmpty(shortUrl) ? url : shortUrl);
				// The tweet keeps the link only if title, space and link fit in 140 characters. A
				// 120-character title with a 25-character link makes 146, so the tweet is the
				// title alone.
				if (message.length() > 140) {
					tweet = ogTitle;
				} else {
					tweet = message;
				}
			} else if (tid > -1) {
				shareMap.put("com.ixsano.tourstop.tID", new StringBuilder().append(tid).toString());
				ogTitle = ctx.getString(R.string.share_tour_message) + " " + (TextUtils.isEmpty(teaser) ? "" : teaser);
				url = constants.string2FromJNI("MainTURL") + "?tid=" + tid;
				message = ogTitle + " " + (TextUtils.isEmpty(shortUrl) ? url : shortUrl);
				if (message.length() > 140) {
					tweet = ogTitle;
				} else {
					tweet = message;
				}
			} else if (ctid > -1) {
				shareMap.put("com.ixsano.tourstop.ctID", new StringBuilder().append(ctid).toString());
				ogTitle = ctx.getString(R.string.share_tour_message) + " " + (TextUtils.isEmpty(teaser) ? "" : teaser);
				url = constants.string2FromJNI("MainCTURL") + "?ctid=" + ctid;
				message = ogTitle + " " + (TextUtils.isEmpty(shortUrl) ? url : shortUrl);
				if (message.length() > 140) {
					tweet = ogTitle;
				} else {
					tweet = message;
				}
			} else if (dealId > -1) {
				shareMap.put("com.ixsano.deal.dealid", new StringBuilder().append(dealId).toString());
				shareMap.put("com.ixsano.bizpage.bizpageid", new StringBuilder().append(bpid).toString());
				shareMap.put("com.ixsano.bizpage.campid", new StringBuilder().append(campId).toString());
				shareMap.put("com.ixsano.bizpage.clickedadid", new StringBuilder().append(bannerId).toString());
				// Deals and business pages fall back to the generic header label when the title is
				// empty; tours leave only the prefix and a space.
				ogTitle = ctx.getString(R.string.share_deal_message) + " " + (TextUtils.isEmpty(teaser) ? ctx.getString(R.string.generic_header_label) : teaser);
				url = constants.string2FromJNI("MainDealURL") + "?dealid=" + dealId + "&bpid=" + bpid + "&bannerid=" + bannerId + "&campid=" + campId;
				String descr = null;
				StringBuffer descrBuff = new StringBuffer();
				if (!TextUtils.isEmpty(teaser)) {
					descrBuff.append(teaser + "\n\n");
				}
				if (!TextUtils.isEmpty(ogDescr)) {
					descrBuff.append(ogDescr + "\n");
				}
				String expire = params.optString("Expire", null);
				if (expire != null && expire.length() > 0) {
					descrBuff.append("Expires: " + expire + "\n");
				}
				// The deal description is teaser, description and expiry, then blank lines, and
				// the deal URL only when both dealId and bpid are positive. For deals, message
				// carries this description instead of title plus link.
				descrBuff.append("\n\n");
				if (dealId > 0 && bpid > 0) {
					descrBuff.append("For more info: " + url);
				}
				if (descrBuff.length() > 0) {
					descr = descrBuff.toString();
				}
				String tmp = ogTitle + " " + (TextUtils.isEmpty(shortUrl) ? url : shortUrl);
				if (tmp.length() > 140) {
					tweet = ogTitle;
				} else {
					tweet = tmp;
				}
				message = descr;
			} else if (bpid > -1) {
				shareMap.put("com.ixsano.bizpage.bizpageid", new StringBuilder().append(bpid).toString());
				shareMap.put("com.ixsano.bizpage.campid", new StringBuilder().append(campId).toString());
				shareMap.put("com.ixsano.bizpage.clickedadid", new StringBuilder().append(bannerId).toString());
				// Without a short URL from the server, a business page links to a URL built from
				// the base looked up under MainBaseURL.
				if (TextUtils.isEmpty(shortUrl)) {
					shortUrl = constants.string2FromJNI("MainBaseURL") + "bizpage?bpid=" + bpid;
				}
				ogTitle = ctx.getString(R.string.share_bizpage_message) + " " + (TextUtils.isEmpty(teaser) ? ctx.getString(R.string.generic_header_label) : teaser);
				// The long url uses the deal base with bpid, banner and campaign ids, while the
				// fallback short link above points at the business page.
				url = constants.string2FromJNI("MainDealURL") + "?bpid=" + bpid + "&bannerid=" + bannerId + "&campid=" + campId;
				String descr = null;
				StringBuffer descrBuff = new StringBuffer();
				if (!TextUtils.isEmpty(teaser)) {
					descrBuff.append(teaser + "\n\n");
				}
				if (!TextUtils.isEmpty(ogDescr)) {
					descrBuff.append(ogDescr + "\n");
				}
				String expire = params.optString("Expire", null);
				if (expire != null && expire.length() > 0) {
					descrBuff.append("Expires: " + expire + "\n");
				}
				descrBuff.append("\n\n");
				// Unlike the deal description, the business page description always ends with its
				// URL.
				descrBuff.append("For more info: " + url);
				if (descrBuff.length() > 0) {
					descr = descrBuff.toString();
				}
				String tmp = ogTitle + " " + (TextUtils.isEmpty(shortUrl) ? url : shortUrl);
				if (tmp.length() > 140) {
					tweet = ogTitle;
				} else {
					tweet = tmp;
				}
				message = descr;
			}
		}
		// With params null every text is null: subject and message go into the map as null,
		// createShareIntent drops them, and the chooser is still opened.
		shareMap.put(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(ogTitle) ? message : ogTitle);
		shareMap.put("message", message);
		if (!TextUtils.isEmpty(ogImg)) shareMap.put("picture", ogImg);
		if (!TextUtils.isEmpty(ogDescr)) shareMap.put("description", ogDescr);
		// EXTRA_TEXT first gets the plain URL and is then overwritten by the tweet when one
		// exists; link keeps the URL.
		if (!TextUtils.isEmpty(url)) { shareMap.put(Intent.EXTRA_TEXT, url); shareMap.put("link", url); }
		if (!TextUtils.isEmpty(tweet)) shareMap.put(Intent.EXTRA_TEXT, tweet);

		Intent shareIntent = createShareIntent(shareMap);
		// The chooser title follows the same id order as the branches above, with a generic title
		// when every id is negative.
		if (tsid > -1) {
			ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_tourstop_chooser_title)));
		} else if (tid > -1) {
			ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_tour_chooser_title)));
		} else if (ctid > -1) {
			ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_customtour_chooser_title)));
		} else if (dealId > -1) {
			ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_deal_chooser_title)));
		} else if (bpid > -1) {
			ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_bizpage_chooser_title)));
		} else {
			ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_label)));
		}
		// The share is recorded with the server under the same ids
		reportTourStop((Activity) ctx, null, tid, ctid, tsid, dealId, bpid, bannerId, campId);
	}

	// records a shared item with the server
	public void reportTourStop(Activity activity, String tourStopMsg, int tourId, int customTourId, int tourStopId, int dealId, int bpid, int bannerId, int campId) {
		// Returns when all five item ids are negative; bannerId and campId alone never cause a
		// report. An id of 0 passes this check but is not sent, because the ids below are added
		// only when positive, so tsid 0 alone posts just the common parameters.
		if (tourId < 0 && customTourId < 0 && tourStopId < 0 && dealId < 0 && bpid < 0) return;
		IxsanoConstants constants = new IxsanoConstants();
		String url = constants.string2FromJNI("recordSharedURL");
		ArrayList paramList = getCommonParams(activity);

		if (tourStopMsg != null) {
			paramList.add("page");
			paramList.add(tourStopMsg);
		}
		if (tourId > 0) {
			paramList.add("tid");
			paramList.add(new StringBuilder().append(tourId).toString());
		}
		if (customTourId > 0) {
			paramList.add("ctid");
			paramList.add(new StringBuilder().append(customTourId).toString());
		}
		if (tourStopId > 0) {
			paramList.add("tsid");
			paramList.add(new StringBuilder().append(tourStopId).toString());
		}
		if (dealId > 0) {
			paramList.add("dealid");
			paramList.add(new StringBuilder().append(dealId).toString());
		}
		if (bpid > 0) {
			paramList.add("bizpageid");
			paramList.add(new StringBuilder().append(bpid).toString());
		}
		if (bannerId > 0) {
			paramList.add("bannerid");
			paramList.add(new StringBuilder().append(bannerId).toString());
		}
		// campid is sent whenever it is 0 or more, unlike the other ids.
		if (campId > -1) {
			paramList.add("campid");
			paramList.add(new StringBuilder().append(campId).toString());
		}

		// The finished list and the looked-up URL go to a new PrefsPoster, which is started at
		// once; this method returns no result.
		PrefsPoster theSender = new PrefsPoster(url, paramList);
		theSender.start();
	}

	/**
	 * Adds an error pair to the common parameters and sends them to the URL looked up under
	 * reportErrorURL. A null message sends nothing.
	 */
	public void reportError(Context ctx, String errorStr) {
		if (errorStr == null) return;
		IxsanoConstants constants = new IxsanoConstants();
		String url = constants.string2FromJNI("reportErrorURL");
		ArrayList params = getCommonParams(ctx);
		if (params == null) {
			params = new ArrayList();
		}
		params.add("error");
		params.add(errorStr);
		
		PrefsPoster theSender = new PrefsPoster(url, params);
		theSender.start();
	}

	/**
	 * Reports an ad shown. ppid and aoid are sent when 0 or more; zone, deal, business page and
	 * banner ids only when positive; campid when 0 or more; and cb when not null. For ppid -1,
	 * aoid 0, zone 3 and campId 0, the extra pairs are aoid=0, zoneid=3 and campid=0.
	 */
	public void reportAdVisible(Context ctx, String tourStopMsg, int tourPlayId, int adOrderId, int adZoneId, int dealId, int bpid, int bannerId, int campId, String callback) {
		IxsanoConstants constants = new IxsanoConstants();
		String url = constants.string2FromJNI("reportAdVisibleURL");
		ArrayList paramList = getCommonParams(ctx);

		if (tourStopMsg != null) {
			paramList.add("page");
			paramList.add(tourStopMsg);
		}
		if (tourPlayId >= 0) {
			paramList.add("ppid");
			paramList.add(new StringBuilder().append(tourPlayId).toString());
		}
		if (adOrderId >= 0) {
			paramList.add("aoid");
			paramList.add(new StringBuilder().append(adOrderId).toString());
		}
		if (adZoneId > 0) {
			paramList.add("zoneid");
			paramList.add(new StringBuilder().append(adZoneId).toString());
		}

		if (dealId > 0) {
			paramList.add("dealid");
			paramList.add(new StringBuilder().append(dealId).toString());
		}
		if (bpid > 0) {
			paramList.add("bizpageid");
			paramList.add(new StringBuilder().append(bpid).toString());
		}
		if (bannerId > 0) {
			paramList.add("bannerid");
			paramList.add(new StringBuilder().append(bannerId).toString());
		}
		if (campId > -1) {
			paramList.add("campid");
			paramList.add(new StringBuilder().append(campId).toString());
		}

		if (callback != null) {
			paramList.add("cb");
			paramList.add(callback);
		}

		PrefsPoster theSender = new PrefsPoster(url, paramList);
		theSender.start();
	}

	/**
	 * Same parameter rules as reportAdVisible, sent to the URL looked up under reportAdClickURL.
	 */
	public void reportAdClick(Context ctx, String tourStopMsg, int tourPlayId, int adOrderId, int adZoneId, int dealId, int bpid, int bannerId, int campId, String callback) {
		IxsanoConstants constants = new IxsanoConstants();
		String url = constants.string2FromJNI("reportAdClickURL");
		ArrayList paramList = getCommonParams(ctx);

		if (tourStopMsg != null) {
			paramList.add("page");
			paramList.add(tourStopMsg);
		}
		if (tourPlayId >= 0) {
			paramList.add("ppid");
			paramList.add(new StringBuilder().append(tourPlayId).toString());
		}
		if (adOrderId >= 0) {
			paramList.add("aoid");
			paramList.add(new StringBuilder().append(adOrderId).toString());
		}
		if (adZoneId > 0) {
			paramList.add("zoneid");
			paramList.add(new StringBuilder().append(adZoneId).toString());
		}

		if (dealId > 0) {
			paramList.add("dealid");
			paramList.add(new StringBuilder().append(dealId).toString());
		}
		if (bpid > 0) {
			paramList.add("bizpageid");
			paramList.add(new StringBuilder().append(bpid).toString());
		}
		if (bannerId > 0) {
			paramList.add("bannerid");
			paramList.add(new StringBuilder().append(bannerId).toString());
		}
		if (campId > -1) {
			paramList.add("campid");
			paramList.add(new StringBuilder().append(campId).toString());
		}

		if (callback != null) {
			paramList.add("cb");
			paramList.add(callback);
		}

		PrefsPoster theSender = new PrefsPoster(url, paramList);
		theSender.start();
	}

	/**
	 * Same parameter rules as reportAdVisible, sent to the URL looked up under
	 * reportAdClick2CallURL.
	 */
	public void reportAdCallClick(Activity activity, String tourStopMsg, int tourPlayId, int adOrderId, int adZoneId, int dealId, int bpid, int bannerId, int campId, String callback) {
		IxsanoConstants constants = new IxsanoConstants();
		String url = constants.string2FromJNI("reportAdClick2CallURL");
		ArrayList paramList = getCommonParams(activity);

		if (tourStopMsg != null) {
			paramList.add("page");
			paramList.add(tourStopMsg);
		}
		if (tourPlayId >= 0) {
			paramList.add("ppid");
			paramList.add(new StringBuilder().append(tourPlayId).toString());
		}
		if (adOrderId >= 0) {
			paramList.add("aoid");
			paramList.add(new StringBuilder().append(adOrderId).toString());
		}
		if (adZoneId > 0) {
			paramList.add("zoneid");
			paramList.add(new StringBuilder().append(adZoneId).toString());
		}

		if (dealId > 0) {
			paramList.add("dealid");
			paramList.add(new StringBuilder().append(dealId).toString());
		}
		if (bpid > 0) {
			paramList.add("bizpageid");
			paramList.add(new StringBuilder().append(bpid).toString());
		}
		if (bannerId > 0) {
			paramList.add("bannerid");
			paramList.add(new StringBuilder().append(bannerId).toString());
		}
		if (campId > -1) {
			paramList.add("campid");
			paramList.add(new StringBuilder().append(campId).toString());
		}

		if (callback != null) {
			paramList.add("cb");
			paramList.add(callback);
		}

		PrefsPoster theSender = new PrefsPoster(url, paramList);
		theSender.start();
	}

	/**
	 * Same parameter rules as reportAdVisible, sent to the URL looked up under
	 * reportAdClick2MapURL.
	 */
	public void reportAdMapClick(Activity activity, String tourStopMsg, int tourPlayId, int adOrderId, int adZoneId, int dealId, int bpid, int bannerId, int campId, String callback) {
		IxsanoConstants constants = new IxsanoConstants();
		String url = constants.string2FromJNI("reportAdClick2MapURL");
		ArrayList paramList = getCommonParams(activity);

		if (tourStopMsg != null) {
			paramList.add("page");
			paramList.add(tourStopMsg);
		}
		if (tourPlayId >= 0) {
			paramList.add("ppid");
			paramList.add(new StringBuilder().append(tourPlayId).toString());
		}
		if (adOrderId >= 0) {
			paramList.add("aoid");
			paramList.add(new StringBuilder().append(adOrderId).toString());
		}
		if (adZoneId > 0) {
			paramList.add("zoneid");
			paramList.add(new StringBuilder().append(adZoneId).toString());
		}

		if (dealId > 0) {
			paramList.add("dealid");
			paramList.add(new StringBuilder().append(dealId).toString());
		}
		if (bpid > 0) {
			paramList.add("bizpageid");
			paramList.add(new StringBuilder().append(bpid).toString());
		}
		if (bannerId > 0) {
			paramList.add("bannerid");
			paramList.add(new StringBuilder().append(bannerId).toString());
		}
		if (campId > -1) {
			paramList.add("campid");
			paramList.add(new StringBuilder().append(campId).toString());
		}

		if (callback != null) {
			paramList.add("cb");
			paramList.add(callback);
		}

		PrefsPoster theSender = new PrefsPoster(url, paramList);
		theSender.start();
	}

	/**
	 * Records an action taken on a deal (call, web link, coupon) with the server as an ad click.
	 * Ids are sent only when positive and names only when not null.
	 */
	public void logAction(Activity activity, String page, int tourStopId, int customTourId, int tourId, String name, int dealId, String category, String label, String source) {
		// Parameters come from getDealActionParams, on top of the common report parameters.
		String url = new IxsanoConstants().string2FromJNI("reportAdClickURL");
		new PrefsPoster(url, getDealActionParams(activity, page, tourStopId, customTourId, tourId, name, dealId, category, label, source)).start();
	}

	/** Records the way back from a deal to the map, as logAction does a click. */
	public void logBackAction(Activity activity, String page, int tourStopId, int customTourId, int tourId, String name, int dealId, String category, String label, String source) {
		// Uses the reportAdClick2MapURL lookup, the same URL as reportAdMapClick, with the deal
		// action parameters.
		String url = new IxsanoConstants().string2FromJNI("reportAdClick2MapURL");
		new PrefsPoster(url, getDealActionParams(activity, page, tourStopId, customTourId, tourId, name, dealId, category, label, source)).start();
	}

	/** Logs the deal's action and opens its link (dealData) in the browser screen. */
	public void handleDealAction(Activity activity, int tourStopId, int customTourId, int tourId, int dealId, String name, String category, String label, String dealData) {
		// source is passed as null, so no cb pair is sent for these actions.
		logAction(activity, "Deal:Action", tourStopId, customTourId, tourId, name, dealId, category, label, null);
		if (dealData != null) openBrowser(activity, dealData);
	}

	/**
	 * Appends the deal action pairs to the common parameters in a fixed order, skipping null
	 * values. Ids become text only when positive, and source is sent as cb. For page Deal:Action
	 * and dealId 7, with every other value null or not positive, the extra pairs are
	 * page=Deal:Action and dealid=7.
	 */
	private ArrayList getDealActionParams(Context ctx, String page, int tourStopId, int customTourId, int tourId, String name, int dealId, String category, String label, String source) {
		ArrayList paramList = getCommonParams(ctx);
		// names and values are parallel arrays, so a new field needs an entry at the same index in
		// both.
		String[] names = { "page", "tsid", "ctid", "tid", "name", "dealid", "category", "label", "cb" };
		String[] values = { page, tourStopId > 0 ? tourStopId + "" : null, customTourId > 0 ? customTourId + "" : null,
				tourId > 0 ? tourId + "" : null, name, dealId > 0 ? dealId + "" : null, category, label, source };
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				paramList.add(names[i]);
				paramList.add(values[i]);
			}
		}
		return paramList;
	}

	/**
	 * Opens the URL in the GetBrowser screen, passed as the URLString extra.
	 */
	public void openBrowser(Context ctx, String aURL) {
		Intent btnIntent = new Intent(ctx, GetBrowser.class);
		btnIntent.putExtra("URLString", aURL);
		ctx.startActivity(btnIntent);
	}

	/**
	 * Goes straight to the map view with the given ids, the same call showLocationDialog makes
	 * with -1 ids when access is always.
	 */
	public void openLocationActivity(Activity activity, String nextActivity, boolean finishAfter, int displayType, String backActivity, int tsid, int ctid, int tid) {
		Ixsano.goToLatLngView(activity, nextActivity, displayType, backActivity, tsid, ctid, tid);
	}

	public void showLongToast(Activity activity, int resId) {
		Toast toast = Toast.makeText(activity, resId, Toast.LENGTH_LONG);
		toast.show();
	}

	public String getNickname(Context ctx) {
		String result = null;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			result = props.getProperty("Nickname", null);
		}
		return result;
	}

	/**
	 * Maps an HTTP status from a tweet attempt to its message resource; codes not listed give
	 * null.
	 */
	public String getTweetErrorMessage(int responseCode, Context context) {
		String result = null;
		switch (responseCode) {
		case 304:
			result = context.getString(R.string.tweet_returned_error_304);
			break;
		case 400:
			result = context.getString(R.string.tweet_returned_error_400);
			break;
		case 401:
			result = context.getString(R.string.tweet_returned_error_401);
			break;
		case 403:
			result = context.getString(R.string.tweet_returned_error_403);
			break;
		case 404:
			result = context.getString(R.string.tweet_returned_error_404);
			break;
		case 406:
			result = context.getString(R.string.tweet_returned_error_406);
			break;
		case 420:
			result = context.getString(R.string.tweet_returned_error_420);
			break;
		case 500:
			result = context.getString(R.string.tweet_returned_error_500);
			break;
		case 502:
			result = context.getString(R.string.tweet_returned_error_502);
			break;
		case 503:
			result = context.getString(R.string.tweet_returned_error_503);
			break;
		}
		return result;
	}

	/**
	 * Stored as true or false text. isMediaPlaying reads it back and defaults to false.
	 */
	public void setMediaPlaying(Context context, boolean playing) {
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(context);
		if (props == null) {
			props = new Properties();
		}

		props.setProperty("MediaPlaying", new Boolean(playing).toString());
		pm.savePrefs(context, props);
	}

	/**
	 * A missing key, or any text other than true ignoring case, gives false.
	 */
	public boolean isAutoPlay(Context ctx) {
		boolean result = false;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("AutoPlay", null);
			if (tmp != null) {
				try {
					result = Boolean.parseBoolean(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}

	public boolean isMediaPlaying(Context ctx) {
		boolean result = false;
		PrefsManager pm = PrefsManager.getInstance();
		Properties props = pm.loadPrefs(ctx);
		if (props != null) {
			String tmp = props.getProperty("MediaPlaying", null);
			if (tmp != null) {
				try {
					result = Boolean.parseBoolean(tmp);
				} catch (NumberFormatException ignore) {

				}
			}
		}
		return result;
	}

}
