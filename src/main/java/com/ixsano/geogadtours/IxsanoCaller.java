/*
 * Handles an incoming link. Only URLs whose host is one fixed domain or a subdomain of it are
 * accepted; anything else opens Explore. For an accepted URL, the last path segment picks the
 * destination (tourstop, customtour, tour, bizpage or deal) and query parameters supply ids and
 * flags. Each kept query pair is also added to AppHelper's common parameters and sent by a
 * PrefsPoster to an address from IxsanoConstants. Whenever no branch launches a screen, control
 * falls through to Explore, and every path ends with finish.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class IxsanoCaller extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String url = intent.getDataString();	
		// The host is compared in lowercase so mixed-case hosts match. A malformed URL leaves
		// isGoodUrl false.
		boolean isGoodUrl = false;
		if (url != null) {
			try {
				String host = new URL(url).getHost();
				if (host != null) {
					host = host.toLowerCase(Locale.US);
					if (host.equals("m.tours.example") || host.endsWith(".m.tours.example"))
						isGoodUrl = true;
				}
			} catch (MalformedURLException e) { }
		}
		if (!isGoodUrl) {
			Explore.launch(this);
			finish();
			return;
		}		
		String tsid = null;
		String loc = null;
		String ctid = null;
		String tid = null;
		String notify = null;
		String bpid = null;
		String bannerid = null;
		String cb = null;
		String campid = null;
		String dealid = null;
		String play = null;
		String home = null;
		String error = null;
		String lastSegment = null;
		URL myUrl = null;
		
		try {
			myUrl = new URL(url);	
		} catch (MalformedURLException e) { 
			error = e.getMessage();		
		}
		if (error == null) {
			String path = myUrl.getPath();
			// Takes the text after the last slash, so the path /x/tour gives "tour". An empty path
			// or a trailing slash gives an empty segment, which leads to Explore.
			int lastSlash = path.lastIndexOf("/");
			lastSegment = path.substring(lastSlash+1);		
			String query = myUrl.getQuery();	
			if (lastSegment == null || lastSegment.length() < 1) {
				// error
				Explore.launch(this);
				finish();
				return;
			}
			ArrayList<String> parts = new AppHelper().getCommonParams(this);	
			if  (query != null && query.length() > 0) {
				// Pairs with no '=' or an empty value are skipped, because split drops trailing
				// empty strings; for example, "a=&b=2" keeps only b. A value containing '=' is cut
				// at that '='. For a repeated key the map keeps the last value, but both are
				// posted.
				String pairs[] = query.toString().split("&");
				HashMap<String, String> queryMap = new HashMap<String, String>();
				for (int i=0; i < pairs.length; i++) {
					String pair[] = pairs[i].split("="); 
					try {
						if (pair.length > 1) {
							if (pair[1] != null) 
								pair[1] = URLDecoder.decode(pair[1], "UTF-8");
							queryMap.put(pair[0], pair[1]);
							parts.add(pair[0]);
							parts.add(pair[1]);
						}
					}
					catch (UnsupportedEncodingException e) {}
					catch (IllegalArgumentException e) {
						Explore.launch(this);
						finish();
						return;
					}
				}
				IxsanoConstants myClass = new IxsanoConstants();
				String url1 = myClass.string2FromJNI("recordIxsanoIntentsURL");
				// Posting happens only when the query is non-empty.
				PrefsPoster recorderThread = new PrefsPoster(url1, parts); 
				recorderThread.start();
				if (queryMap.containsKey("bannerid"))
					bannerid = queryMap.get("bannerid");
				if (queryMap.containsKey("campid"))
					campid = queryMap.get("campid");
				if (queryMap.containsKey("cb"))
					cb = queryMap.get("cb");
				if (queryMap.containsKey("tsid"))
					tsid = queryMap.get("tsid");
				if (queryMap.containsKey("ctid"))
					ctid = queryMap.get("ctid");
				if (queryMap.containsKey("tid"))
					tid = queryMap.get("tid");
				if (queryMap.containsKey("bpid"))
					bpid = queryMap.get("bpid");
				if (queryMap.containsKey("dealid"))
					dealid = queryMap.get("dealid");
				if (queryMap.containsKey("play"))
					play = queryMap.get("play");
				if (queryMap.containsKey("locid"))
					loc = queryMap.get("locid");
				if (queryMap.containsKey("notify"))
					notify = queryMap.get("notify");
				if (queryMap.containsKey("home"))
					home = queryMap.get("home");
			}
			// tourstop is matched as a case-sensitive prefix, while the other segment names must
			// match exactly, ignoring case.
			if (lastSegment.startsWith("tourstop")) {
				int tourstopID = -1;
				if (tsid != null && tsid.length() > 0) {
					try {
						tourstopID = Integer.valueOf(tsid);
					} catch (NumberFormatException e) { }
				} 
				// The id must parse to a positive int. A non-numeric, zero or negative id leaves
				// the branch and falls through to Explore.
				if (tourstopID > 0) {
					// A notify parameter with a value cancels the notification with this fixed id
					// before the stop opens.
					if (notify != null) {
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(597435653);
					}
					// play and home count as true when their value contains the letter t, so both
					// play=true and play=t qualify.
					TourStop.launch(this, tourstopID, -1, -1, loc, play != null && play.contains("t"), home != null && home.contains("t"), getString(R.string.exit_label), null);		
					finish();
					return;
				}
			} else if (lastSegment.equalsIgnoreCase("customtour")) {
				int customtourid = -1;
				if (ctid != null && ctid.length() > 0) {
					try {
						customtourid = Integer.valueOf(ctid);
					} catch (NumberFormatException e) { }
				} 
				if (customtourid > 0) {
					CustomTour.launch(this, -1, customtourid, -1, loc, play != null && play.contains("t"), getString(R.string.exit_label), null);
					finish();
					return;
				}
			} else if (lastSegment.equalsIgnoreCase("tour")) {
				int toursid = -1;
				if (tid != null && tid.length() > 0) {
					try {
						toursid = Integer.valueOf(tid);
					} catch (NumberFormatException e) { }
				} 
				if (toursid > 0) {
					Tour.launch(this, -1, -1, toursid, loc, play != null && play.contains("t"), getString(R.string.exit_label), null);	
					finish();
					return;
				}
			} else if (lastSegment.equalsIgnoreCase("bizpage")) { 
				int bpid2 = -1;
				if (bpid != null && bpid.length() > 0) {
					try {
						bpid2 = Integer.valueOf(bpid);
					} catch (NumberFormatException e) { }
				}
				int bannerid2 = -1;
				if (bannerid != null && bannerid.length() > 0) {
					try {
						bannerid2 = Integer.valueOf(bannerid);
					} catch (NumberFormatException e) { }
				}
				int campid2 = -1;
				if (campid != null && campid.length() > 0) {
					try {
						campid2 = Integer.valueOf(campid);
					} catch (NumberFormatException e) { }
				}		
				// Only bpid must be positive; bannerid and campid are passed as -1 when absent or
				// invalid.
				if (bpid2 > 0) {
					BizPage.startBizPage(this, bpid2, bannerid2, campid2, cb);
					finish();
					return;
				}
			} else if (lastSegment.equalsIgnoreCase("deal")) { 
				int dealid2 = -1;
				if (dealid != null && dealid.length() > 0) {
					try {
						dealid2 = Integer.valueOf(dealid);
					} catch (NumberFormatException e) { }
				}
				int bpid2 = -1;
				if (bpid != null && bpid.length() > 0) {
					try {
						bpid2 = Integer.valueOf(bpid);
					} catch (NumberFormatException e) { }
				}
				int bannerid2 = -1;
				if (bannerid != null && bannerid.length() > 0) {
					try {
						bannerid2 = Integer.valueOf(bannerid);
					} catch (NumberFormatException e) { }
				}
				int campid2 = -1;
				if (campid != null && campid.length() > 0) {
					try {
						campid2 = Integer.valueOf(campid);
					} catch (NumberFormatException e) { }
				}		
				// Only dealid must be positive; the other ids may be passed as -1.
				if (dealid2 > 0) {
					Deal.launch(this, dealid2, bpid2, bannerid2, campid2, cb, null);	
					finish();
					return;
				}
			} 
		}
		// Reached by any valid link that no branch launched, such as an unknown segment or a
		// missing id.
		Explore.launch(this);		
		finish();
	}
}
