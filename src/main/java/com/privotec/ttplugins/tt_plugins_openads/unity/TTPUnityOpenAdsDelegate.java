/*
 * Unity-side counterpart that forwards open-ad events to the Unity layer through the
 * TTPUnityMessenger supplied at construction, pairing a Unity method name with a string payload.
 * Shown and loading-screen show send an empty payload, close sends the ad properties as JSON text,
 * and loading-screen close sends a one-field JSON object. Load and show-failure callbacks are only
 * logged.
 */
package com.privotec.ttplugins.tt_plugins_openads.unity;

import android.util.Log;

import com.privotec.ttplugins.tt_plugins_openads.TTPOpenAdsDelegate;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TTPUnityOpenAdsDelegate.
 *
 */
public final class TTPUnityOpenAdsDelegate implements TTPOpenAdsDelegate {
    // private data members -------------------------------------------------------------------------------------------
    private       final String TAG = TTPUnityOpenAdsDelegate.class.getSimpleName();
    private final TTPUnityMessenger mUnityMessenger;

    // public methods -------------------------------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param unityMessenger Unity messenger.
     */
    public TTPUnityOpenAdsDelegate(TTPUnityMessenger unityMessenger) {
        mUnityMessenger = unityMessenger;
    }

    // TTPOpenAdsDelegate interface methods ---------------------------------------------------------------------------
    @Override
    public void onLoaded() {
        Log.d(TAG, "onLoaded");
    }

    @Override
    public void onShown() {
        Log.d(TAG, "onShown");

        mUnityMessenger.unitySendMessage("OnOpenAdShown", "");
    }

    @Override
    public void onShowFailed() {
        Log.d(TAG, "onShowFailed");
    }

    @Override
    public void onClosed(JSONObject openAdProperties) {
        Log.d(TAG, "onClosed");
        // A null properties object becomes "", so the Unity handler receives either JSON text or
        // an empty string and must accept both.
        mUnityMessenger.unitySendMessage("OnOpenAdClosed", (null != openAdProperties) ? openAdProperties.toString() : "");
    }

    // additional methods
    @Override
    public void showLoadingScreen() {
        Log.d(TAG, "showLoadingScreen");

        mUnityMessenger.unitySendMessage("ShowLoadingScreen", "");
    }

    @Override
    public void closeLoadingScreen(boolean success) {
        Log.d(TAG, "closeLoadingScreen result: " + (success ? "YES" : "NO"));

        // The payload is built as JSON: success true gives {"result":true} and false gives
        // {"result":false}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", success);
        } catch (JSONException e) {
            // do nothing
        }
        // The send sits after the try block, so it happens whether or not put succeeded.
        mUnityMessenger.unitySendMessage("CloseLoadingScreen", obj.toString());
    }
}
