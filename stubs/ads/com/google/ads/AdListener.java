/*
 * Stand-in for com.google.ads.AdListener (AdMob banner SDK), written for this project: the
 * listener under its readable name. It is a b, so it can be given to AdView.setAdListener(b).
 */
package com.google.ads;

public interface AdListener extends b {
}
