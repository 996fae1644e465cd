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

/**
 * Remove Deal favorites on the server in a background task.
 *
 */
class MyFaveDealRemoveTask extends BackgroundTask
{
  final MyFaveDeal activity;

  /**
   * Constructor initializes fields and parent class.
   *
   * @param a  MyFaveDeal activity viewing the list of Deals
   */
  MyFaveDealRemoveTask(MyFaveDeal a)
  {
    this.activity = a;
  }

  /**
   * Remove the deals specified in the parameters from the favorites collection.
   *
   * @param params  variable list of parameters for the task
   * @return the String returned by the server
   */
  public String removeFave(String... params)
  {
    String dealURI  = "";
    String response = null;
    // The same 5000 ms limit applies to connecting and to each read.
    int     timeout = 5000;
    HttpsURLConnection conn = null;
    OutputStream       os   = null;
    IxsanoConstants gc = new IxsanoConstants();

    // Fetch the URL for removing Deal favorites.
    dealURI = gc.string2FromJNI("removeDealFavesURL");

    // Get the parameters needed for the service call.
    ArrayList params1 = this.activity.helper.getCommonParams(this.activity);

    // Add in parameters for filter and paging.
    params1 = this.activity.addPagingParams(params1);

    // add the IDs to be removed
    if ((params[0] != null) && (params[0].equals("AllExpired")))
    {
      // Only the exact, case-sensitive "AllExpired" marker sends a type pair instead of IDs.
      // Paging parameters are sent in both cases.
      params1.add("type");
      params1.add("AllExpired");
    }
    else
    {
      // Any other first argument, including null, is sent as the ids value. Arguments after the
      // first are ignored.
      params1.add("ids");
      params1.add(params[0]);
    }

    // Convert sub-parameters into a single string.
    String subParamString = this.activity.helper.buildQueryString(params1);

    try
    {
      // Create a connection to the service URL, with given timeout.
      URL url = new URL(dealURI);
      conn = (HttpsURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      conn.setConnectTimeout(timeout);
      conn.setReadTimeout(timeout);
      conn.setRequestProperty("User-Agent","IxsanoAndroid");
      conn.connect();

      // Send the service parameters
      if (subParamString.length() > 0)
      {
        // The body is written only when the parameter string is not empty.
        try
        {
          os = conn.getOutputStream();
          OutputStreamWriter outWriter = new OutputStreamWriter(os);
          outWriter.write(subParamString);
          outWriter.flush();
          // Closing the writer also closes os. The finally block still closes os if the write or
          // flush throws.
          outWriter.close();
        }
        finally
        {
          if (os != null)
          {
            os.close();
          }
        }
      }

      // Read the response from the server.
      try
      {
    	StringBuffer data = new StringBuffer();
        InputStream in = null;

        try
        {
          in = conn.getInputStream();

          if (in != null)
          {
            String line = "";
            BufferedReader inReader = new BufferedReader(new InputStreamReader(in));

            do
            {
              line = inReader.readLine();
              if (line != null)
              {
                // readLine drops line breaks, so a reply of "RemoveOK" followed by a newline still
                // matches in onRemoveResult.
                data.append(line);
              }
            } while (line != null);
          } // end if (in != null)

          response = data.toString();
        } // end try
        finally
        {
          if (in != null)
          {
            in.close();
          }
        } // end finally
      } // end try
      catch (IOException e)
      {
        // Log a message that something went wrong
        this.activity.logError("Problem in Android.MyFaveTS.IOException: Could not remove favorite tour stop = " + params[0] + " for " + subParamString + ". Message is " + e.getMessage());
        // Every failure leaves null, which onRemoveResult reports as a removal error.
        response = null;
      } // end catch (IOException)
      catch (Exception e)
      {
        // Log a message that something went wrong
        this.activity.logError("Problem in Android.MyFaveTS.Exception: Could not remove favorite tour stop = " + params[0] + " for " + subParamString + ". Message is " + e.getMessage());
        response = null;
      } // end catch (Exception)
    }
    catch (IOException e)
    {
      // Log a message that something went wrong
      this.activity.logError("Problem in Android.MyFaveTS.IOException: Could not remove favorite tour stop = " + params[0] + " for " + subParamString + ". Message is " + e.getMessage());
      response = null;
    }
    catch (Exception e)
    {
      // Log a message that something went wrong
      this.activity.logError("Problem in Android.MyFaveTS.Exception: Could not remove favorite tour stop = " + params[0] + " for " + subParamString + ". Message is " + e.getMessage());
      response = null;
    }
    finally
    {
      // Close connection to service.
      try
      {
        conn.disconnect();
      }
      catch (Exception e)
      {
        // Here a failed disconnect yields null, not "Problem", so it is also reported as a removal
        // error.
        this.activity.logError("Problem in Android.MyFaveTS.Exception: Exception while closing streams for RemoveFaves URL is " + subParamString + ". Message is " + e.getMessage());
        response = null;
      }
    }

    return response;
  }

  /**
   * Check the result of the removal request and report it.
   *
   * @param result  String returned by the server
   */
  public void onRemoveResult(String result)
  {
    // Only the exact, case-sensitive reply "RemoveOK" counts as success. Null, empty text and any
    // other reply show the removal error.
    if ((result != null) && (result.equals("RemoveOK")))
    {
      this.activity.onRemoveDone();
    }
    else
    {
      this.activity.showRemoveError();
    }
  }


  /* (non-Javadoc)
   * @see BackgroundTask#doInBackground(java.lang.Object[])
   */
  @Override
  public Object doInBackground(Object... params)
  {
    // removeFave reads only params[0]. The click listeners in this package pass a one-element
    // String array.
    return removeFave((String[])params);
  }

  /* (non-Javadoc)
   * @see BackgroundTask#onPostExecute(java.lang.Object)
   */
  @Override
  public void onPostExecute(Object result)
  {
    onRemoveResult((String)result);
  }
}
