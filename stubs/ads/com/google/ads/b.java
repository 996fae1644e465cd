/*
 * Stand-in for com.google.ads.b, the ad listener of the obfuscated (shrunk) Google AdMob banner
 * SDK, written for this project. Implemented by the app's *AdListener classes.
 * d(ad) = an ad was received; a(ad, error) = no ad could be received;
 * a(ad), b(ad), c(ad) = the ad opened a screen, the screen was dismissed, the user left the app.
 * The stand-in AdView only ever calls a(ad, error).
 */
package com.google.ads;

public interface b {
    void a(a_2 ad);

    void a(a_2 ad, d error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);
}
