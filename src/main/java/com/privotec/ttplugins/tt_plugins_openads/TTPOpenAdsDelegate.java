/*
 * Receives an open ad's load, show, failure and close events, plus requests to show and close the
 * loading screen.
 */
package com.privotec.ttplugins.tt_plugins_openads;

import org.json.JSONObject;

/**
 * Hears the open ads service's events.
 */
public interface TTPOpenAdsDelegate {
    void onLoaded();

    void onShown();

    void onShowFailed();

    void onClosed(JSONObject openAdProperties);

    void showLoadingScreen();

    void closeLoadingScreen(boolean success);
}
