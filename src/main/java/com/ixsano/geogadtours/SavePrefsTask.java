/*
 * Sends the four preference values to the server over HTTPS and reports the outcome on the MyPrefs
 * screen. doInBackground casts its arguments to strings and calls sendSavePrefs, which appends
 * them after the helper's common parameters, posts the form-encoded query and joins the reply
 * lines. onPostExecute passes the text to handleSavePrefsResult: an exact "PrefsOK" calls
 * showSaved, while any other reply, or null from a failed request, calls showSaveError.
 */
package com.ixsano.geogadtours;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

class SavePrefsTask extends BackgroundTask {
 
    final MyPrefs prefs;

    SavePrefsTask(MyPrefs prefs) {
        this.prefs = prefs;
    }
    
    /**
     * Needs at least four values, ordered units, location time, location access and resolution as
     * SavePrefsClickListener passes them; fewer throws before any request is made.
     */
    public String sendSavePrefs(String... prefValues) {
    	 String prefResult = null;
         String prefURL = new IxsanoConstants().string2FromJNI("saveMyPrefURL");
         // Common parameters come from the application context here, not from the MyPrefs
         // instance.
         ArrayList <String> paramArray = prefs.helper.getCommonParams(prefs.getApplicationContext());
         // Names and values alternate: lu, time, cl and res each precede prefValues 0 to 3.
         paramArray.add("lu");
         paramArray.add(prefValues[0]);
         paramArray.add("time");
         paramArray.add(prefValues[1]);
         paramArray.add("cl");
         paramArray.add(prefValues[2]);
         paramArray.add("res");
         paramArray.add(prefValues[3]);
         String prefQuery = prefs.helper.buildQueryString(paramArray);
         HttpsURLConnection urlConnection = null;
         try {
             URL url = new URL(prefURL);
             urlConnection = (HttpsURLConnection) url.openConnection();
             urlConnection.setRequestMethod("POST");
             urlConnection.setDoInput(true);
             urlConnection.setDoOutput(true);
             urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
             // Both timeouts are 30000 ms, thirty seconds, six times the five-second limits of the
             // purchase and favorite requests.
             urlConnection.setConnectTimeout(30000);
             urlConnection.setReadTimeout(30000);
             urlConnection.setRequestProperty("User-Agent", "TourGuideAndroid");
             urlConnection.connect();
             if (prefQuery.length() > 0) {
                 OutputStream os = null;
                 try {
                     os = urlConnection.getOutputStream();
                     OutputStreamWriter osw = new OutputStreamWriter(os);
                     osw.write(prefQuery);
                     osw.flush();
                     osw.close(); 
                 }
                 finally {
                     if (os != null) os.close();
                 }
             }
             StringBuffer sb = new StringBuffer();
             InputStream is = null;
             try {
                 is = urlConnection.getInputStream();
                 if (is != null) {
                     BufferedReader br = new BufferedReader(new InputStreamReader(is));
                     String inputLine;
                     // readLine drops line breaks, so reply lines "Prefs" and "OK" join into
                     // "PrefsOK".
                     while ((inputLine = br.readLine()) != null) {
                         sb.append(inputLine);
                     }
                 }
                 prefResult = sb.toString();
             }
             finally {
              if (is != null) is.close();
             }
         } catch (IOException e) {
          prefs.logProblem("Problem in Android.MyPrefs.IOException: Could not send user prefs for " + prefQuery + ". Message is " + e.getMessage());
          return null;
        } catch (Exception e) {
          prefs.logProblem("Problem in Android.MyPrefs.Exception: Could not send user prefs for " + prefQuery + ". Message is " + e.getMessage());
          return null;
        } finally {
         // If disconnect throws, this return of null overrides the value from the try block, so
         // the result is handled as a save error.
         try {
          urlConnection.disconnect();
         } catch (Exception e) {
          prefs.logProblem("Problem in Android.MyPrefs.Exception: Exception while closing streams for ProcessPrefs URL is " + prefQuery + ". Message is " + e.getMessage());
          return null;
         }
        }
        return prefResult;
    }

    @Override
    public void onPostExecute(Object result) {
        handleSavePrefsResult((String) result);
    }

    @Override
    public Object doInBackground(Object... params) {
        return sendSavePrefs((String[]) params);
    }

    public void handleSavePrefsResult(String prefsResult) {
        // Matching is exact and case-sensitive, so "prefsok" calls showSaveError.
        if (prefsResult!=null && prefsResult.equals("PrefsOK")) {
            prefs.showSaved();
        }
        else {
            prefs.showSaveError();
        }
    }

}
