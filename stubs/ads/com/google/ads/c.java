/*
 * Stand-in for com.google.ads.c, the ad request of the obfuscated (shrunk) Google AdMob banner
 * SDK, written for this project. Takes the keywords; nothing is sent anywhere.
 */
package com.google.ads;

import java.util.Set;

public class c {
    /** Sets the request's keywords (the stand-in never fills, so they are not kept). */
    public c a(Set<String> keywords) {
        return this;
    }
}
