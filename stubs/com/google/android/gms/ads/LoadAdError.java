package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it): why an ad failed to load.
 */
public class LoadAdError extends AdError {
    /**
     * The SDK's constructor also takes code, domain, cause and response info.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
