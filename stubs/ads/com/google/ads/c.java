/*
 * Stand-in for com.google.ads.c, the ad request of the obfuscated (shrunk) Google AdMob banner
 * SDK, written for this project. Holds the keywords; nothing is sent anywhere.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class c {
    private final Set<String> keywords = new HashSet<String>();

    /** Sets the request's keywords. */
    public c a(Set<String> keywords) {
        this.keywords.clear();
        if (keywords != null) this.keywords.addAll(keywords);
        return this;
    }
}
