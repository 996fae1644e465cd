/*
 * Asks the server over HTTPS to remove favorites and, when it confirms, drops the checked entries
 * from MyFaves. doInBackground casts its arguments to strings and calls sendRemoveFave, which
 * builds a form-encoded POST from the helper's common parameters, the preference parameters
 * MyFaves adds and three id strings, then joins the reply lines. onPostExecute passes the text to
 * handleRemoveResult, which calls removeChecked only for an exact "RemoveOK" and showRemoveError
 * for any other reply or a failed request.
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

class RemoveFavesTask extends BackgroundTask {
 
    final MyFaves faves;
    
    RemoveFavesTask(MyFaves faves) {
        this.faves = faves;
    }
        
    /**
     * Expects at least three strings, in the order tids, ctids, tsids; fewer throws an
     * ArrayIndexOutOfBoundsException while the parameters are built, before the try block and its
     * logging.
     */
    public String sendRemoveFave(String... ids) {
    	 String faveResult = null;
         String faveURL = new IxsanoConstants().string2FromJNI("removeFavesURL");
         ArrayList <String> paramArray = faves.helper.getCommonParams(faves);
         paramArray = faves.addPrefsParams(paramArray);
         // Names and values alternate in the list, so each name is followed by its value, as
         // "type" is followed by "combo".
         paramArray.add("type");
         paramArray.add("combo");
         paramArray.add("tids");
         paramArray.add(ids[0]);
         paramArray.add("ctids");
         paramArray.add(ids[1]);
         paramArray.add("tsids");
         paramArray.add(ids[2]);
         String faveQuery = faves.helper.buildQueryString(paramArray);
         HttpsURLConnection urlConnection = null;
         try {
             URL url = new URL(faveURL);
             urlConnection = (HttpsURLConnection) url.openConnection();
             urlConnection.setRequestMethod("POST");
             urlConnection.setDoInput(true);
             urlConnection.setDoOutput(true);
             urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
             // Connect and read each give up after 5000 ms, five seconds; a timeout is an
             // IOException and leads to a null result.
             urlConnection.setConnectTimeout(5000);
             urlConnection.setReadTimeout(5000);
             urlConnection.setRequestProperty("User-Agent", "TourGuideAndroid");
             urlConnection.connect();
             if (faveQuery.length() > 0) {
                 OutputStream os = null;
                 try {
                     os = urlConnection.getOutputStream();
                     OutputStreamWriter osw = new OutputStreamWriter(os);
                     osw.write(faveQuery);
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
                     // readLine drops line breaks, so reply lines "Remove" and "OK" join into
                     // "RemoveOK".
                     while ((inputLine = br.readLine()) != null) {
                         sb.append(inputLine);
                     }
                 }
                 faveResult = sb.toString();
                 
             }
             finally {
              if (is != null) is.close();
             }
         } catch (IOException e) {
          faves.logProblem("Problem in Android.MyFaves.IOException: Could not remove favorite tour stop = " + ids[0] + " for " + faveQuery + ". Message is " + e.getMessage());
          return null;
        } catch (Exception e) {
          faves.logProblem("Problem in Android.MyFaves.Exception: Could not remove favorite tour stop = " + ids[0] + " for " + faveQuery + ". Message is " + e.getMessage());
          return null;
        } finally {
         // If disconnect throws, this return of null overrides the value from the try block, and
         // the outcome is handled as an error.
         try {
          urlConnection.disconnect();
         } catch (Exception e) {
          faves.logProblem("Problem in Android.MyFaves.Exception: Exception while closing streams for RemoveFaves URL is " + faveQuery + ". Message is " + e.getMessage());
          return null;
         }
        }
        return faveResult;
    }

    @Override
    public void onPostExecute(Object result) {
        handleRemoveResult((String) result);
    }

    @Override
    public Object doInBackground(Object... params) {
        return sendRemoveFave((String[]) params);
    }

    public void handleRemoveResult(String removeResult) {
        // equals is exact and case-sensitive: "removeok", or "RemoveOK" with a trailing space,
        // both lead to showRemoveError.
        if (removeResult!=null && removeResult.equals("RemoveOK")) {
            faves.removeChecked();
        }
        else {
            faves.showRemoveError();
        }
    }

}
