/*
 * Robolectric tests that drive TTPRewardedInterstitialsImpl, either through a built
 * TTPUnityMainActivity or directly on a FakeHost service map, while the stub ad SDK answers loads
 * and shows on the main looper. A network is made known by a sticky connectivity broadcast and
 * then idling the main looper, which lets the stub's posted load answers run. Results are read
 * from what unityLog gives for the "OnRewarded" prefix and from FakeHost's events and popup calls.
 * Each test sets FakeHost's flags before or between calls.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials;

import static com.privotec.ttplugins.FakeHost.unityLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.privotec.ttplugins.FakeHost;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.Billing;
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;
import com.privotec.ttplugins.ttpunity.TTPUnityMainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTPRewardedInterstitialsImplTest {
    /**
     * These are the exact Unity messages expected each time the loaded state turns true or false.
     */
    private static final String READY = "OnRewardedInterstitialsReady({\"loaded\":true})";
    private static final String NOT_READY = "OnRewardedInterstitialsReady({\"loaded\":false})";

    /**
     * Built through setup, so it is created, started and resumed; it is the context of FakeHost's
     * service maps and owns the ConnectivityManager that one test clears.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A sticky broadcast also reaches receivers registered after it, so tests may call this before
     * building the ads object; idling then runs all posted work, including the stub's load answer.
     */
    private void networkReported() {
        activity.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGameShowsALoadedAdAndHearsTheReward() {
        Robolectric.buildActivity(TTPUnityMainActivity.class).setup();
        RewardedInterstitials ads = (RewardedInterstitials) ((TTPUnityMainActivity) UnityPlayer.currentActivity)
                .getServiceManager().getService(RewardedInterstitials.class);
        // No network has been reported yet, so nothing has loaded and show refuses.
        assertFalse(ads.show("level_end", false));

        networkReported();
        assertEquals(List.of(READY), unityLog("OnRewarded"));
        assertTrue(ads.show("level_end", false));
        shadowOf(Looper.getMainLooper()).idle();
        // show answers true at once, but its callbacks come only after idling: the ad is spent
        // (NOT_READY), shown, then closed with shouldReward true, since the stub grants the reward
        // before dismissing.
        assertEquals(List.of(READY, NOT_READY, "OnRewardedInterstitialsShown()",
                "OnRewardedInterstitialsClosed({\"shouldReward\":true})"), unityLog("OnRewarded"));

        // The idle above left exactly four messages, so the next load is not asked for straight
        // away; within one simulated second it is, and READY becomes the fifth message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(READY, unityLog("OnRewarded").get(4));
        // With no active network, reporting the change yields NOT_READY as the sixth message, and
        // the stub would fail any further load; subList(5, 6) checks only that message.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        networkReported();
        assertEquals(List.of(NOT_READY), unityLog("OnRewarded").subList(5, 6));
    }

    @Test
    public void aChangedGdprConsentIsForwardedOncePerNetworkAndACcpaOneSendsNothing() {
        FakeHost host = new FakeHost();
        host.consent = ConsentType.UA;
        TTPRewardedInterstitialsImpl ads = new TTPRewardedInterstitialsImpl(
                host.serviceMap(activity, Analytics.class, PrivacySettings.class), null);

        // Clearing drops anything construction sent, so only this update's forwards are counted.
        host.events.clear();
        host.consent = ConsentType.PA;
        ads.onConsentUpdate();
        List<String> forwarded = host.events("forwardConsentMode");
        // A change to PA is forwarded once to each of nine networks, applovin first and admob
        // last, with consent required and personalised ads both true.
        assertEquals(9, forwarded.size());
        assertEquals("forwardConsentMode {\"adNetwork\":\"applovin\",\"isConsentRequired\":true,"
                + "\"isUnderAge\":false,\"requestPersonalizedAds\":true}", forwarded.get(0));
        assertTrue(forwarded.get(8).contains("\"adNetwork\":\"admob\""));

        host.events.clear();
        // Repeating PA forwards nothing, and with ccpa set even a change to UA forwards nothing;
        // both cases must leave the one list below empty.
        ads.onConsentUpdate();
        host.ccpa = true;
        host.consent = ConsentType.UA;
        ads.onConsentUpdate();
        assertEquals(List.of(), host.events("forwardConsentMode"));

        host.ccpa = false;
        host.consent = ConsentType.NE;
        ads.onConsentUpdate();
        assertEquals(9, host.events("forwardConsentMode").size());
    }

    @Test
    public void unknownConsentHoldsCaching() {
        FakeHost host = new FakeHost();
        host.consent = ConsentType.UNKNOWN;
        TTPRewardedInterstitialsImpl ads = new TTPRewardedInterstitialsImpl(
                host.serviceMap(activity, Analytics.class, PrivacySettings.class), null);
        networkReported();
        // While consent is UNKNOWN, no ad request is made even with a network.
        assertEquals(List.of(), host.events("adRequest"));

        // onConsentUpdate is not called, so it is the second network report that leads to a loaded
        // ad.
        host.consent = ConsentType.PA;
        networkReported();
        assertTrue(ads.isReady(false));
    }

    @Test
    public void remoteConfigWithAnEmptyKeyOrDisableAdsStopsLoading() throws Exception {
        networkReported();
        String[] configs = {"{\"rewardedInterAdMobKey\":\"\"}",
                "{\"rewardedInterAdMobKey\":\"remote-key\",\"disableAds\":true}", "{\"rewardedInterAdMobKey\":\"remote-key\"}", "{}"};
        // Requests expected per config, by index: an empty AdMob key or disableAds true gives 0, a
        // set key gives 1, and {} also gives 1, so a missing key does not stop loading the way an
        // empty one does.
        int[] requests = {0, 0, 1, 1};
        for (int i = 0; i < configs.length; i++) {
            FakeHost host = new FakeHost();
            host.remoteConfigEnabled = true;
            TTPRewardedInterstitialsImpl ads = new TTPRewardedInterstitialsImpl(
                    host.serviceMap(activity, Analytics.class, RemoteConfig.class), null);
            // With remote config enabled, nothing is requested until the config arrives; the
            // config text is the failure message below.
            assertEquals(List.of(), host.events("adRequest"));
            ads.onRemoteConfigReady(new JSONObject(configs[i]));
            assertEquals(configs[i], requests[i], host.events("adRequest").size());
        }
    }

    @Test
    public void boughtNoAdsAndThePopupManagerDecideReadiness() {
        networkReported();
        FakeHost host = new FakeHost();
        host.noAdsPurchased = true;
        TTPRewardedInterstitialsImpl ads = new TTPRewardedInterstitialsImpl(
                host.serviceMap(activity, Analytics.class, Billing.class, PopupMgr.class), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isReady(false));
        // With no-ads bought, isReady(false) is false while isReady(true) is true.
        assertTrue(ads.isReady(true));

        ads.popupShown();
        ads.popupCancelled();
        // Both popup calls reach the popup manager, in order, each naming
        // TTP_REWARDED_INTERSTITIAL_POPUP.
        assertEquals(List.of("onShow TTP_REWARDED_INTERSTITIAL_POPUP", "onClose TTP_REWARDED_INTERSTITIAL_POPUP"), host.popupCalls);
        host.popupAllowed = false;
        // show with true follows FakeHost's popupAllowed flag: false refuses and true accepts.
        assertFalse(ads.show("level_end", true));
        host.popupAllowed = true;
        assertTrue(ads.show("level_end", true));
    }
}
