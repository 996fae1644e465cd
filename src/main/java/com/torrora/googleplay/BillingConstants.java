package com.torrora.googleplay;

/**
 * Constants used by the billing requests.
 */
public class BillingConstants {
    /**
     * Request id returned by a request that has no id of its own.
     */
    public static  long NO_REQUEST_ID = -1;


}
