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
 * Load information from the server in a background task.
 *
 */
class MyFavesLoadTask extends BackgroundTask
{
  final MyFaves activity;

  /**
   * Constructor initializes fields and parent class.
   *
   * @param a  MyFaves activity viewing the list of tours and tour stops
   */
  MyFavesLoadTask(MyFaves a)
  {
    this.activity = a;
  }

  /**
   * Fetch the favorites at the desired page from the server.
   *
   * @param params  variable list of parameters for the task (not used here)
   * @return the String returned from the server
   */
  public String fetchFaves(Void... params)
  {
    String faveURI  = "";
    String response = null;
    // The same 5000 ms limit applies to connecting and to each read, so a stalled server fails
    // after about 5 seconds per step.
    int     timeout = 5000;
    HttpsURLConnection conn = null;
    OutputStream       os   = null;
    // The service URL is looked up by key through IxsanoConstants and not held in this class.
    IxsanoConstants gc = new IxsanoConstants();

    // Fetch the URL for My Fave Tour page.
    faveURI = gc.string2FromJNI("myFavesURL");

    // Get the parameters needed for the service call.
    ArrayList params1 = this.activity.helper.getCommonParams(this.activity);

    // Add in parameters for paging.
    params1 = this.activity.addPrefsParams(params1);

    // Convert sub-parameters into a single string.
    String subParamString = this.activity.helper.buildQueryString(params1);

    // addPrefsParams above supplies the extra parameters for this screen, unlike the paging
    // parameters used by the Deal tasks.
    try
    {
      // Create a connection to the service URL, with given timeout.
      URL url = new URL(faveURI);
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
        // The body is written only when there are parameters. With none, the POST is sent with no
        // body.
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
            // Decoding uses the platform default charset.
            BufferedReader inReader = new BufferedReader(new InputStreamReader(in));

            do
            {
              line = inReader.readLine();
              if (line != null)
              {
                // readLine strips line breaks, so a multi-line reply is joined with no separator.
                data.append(line);
              }
            } while (line != null);
          } // end if (in != null)

          // A successful but empty reply yields "", not null.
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
        this.activity.logProblem("Problem in Android.MyFaves.IOException: Could not get data for " + subParamString + ". Message is " + e.getMessage());
        // Read failures, including an HTTP error status raised from getInputStream, leave null,
        // which onFetchResult hands to loadFromInfo.
        response = null;
      } // end catch (IOException)
      catch (Exception e)
      {
        // Log a message that something went wrong
        this.activity.logProblem("Problem in Android.MyFaves.Exception: Could not get data for " + subParamString + ". Message is " + e.getMessage());
        response = null;
      } // end catch (Exception)
    }
    catch (IOException e)
    {
      // Log a message that something went wrong
      this.activity.logProblem("Problem in Android.MyFaves.IOException: Could not get data for " + subParamString + ". Message is " + e.getMessage());
      response = null;
    }
    catch (Exception e)
    {
      // Log a message that something went wrong
      this.activity.logProblem("Problem in Android.MyFaves.Exception: Could not get data for " + subParamString + ". Message is " + e.getMessage());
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
        this.activity.logProblem("Problem in Android.MyFaves.Exception: Exception while closing streams for Flag URL is " + subParamString + ". Message is " + e.getMessage());
        // A failed disconnect replaces any data already read with "Problem", which onFetchResult
        // shows as a network error.
        response = "Problem";
      }
    }

    return response;
  }

  /**
   * Check for errors from server-based request and display favorites if none.
   *
   * @param result  String returned by the server
   */
  public void onFetchResult(String result)
  {
	// Only "Problem" and "InputProblem", in any letter case, show the network error. Null and
	// every other reply go to loadFromInfo.
	if ((result != null) && ((result.equalsIgnoreCase("Problem")) || (result.equalsIgnoreCase("InputProblem"))))
	{
      this.activity.showNetworkError();
	}
	else
	{
      // send the information from the server to be displayed
	  this.activity.loadFromInfo(result);
	}
  }


  /* (non-Javadoc)
   * @see BackgroundTask#doInBackground(java.lang.Object[])
   */
  @Override
  public Object doInBackground(Object... params)
  {
    // fetchFaves does not use the arguments.
    return fetchFaves((Void[])params);
  }

  /* (non-Javadoc)
   * @see BackgroundTask#onPostExecute(java.lang.Object)
   */
  @Override
  public void onPostExecute(Object result)
  {
    // The result may be null when the request failed.
    onFetchResult((String)result);
  }
}
