package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Part of the stand-in for the Google Mobile Ads SDK (no registry here serves it), not of the
 * SDK's API: what its full-screen ads share. Like the SDK it answers later, on the main looper.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback mFullScreenContentCallback;

    /**
     * Answers a load with the ad while the context has a connected network, else with a load error.
     */
    protected static void answerLoad(Context context, Runnable loaded, Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                loaded.run();
            } else {
                failed.accept(new LoadAdError("Network error"));
            }
        });
    }

    /**
     * The ad is seen; in a later post, it does what comes before its dismissal, then is dismissed.
     */
    protected void answerShow(Runnable beforeDismissal) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> mFullScreenContentCallback.onAdShowedFullScreenContent());
        // Dismissal follows straight after showing in the next post, whereas the SDK waits for the
        // user to close the ad.
        mainHandler.post(() -> {
            beforeDismissal.run();
            mFullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return mFullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mFullScreenContentCallback = callback;
    }
}
