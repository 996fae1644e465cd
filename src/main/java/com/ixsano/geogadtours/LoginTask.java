/*
 * Logs the user in as a background task. requestLogin posts the form fields, URL-encoded as UTF-8,
 * to a login URL read from native constants and returns the reply text, and handleLoginResponse
 * parses that reply as JSON. A reply with a Nickname counts as success: it stores the user's
 * preferences and session on the login screen. Otherwise errorMsg and Hint drive the error and
 * hint views, and the form page is shown again at the end either way.
 */
package com.ixsano.geogadtours;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class LoginTask extends BackgroundTask {
	final LoginCall loginCall;
	
	LoginTask(LoginCall loginCall) {
		this.loginCall = loginCall;
	}
	
	/**
	 * Returns null when no login URL is configured and "Error" on an IOException; otherwise it
	 * returns the reply body. Both of those failure values are handled differently downstream.
	 */
	public String requestLogin (String... params) {
		InputStream in = null;
		OutputStream out = null;
		String result = "Error";
		IxsanoConstants gadgetConst = new IxsanoConstants();
        StringBuffer data = new StringBuffer(gadgetConst.string2FromJNI("loginURL"));
		// A null result makes handleLoginResponse show the network error, not a login error.
		if (data.length() == 0) return null;
		try {
            URL url = new URL(data.toString());
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setHostnameVerifier(new LoginHostnameVerifier(this));
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuffer pString = new StringBuffer();//encoded parameters
    		String CRLF = "";
            // Null or blank fields are left out; the others are appended URL-encoded after trimming.
            if (params[0] != null) {
    			String t = params[0].trim();
    			if (t != null && t.length() > 0) {
    				if (pString.length() > 0) CRLF = "&";
    				pString.append(CRLF+"loginEmail="+URLEncoder.encode(t, "utf-8"));
    			}
            }
            if (params[1] != null) {
    			String t = params[1].trim();
    			if (t != null && t.length() > 0) {
    				if (pString.length() > 0) CRLF = "&";
    				pString.append(CRLF+"loginPasswd="+URLEncoder.encode(t, "utf-8"));
    			}
            }
            if (params[2] != null) {
    			String t = params[2].trim();
    			if (t != null && t.length() > 0) {
    				if (pString.length() > 0) CRLF = "&";
    				pString.append(CRLF+"loginUID="+URLEncoder.encode(t, "utf-8"));
    			}
            }
            if (params[3] != null) {
    			String t = params[3].trim();
    			if (t != null && t.length() > 0) {
    				if (pString.length() > 0) CRLF = "&";
    				pString.append(CRLF+"loginPhoneNumber="+URLEncoder.encode(t, "utf-8"));
    			}
            }
            if (params[4] != null) {
    			String t = params[4].trim();
    			if (t != null && t.length() > 0) {
    				if (pString.length() > 0) CRLF = "&";
    				pString.append(CRLF+"loginDevice="+URLEncoder.encode(t, "utf-8"));
    			}
            }

			// The body is written and closed before the reply is read. The stream is closed in
			// finally so a failed write still releases it, and the exception then reaches the
			// IOException handler.
			try {
	    		out = urlConnection.getOutputStream();
				byte[] bytes = pString.toString().getBytes("utf-8");
	    		out.write(bytes);
	    		out.flush();
			} finally {
				if (out != null) out.close();
			}
			StringBuffer sb = new StringBuffer();
			try {
				in = urlConnection.getInputStream();
				if (in != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		    		String nextLine;
		            // readLine drops line breaks, so a reply spread over several lines is joined
		            // with nothing between them; the JSON parser does not depend on those breaks.
		            while ((nextLine = reader.readLine()) != null) {
		            	sb.append(nextLine);
		            }
				}
			} finally {
				if (in != null) in.close();
			}
			result = sb.toString();
        } catch (IOException e) {
        	AppHelper ixsanoHelper = new AppHelper();
        	ixsanoHelper.reportError(loginCall.getApplicationContext(), "Problem in Android.LoginCall: IOException = "+e.getMessage());
        	// "Error" is not JSON, so handleLoginResponse reports "Problem connecting to server."
        	// for it.
        	result = "Error";
        }
		return result;
	}

	/**
	 * Runs with the value returned by requestLogin. A null response is treated as a network
	 * failure, and any other text is parsed as a JSON object.
	 */
	public void handleLoginResponse(String response) {
        if (response == null)
        	loginCall.showNetworkError();
        else {
			String nickname = null, hint =  null, session = null, errorMsg = null;
	        int id = -1;
        	try {
	        	JSONObject jsonErrorObj = new JSONObject(response);
	        	nickname = jsonErrorObj.optString("Nickname", null);
	        	hint = jsonErrorObj.optString("Hint", null);
	        	session = jsonErrorObj.optString("Session", null);
	        	errorMsg = jsonErrorObj.optString("errorMsg", null);
	        	id = jsonErrorObj.optInt("CustomerID", -1);
	        	// The presence of a Nickname alone marks success, regardless of errorMsg. Each
	        	// missing preference falls back to the default shown before it is saved.
	        	if (nickname != null) {
	    			AppHelper ixsanoHelper = new AppHelper();
	        		String geoTime = jsonErrorObj.optString("GeoLocTime", "short");
	        		ixsanoHelper.setGeoLocTime(loginCall.getApplicationContext(), geoTime);
	        		String lu = jsonErrorObj.optString("LengthUnit", "mi");
	        		ixsanoHelper.setLengthUnit(loginCall.getApplicationContext(), lu);
	        		String res = jsonErrorObj.optString("VideoRes", "low");
	        		ixsanoHelper.setVideoRes(loginCall.getApplicationContext(), res);
	        		String cLA = jsonErrorObj.optString("CurrLocAccess", "check");
	        		ixsanoHelper.setCurrLocAccess(loginCall.getApplicationContext(), cLA);
	        		String l = jsonErrorObj.optString("Language", "en");
	        		ixsanoHelper.setLanguage(loginCall.getApplicationContext(), l);
	    			// The session is saved before onLoginSuccess, so the success handling can
	    			// already read it.
	    			loginCall.saveSession(id, nickname, session);
	    			loginCall.onLoginSuccess();
        		} else {
        			// Error and hint are shown or hidden independently, so a stale message from an
        			// earlier attempt is cleared when the new reply lacks it.
        			if (errorMsg != null) LoginCall.showLoginError(loginCall, errorMsg);
        			else loginCall.hideLoginError();
        			if (hint != null) loginCall.showHint(hint);
        			else loginCall.hideHint();
    	        }
        	} catch (JSONException e) {
        		// A reply that is not a valid JSON object lands here, including the "Error"
        		// marker.
        		LoginCall.showLoginError(loginCall, "Problem connecting to server.");
        	}
        }
        // This runs after every outcome, including success and a null response.
        loginCall.showFormPage();
    }

	@Override
	public Object doInBackground(Object... params) {
		return requestLogin((String[]) params);
	}
	
	@Override
	public void onPostExecute(Object serverResponse) {
		// Passes the server reply, or null, to handleLoginResponse.
		handleLoginResponse((String) serverResponse);
	}
}
