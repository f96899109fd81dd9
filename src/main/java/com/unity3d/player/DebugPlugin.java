/*
 * Gives Unity debug helpers for a short and a long vibration and a "NO VIDEO" toast. The current
 * Unity activity and the system vibrator are looked up lazily and kept in static fields shared by
 * all instances.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

public class DebugPlugin {

	public static Activity curActivity;
	public static Vibrator vibrator;

	public DebugPlugin() {

	}

	public boolean showDebugView() {
		Log.v("pxl unityToAndroid", "showDebugView");
		return false;
	}

	/**
	 * Fills each cache only while it is null, so later calls keep the first activity and vibrator
	 * seen.
	 */
	public static void setVibratorParms() {
		if (curActivity == null) {
			curActivity = UnityPlayer.currentActivity;
		}

		if (vibrator == null) {
			vibrator = (Vibrator) curActivity.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	// Short vibration
	public void VibrateShort() {
		setVibratorParms();
		// The duration is in milliseconds, so this pulse lasts 5 ms and the long one lasts 20 ms.
		vibrator.vibrate(5);
	}

	// Long vibration
	public void VibrateLong() {
		setVibratorParms();
		vibrator.vibrate(20);
	}

	// Shows a "NO VIDEO" toast
	public void ShowToast() {
		if (curActivity == null) {
			curActivity = UnityPlayer.currentActivity;
		}
		Toast.makeText(curActivity, "NO VIDEO", Toast.LENGTH_SHORT).show();
	}
}
