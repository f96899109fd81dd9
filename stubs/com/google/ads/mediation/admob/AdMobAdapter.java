package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter, which no registry here serves: only its
 * class names the network extras of a request.
 */
public final class AdMobAdapter {
}
