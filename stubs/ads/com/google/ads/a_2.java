/*
 * Stand-in for com.google.ads.a_2, the "ad" type of the obfuscated (shrunk) Google AdMob banner
 * SDK, written for this project. The app only passes it to its listeners; AdView is one.
 */
package com.google.ads;

public interface a_2 {
}
