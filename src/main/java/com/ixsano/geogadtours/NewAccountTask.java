/*
 * Registers a new account by POSTing form-encoded fields over HTTPS and reports the outcome to the
 * NewAccount activity. doInBackground passes its string parameters to postNewAccount, which
 * returns the response body or null. onPostExecute hands that value to handleResult, which picks
 * the message to show and redisplays the form. postNewAccount reads exactly eight strings in this
 * order: email, user name, password, verified password, hint, device id, phone number, device
 * type.
 */
package com.ixsano.geogadtours;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

class NewAccountTask extends BackgroundTask {

    //reference activity
    final NewAccount account;

    //constructor
    NewAccountTask(NewAccount account) {
        super();
        this.account = account;
    }

    //handle result
    public void handleResult(String s) {

        // Null stands for every failure postNewAccount reports: no URL, a non-200 status or an
        // IOException.
        if (s == null) {
            account.showNetworkError();
        }
        else if (s.equals("Success Verify")) {
            account.showSuccess();
        }
        else  {
            account.showError(s);
        }

        // Runs after all three outcomes, so the form is always shown again.
        account.showForm();

    }

    //for response from server
    public String postNewAccount(String ... text) {
        //get the url
        IxsanoConstants gc = new IxsanoConstants();
        // Looked up on each call. An empty URL makes the method return null before any connection
        // is opened.
        StringBuffer urlBuffer = new StringBuffer(gc.string2FromJNI("newaccountURL"));

        //result
        String result=null;

        if (urlBuffer.length() == 0) {
            return null;
        } else {

            // parameters list
            HttpsURLConnection connection = null;
            try {

                //initialize parameters
                URL url = new URL(urlBuffer.toString());
                // The URL must be https, since the connection is cast to HttpsURLConnection.
                connection = (HttpsURLConnection) url.openConnection();

                //verify the server host name
                connection.setHostnameVerifier(new NewAccountHostnameVerifier(this));

                //set the request method to the posted
                connection.setRequestMethod("POST");

                //enable input and output to and from server
                connection.setDoInput(true);		//incoming
                connection.setDoOutput(true);		//outgoing

                //disable caching
                connection.setUseCaches (false);

                //set content type
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                //string buffer for text
                StringBuffer buffer = new StringBuffer("");

                //append the email
                if(text[0] != null) {
                    String delim = "";
                    String t = text[0].trim();
                    if (t != null && t.length() > 0) {
                        if (buffer.length() > 0) {
                            delim = "&";
                        }
                        buffer.append(delim + "loginEmail=" + URLEncoder.encode(t, "utf-8"));
                    }
                }

                //append the user name
                if(text[1] != null) {
                    String delim = "";
                    String t = text[1].trim();
                    if (t != null && t.length() > 0) {
                        if (buffer.length() > 0) {
                            delim = "&";
                        }
                        buffer.append(delim + "loginName=" + URLEncoder.encode(t, "utf-8"));
                    }
                }

                //append the password
                if(text[2] != null) {
                    String delim = "";
                    String t = text[2].trim();
                    if (t != null && t.length() > 0) {
                        if (buffer.length() > 0) {
                            delim = "&";
                        }
                        buffer.append(delim + "loginPasswd=" + URLEncoder.encode(t, "utf-8"));
                    }
                }

                //append the verified password
                if(text[3] != null) {
                    String delim = "";
                    String t = text[3].trim();
                    if (t != null && t.length() > 0) {
                        if (buffer.length() > 0) {
                            delim = "&";
                        }
                        buffer.append(delim + "loginVerPasswd=" + URLEncoder.encode(t, "utf-8"));
                    }
                }

                //append the password hint
                if(text[4] != null) {
                    String delim = "";
                    String t = text[4].trim();
                    if (t != null && t.length() > 0) {
                        if (buffer.length() > 0) {
                            delim = "&";
                        }
                        buffer.append(delim + "loginHint=" + URLEncoder.encode(t, "utf-8"));
                    }
                }

                //append the device id
                if(text[5] != null) {
                    String delim = "";
                    String t = text[5].trim();
                    if (t != null && t.length() > 0) {
                        if (buffer.length() > 0) {
                            delim = "&";
                        }
                        buffer.append(delim + "loginUID=" + URLEncoder.encode(t, "utf-8"));
                    }
                }

                //append the phone number
                if(text[6] != null) {
                    String delim = "";
                    String t = text[6].trim();
                    if (t != null && t.length() > 0) {
                        if (buffer.length() > 0) {
                            delim = "&";
                        }
                        buffer.append(delim + "loginPhoneNumber=" + URLEncoder.encode(t, "utf-8"));
                    }
                }

                //append the device type
                if(text[7] != null) {
                    String delim = "";
                    String t = text[7].trim();
                    if (t != null && t.length() > 0) {
                        if (buffer.length() > 0) {
                            delim = "&";
                        }
                        buffer.append(delim + "loginDevice=" + URLEncoder.encode(t, "utf-8"));
                    }
                }

                //post to server
                OutputStream outputStream = null;
                // The body is fully written, and the stream closed in finally, before the response
                // code is read. The finally block releases the stream even if the write throws.
                try {
                    //get the stream
                    outputStream = connection.getOutputStream();

                    //write to the output stream the user log in parameters
                    outputStream.write(buffer.toString().getBytes("utf-8"));

                    //flush the stream
                    outputStream.flush();

                } finally {
                    // close the stream
                    if(outputStream != null) {
                        outputStream.close();
                    }
                }

                //get response content from server
                StringBuffer content = new StringBuffer();
                InputStream inputStream = null;

                try {
                    //if response is OK, read back content
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //get input stream
                        inputStream = connection.getInputStream();

                    } else {
                        // Any status other than 200 drops the connection and returns null, which
                        // handleResult shows as a network error.
                        connection.disconnect();
                        return null;
                    }

                    if(inputStream != null) {

                        //read the response line by line
                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                        //append lines
                        String line = "";
                        // readLine strips line breaks, so a multi-line body is joined into one
                        // string. A 200 reply with no body yields an empty string.
                        while ((line = in.readLine()) != null) {
                            content.append(line);
                        }
                    }

                } finally {
                    if(inputStream != null) {
                        inputStream.close();
                    }
                }

                result = content.toString();

            } catch (IOException e) {
                // Logs through the activity's helper and returns null. A malformed URL also lands
                // here, since MalformedURLException is an IOException.
                account.helper.reportError(account, "Problem in Android.NewAccount: IOException = " + e.getMessage());
                result = null;
            }


            return result;
        }
    }


    //callback
    @Override
    public Object doInBackground(Object... params) {
        // The cast needs the params array itself to be a String[]. An Object[] holding strings
        // would throw ClassCastException.
        return postNewAccount((String[]) params);
    }

    //callback
    @Override
    public void onPostExecute(Object result) {
        // postNewAccount returns only null or the response text, so the cast to String holds.
        handleResult((String) result);
    }




}
