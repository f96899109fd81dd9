/*
 * Checks that a DebugPlugin made after the game activity is built ends up on
 * UnityPlayer.currentActivity, vibrates for 5 ms short and 20 ms long, toasts "NO VIDEO" and
 * reports no debug view.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.privotec.ttplugins.ttpunity.TTPUnityMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugPluginTest {
    @Test
    public void theGameScriptsVibrateAndToastOnTheCurrentActivity() {
        Robolectric.buildActivity(TTPUnityMainActivity.class).setup();
        DebugPlugin plugin = new DebugPlugin();

        plugin.VibrateShort();
        assertEquals(UnityPlayer.currentActivity, DebugPlugin.curActivity);
        // The vibrator shadow reports the duration of the latest vibration, so each check sees
        // only the call just made.
        assertEquals(5, shadowOf(DebugPlugin.vibrator).getMilliseconds());
        plugin.VibrateLong();
        assertEquals(20, shadowOf(DebugPlugin.vibrator).getMilliseconds());
        plugin.ShowToast();
        assertEquals("NO VIDEO", ShadowToast.getTextOfLatestToast());
        assertFalse(plugin.showDebugView());
    }
}
