/*
 * Checks in the background whether the device is online and the check server answers, then reports
 * a boolean to BackupService.handleCheckResult on the main thread. doInBackground calls
 * checkOnline, which returns false without a network and otherwise runs checkServer. checkServer
 * POSTs a form-encoded query and returns true only for an HTTP 200 response whose body is exactly
 * OK. Every error path releases the connection and yields false, so the service treats it as
 * offline.
 */
package com.ixsano.geogadtours.backup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.ixsano.geogadtours.IxsanoConstants;
import com.ixsano.geogadtours.AppHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionCheckTask extends AsyncTask
{
    final BackupService service;
    long lastCheck = 0;
    boolean testMode = false;

    public ConnectionCheckTask(BackupService caller)
    {
        service = caller;
    }

    protected Boolean checkOnline(Void... contents)
    {
        return isNetworkAvailable(service.getApplicationContext()) ? checkServer(service.getApplicationContext()) : false;//check if network is available
    }

    protected void reportResult(Boolean connected)
    {
        service.handleCheckResult(connected.booleanValue());
    }

    //Check if there is any connection
    public boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which counts as offline.
        return activeNetworkInfo == null ? false : activeNetworkInfo.isAvailable();
    }

    public boolean checkServer(Context context)
    {
        HttpsURLConnection c = null;
        InputStream is = null;
        String queryString = "";
        AppHelper helper = new AppHelper();
        ArrayList<String> queryComponents;

        // In testMode the common parameters are replaced by the single pair testing, true.
        if(testMode)
        {
            queryComponents = new ArrayList<String>();
            queryComponents.add("testing");
            queryComponents.add("true");
        }
        else
            queryComponents = helper.getCommonParams(context);

        queryString = helper.buildQueryString(queryComponents);

        try
        {
            IxsanoConstants externals = new IxsanoConstants();
            // The target address is the string string2FromJNI returns for this key; a malformed
            // value throws here and ends in release, giving false.
            URL url = new URL(externals.string2FromJNI("checkConnURL"));
            c = (HttpsURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestProperty("User-Agent", "IxsanoAndroid");
            c.connect();
        }
        catch (IOException e)
        {
            // release always returns false, so each failure returns its result directly after the
            // error stream is drained and the connection closed.
            return release(c);
        }
        catch (Exception e)
        {
            return release(c);
        }

        try
        {
            // An empty query string sends no body at all, though the request is still made as a
            // POST.
            if((c != null) && (queryString.length() > 0))
            {
                OutputStream os = null;
                try
                {
                    os = c.getOutputStream();
                    OutputStreamWriter wr = new OutputStreamWriter(os);
                    wr.write(queryString);
                    wr.flush();
                    wr.close();
                }
                catch (IOException e)
                {
                    return release(c);
                }
                catch (Exception e)
                {
                    return release(c);
                }
                finally
                {
                    if(os != null)
                        os.close();
                }
            }
        }
        catch (IOException e)
        {
            return release(c);
        }
        catch (Exception e)
        {
            return release(c);
        }

        //Check Response from Server
        String response = null;
        try
        {
            try
            {
                int responseCode;
                // getResponseCode completes the request; any code other than 200 leaves response
                // null and the method returns false.
                responseCode = c.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    //read response stream
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    BufferedReader in;
                    try
                    {
                        is = c.getInputStream();
                        if (is != null)
                        {
                            in = new BufferedReader(new InputStreamReader(is));
                            // readLine drops line endings and the lines are joined with nothing
                            // between them, so a body of OK followed by a newline still compares
                            // equal to OK.
                            while ((line = in.readLine()) != null)
                                buffer.append(line);
                        }
                        response = buffer.toString();
                    }
                    catch (IOException e)
                    {
                        return false;
                    }
                    finally
                    {
                        if(is != null)
                            is.close();
                    }
                }

            }
            catch (IOException e)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            // The connection is released on success and failure alike; the false that release
            // returns is ignored here.
            release(c);
        }

        if(response == null)
            return false;

        return response.equals("OK");
    }

    private boolean release(HttpsURLConnection c)
    {
        // A null connection means openConnection never succeeded, so there is nothing to drain or
        // disconnect.
        if(c == null)
            return false;
        try
        {
            InputStream es = c.getErrorStream();
            if(es != null)
            {
                byte[] buf = new byte[1024];
                // The error stream is read to its end and closed before disconnect; errors here
                // are ignored because the result is false either way.
                while(es.read(buf) != -1) { }
                es.close();
            }
        }
        catch (Exception e) { }
        c.disconnect();
        return false;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return checkOnline();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the main thread; doInBackground always returns a Boolean, so the cast holds.
        reportResult((Boolean)result);
    }
}
