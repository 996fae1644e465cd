package com.ixsano.geogadtours.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook session in its own preferences file; clear empties it on logout.
 */
public class SessionStore {
	private static final String KEY = "facebook-session";

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
