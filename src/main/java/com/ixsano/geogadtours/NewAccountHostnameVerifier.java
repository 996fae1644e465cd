package com.ixsano.geogadtours;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class NewAccountHostnameVerifier implements HostnameVerifier {

    //parent class reference
    final NewAccountTask task;

    //constructor
    NewAccountHostnameVerifier(NewAccountTask task) {
        this.task = task;
    }

    /**
     * Hands the check to the platform default verifier, so hostname matching is the same as with
     * no custom verifier.
     */
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        //check the host name against the server certificate
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }

}
