/*
 * Stand-in for the ads SDK's interstitial ad, an ad service that the app names only as a field type.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherInterstitialAd {
}
