/*
 * Android-side receiver of open-ad events that logs each callback under the class's simple name
 * and, for close, loading-screen show and loading-screen close, re-emits it as a broadcast through
 * the Context given at construction. Each broadcast's intent action equals the event name, so
 * receivers must register for exactly "onClosed", "showLoadingScreen" and "closeLoadingScreen".
 * Load, show and show-failure callbacks are only logged.
 */
package com.privotec.ttplugins.tt_plugins_openads.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privotec.ttplugins.tt_plugins_openads.TTPOpenAdsDelegate;

import org.json.JSONObject;

/**
 * TTPNativeOpenAdsDelegate.
 *
 */
public final class TTPNativeOpenAdsDelegate implements TTPOpenAdsDelegate {
    // private data members -------------------------------------------------------------------------------------------
    private       final String TAG = TTPNativeOpenAdsDelegate.class.getSimpleName();
    /**
     * Kept for the delegate's lifetime and used only to send broadcasts.
     */
    private final Context mContext;

    // public methods -------------------------------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param context context.
     */
    public TTPNativeOpenAdsDelegate(Context context) {
        mContext = context;
    }

    // TTPOpenAdsDelegate interface methods ---------------------------------------------------------------------------
    @Override
    public void onLoaded() {
        Log.d(TAG, "onLoaded");
    }

    @Override
    public void onShown() {
        Log.d(TAG, "onShown");
    }

    @Override
    public void onShowFailed() {
        Log.d(TAG, "onShowFailed");
    }

    @Override
    public void onClosed(JSONObject openAdProperties) {
        Log.d(TAG, "onClosed");

        // build broadcast intent
        Intent intent = new Intent("onClosed");
        // add data
        intent.putExtra("message", "onClosed");
        // Receivers get only the "message" extra, whose value repeats the action name; nothing
        // from openAdProperties is put into the intent.
        mContext.sendBroadcast(intent);
    }

    // additional methods
    @Override
    public void showLoadingScreen() {
        Log.d(TAG, "showLoadingScreen");

        // build broadcast intent
        Intent intent = new Intent("showLoadingScreen");
        // add data
        intent.putExtra("message", "showLoadingScreen");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void closeLoadingScreen(boolean success) {
        Log.d(TAG, "closeLoadingScreen");

        // build broadcast intent
        Intent intent = new Intent("closeLoadingScreen");
        // add data
        intent.putExtra("result", success);
        // The flag travels as a boolean extra under "result", so receivers read it as a boolean
        // rather than a string.
        mContext.sendBroadcast(intent);
    }
}
