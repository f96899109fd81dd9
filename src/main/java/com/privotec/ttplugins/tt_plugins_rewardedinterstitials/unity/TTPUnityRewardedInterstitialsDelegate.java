/*
 * Forwards rewarded-interstitial ad events to Unity through the injected messenger, naming a
 * receiving Unity method and passing a string payload. Both readiness events go to the same method
 * and differ only in the "loaded" flag of a small JSON object. Showing sends an empty payload, and
 * a close passes the result JSON as text. A failed show is reported as a close whose result says
 * no reward.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity;

import android.util.Log;

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import org.json.JSONException;
import org.json.JSONObject;

public final class TTPUnityRewardedInterstitialsDelegate implements TTPRewardedInterstitialsDelegate {
    private final String TAG = TTPUnityRewardedInterstitialsDelegate.class.getSimpleName();
    private final TTPUnityMessenger mUnityMessenger;

    public TTPUnityRewardedInterstitialsDelegate(TTPUnityMessenger unityMessenger) {
        mUnityMessenger = unityMessenger;
    }

    @Override
    public void adIsNotReady() {
        Log.d("yynl", "TTPRewardedInterstitial adIsNotReady");
        JSONObject json = new JSONObject();
        // The checked exception is swallowed, so the message is still sent and its payload is
        // {"loaded":false}.
        try {
            json.put("loaded", false);
        } catch (JSONException e) {
        }
        String result = json.toString();
        mUnityMessenger.unitySendMessage("OnRewardedInterstitialsReady", result);
    }

    @Override
    public void adIsReady() {
        Log.d("yynl", "TTPRewardedInterstitial adIsReady");
        JSONObject json = new JSONObject();
        try {
            json.put("loaded", true);
        } catch (JSONException e) {
        }
        String result = json.toString();
        mUnityMessenger.unitySendMessage("OnRewardedInterstitialsReady", result);
    }

    @Override
    public void onShown() {
        Log.d("yynl", "TTPRewardedInterstitial onShown");
        mUnityMessenger.unitySendMessage("OnRewardedInterstitialsShown", "");
    }

    @Override
    public void onClosedWithResult(JSONObject result) {
        Log.d("yynl", "TTPRewardedInterstitial onClosedWithResult result: " + result);
        // String.valueOf turns a null result into the text "null" rather than throwing, so Unity
        // always receives a payload.
        mUnityMessenger.unitySendMessage("OnRewardedInterstitialsClosed", String.valueOf(result));
    }

    @Override
    public void onShowFailed() {
        try {
            // Like a normal close, this sends OnRewardedInterstitialsClosed, here with
            // {"shouldReward":false} as its text.
            onClosedWithResult(new JSONObject("{\"shouldReward\":false}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
