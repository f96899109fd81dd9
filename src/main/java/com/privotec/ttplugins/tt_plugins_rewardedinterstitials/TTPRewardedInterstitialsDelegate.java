/*
 * Receives readiness changes and the show, failure and close events of a rewarded interstitial;
 * the close carries a JSON result.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials;

import org.json.JSONObject;

/**
 * Hears the rewarded interstitials service's events.
 */
public interface TTPRewardedInterstitialsDelegate {
    void adIsReady();

    void adIsNotReady();

    void onShown();

    void onShowFailed();

    void onClosedWithResult(JSONObject result);
}
