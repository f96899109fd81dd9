/*
 * Turns rewarded-interstitial ad events into Android broadcasts sent through the stored Context.
 * Each event uses its method name as the intent action. The readiness and shown events repeat that
 * name in a "message" extra, while a close carries only the reward decision. A failed show is
 * reported as a close without reward, so receivers handle both endings through the same action.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public final class TTPNativeRewardedInterstitialsDelegate implements TTPRewardedInterstitialsDelegate {
    private final String TAG = TTPNativeRewardedInterstitialsDelegate.class.getSimpleName();
    private final Context mContext;

    public TTPNativeRewardedInterstitialsDelegate(Context context) {
        mContext = context;
    }

    @Override
    public void adIsNotReady() {
        Log.d("yynl", "tt_plugins_rewardedinterstitials adIsNotReady");
        Intent intent = new Intent("adIsNotReady");
        intent.putExtra("message", "adIsNotReady");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void adIsReady() {
        Log.d("yynl", "tt_plugins_rewardedinterstitials adIsReady");
        Intent intent = new Intent("adIsReady");
        intent.putExtra("message", "adIsReady");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onShown() {
        Log.d("yynl", "tt_plugins_rewardedinterstitials onShown");
        Intent intent = new Intent("onShown");
        intent.putExtra("message", "onShown");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onClosedWithResult(JSONObject result) {
        Log.d("yynl", "onClosedWithResult");
        // Reward stays false unless the result holds shouldReward as true; a missing key also
        // yields false.
        boolean reward = false;
        if (result != null) {
            reward = result.optBoolean("shouldReward", false);
        }
        Intent intent = new Intent("onClosedWithResult");
        // The extra is null when no result object arrived, so a missing result stays distinct from
        // an explicit false reward.
        intent.putExtra("result", result != null ? reward : null);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onShowFailed() {
        try {
            // Builds the close result from a fixed literal; the catch exists only because the
            // JSONObject constructor declares JSONException.
            onClosedWithResult(new JSONObject("{\"shouldReward\":false}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
