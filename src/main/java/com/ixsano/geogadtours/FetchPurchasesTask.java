/*
 * Sends a request for the user's purchases over HTTPS and hands the reply text back to
 * MyPurchases. doInBackground casts its arguments and calls fetchPurchases, which builds a
 * form-encoded POST from the helper's common parameters plus the page parameters MyPurchases adds,
 * sends it and joins the reply lines. onPostExecute passes the string to handlePurchasesResult: a
 * "Problem" or "InputProblem" reply calls showNetworkError, and anything else, including null,
 * goes to MyPurchases.fetchPurchases.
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

class FetchPurchasesTask extends BackgroundTask {
 
    final MyPurchases purchases;

    FetchPurchasesTask(MyPurchases purchases) {
        this.purchases = purchases;
    }
        
    public String fetchPurchases(Void... params) {
    	 String purchasesResult = null;
         // The endpoint is looked up by key through a new IxsanoConstants instance on each
         // request.
         String purchasesURL = new IxsanoConstants().string2FromJNI("myPurchasesURL");
         ArrayList <String> paramArray = purchases.helper.getCommonParams(purchases);
         // addPageParams returns the list to keep using, so its result replaces paramArray.
         paramArray = purchases.addPageParams(paramArray);
         String purchasesQuery = purchases.helper.buildQueryString(paramArray);
         HttpsURLConnection urlConnection = null;
         try {
             URL url = new URL(purchasesURL);
             urlConnection = (HttpsURLConnection) url.openConnection();
             urlConnection.setRequestMethod("POST");
             urlConnection.setDoInput(true);
             urlConnection.setDoOutput(true);
             urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
             // Connect and read each give up after 5000 ms, five seconds; a timeout surfaces as an
             // IOException and ends in a null result.
             urlConnection.setConnectTimeout(5000);
             urlConnection.setReadTimeout(5000);
             urlConnection.setRequestProperty("User-Agent", "TourGuideAndroid");
             urlConnection.connect();
             // An empty query skips writing a body and goes straight to reading the reply.
             if (purchasesQuery.length() > 0) {
                 OutputStream os = null;
                 try {
                     os = urlConnection.getOutputStream();
                     OutputStreamWriter osw = new OutputStreamWriter(os);
                     osw.write(purchasesQuery);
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
                     // readLine drops line breaks, so reply lines "a" and "b" are joined as "ab".
                     while ((inputLine = br.readLine()) != null) {
                         sb.append(inputLine);
                     }
                 }
                 purchasesResult = sb.toString();
             }
             finally {
              if (is != null) is.close();
             }
         } catch (IOException e) {
          purchases.logProblem("Problem in Android.MyPurchases.IOException: Could not get data for " + purchasesQuery + ". Message is " + e.getMessage());
          return null;
        } catch (Exception e) {
          purchases.logProblem("Problem in Android.MyPurchases.Exception: Could not get data for " + purchasesQuery + ". Message is " + e.getMessage());
          return null;
        } finally {
         // The finally block runs on every path; if disconnect throws, its return of "Problem"
         // overrides the value from the try block, and handlePurchasesResult then calls
         // showNetworkError.
         try {
          urlConnection.disconnect();
         } catch (Exception e) {
          purchases.logProblem("Problem in Android.MyPurchases.Exception: Exception while closing streams for Flag URL is " + purchasesQuery + ". Message is " + e.getMessage());
          return "Problem";
         }
        }
        return purchasesResult;
    }

    @Override
    public void onPostExecute(Object result) {
        handlePurchasesResult((String) result);
    }

    @Override
    public Object doInBackground(Object... params) {
        return fetchPurchases((Void[]) params);
    }

    public void handlePurchasesResult(String purchasesResult) {
        // The comparison ignores case, so "problem" also counts; null skips it and falls to the
        // else branch.
        if (purchasesResult!=null && (purchasesResult.equalsIgnoreCase("Problem") || purchasesResult.equalsIgnoreCase("InputProblem"))) {
            purchases.showNetworkError();
        }
        else {
            purchases.fetchPurchases(purchasesResult);
        }
    }

}
