/*
 * Hostname check installed on the login connection by LoginTask. It accepts a host only when the
 * default HttpsURLConnection verifier accepts it.
 */
package com.ixsano.geogadtours;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class LoginHostnameVerifier implements HostnameVerifier {
	final LoginTask loginTask;
	
	LoginHostnameVerifier(LoginTask loginTask) {
		this.loginTask = loginTask;
	}
	
    public boolean verify(String hostname, SSLSession session) {
    	// delegate to the platform's standard hostname check
    	boolean g = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        return g;
    } 
}
