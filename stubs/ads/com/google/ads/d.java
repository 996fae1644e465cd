/*
 * Stand-in for com.google.ads.d, the error code of the obfuscated (shrunk) Google AdMob banner
 * SDK, written for this project. Passed to b.a(a_2, d) when no ad is received; the stand-in AdView
 * only ever reports NO_FILL.
 */
package com.google.ads;

public enum d {
    NO_FILL
}
