package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded interstitial (no registry here serves the
 * SDK). Like the SDK it answers later on the main looper: a load gives an ad while the context has
 * a connected network, and a show is seen, earns its reward, then is dismissed.
 */
public class RewardedInterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        answerLoad(context, () -> callback.onAdLoaded(new RewardedInterstitialAd()), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // Always rewards, with an empty type and amount 0; the SDK rewards only when the user
        // earns it.
        answerShow(() -> rewardListener.onUserEarnedReward(new RewardItem("", 0)));
    }
}
