package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it): why an ad failed.
 */
public class AdError {
    private final String mMessage;

    public AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // Gives only the message; the SDK's AdError gives a log string with code and domain too.
        return mMessage;
    }
}
