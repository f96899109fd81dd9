/*
 * Drives TTPOpenAdsImpl through a FakeHost map by calling the lifecycle manager directly, then
 * reads the Unity messages, popup calls and analytics events it produced. Each case registers only
 * the host interfaces it exercises. A "next launch" is a second FakeHost and ServiceMap on the
 * same activity, so only state the plugin stored carries over. Posted main-looper work runs only
 * when idle() is called, so an assert placed before idle() checks what happened synchronously.
 */
package com.privotec.ttplugins.tt_plugins_openads;

import static com.privotec.ttplugins.FakeHost.unityLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.privotec.ttplugins.FakeHost;
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.Billing;
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpunity.TTPUnityMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTPOpenAdsImplTest {
    /**
     * Closing with no ad sends empty parentheses, while a shown ad closes with its properties, {}
     * here.
     */
    private static final String CLOSED_WITHOUT_AD = "OnOpenAdClosed()";
    /**
     * The full launch path: the loading screen goes up and closes with success, then the ad is
     * shown and closed.
     */
    private static final List<String> SHOWN_UNDER_LOADING_SCREEN = List.of("ShowLoadingScreen()",
            "CloseLoadingScreen({\"result\":true})", "OnOpenAdShown()", "OnOpenAdClosed({})");

    /**
     * A plain activity, so in these cases messages reach Unity only through the FakeHost
     * messenger.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TTPAppLifeCycleMgr lifeCycle(TTPServiceManager.ServiceMap map) {
        return (TTPAppLifeCycleMgr) map.getService(TTPAppLifeCycleMgr.class);
    }

    @Test
    public void launchShowsAnAdUnderTheLoadingScreenAndTheReturnShowsTheCachedOne() {
        // setup runs create, start and resume, so the manager's first resume gives APP_START and
        // the ad shows under a loading screen.
        ActivityController<TTPUnityMainActivity> game = Robolectric.buildActivity(TTPUnityMainActivity.class).setup();
        assertEquals(SHOWN_UNDER_LOADING_SCREEN, unityLog(""));

        // After the first resume, the restart's onStart reaches the plugin. subList(4, 6) takes
        // items five and six, the shown and closed messages, and a total of six proves no second
        // loading screen was sent.
        game.pause().stop().restart().resume();
        idle();
        assertEquals(List.of("OnOpenAdShown()", "OnOpenAdClosed({})"), unityLog("").subList(4, 6));
        assertEquals(6, unityLog("").size());
    }

    @Test
    public void anEmptyKeyLoadsNothingAndShowsNothing() {
        FakeHost host = new FakeHost();
        TTPServiceManager.ServiceMap map = host.serviceMap(activity, Analytics.class);
        // Replaces the TTPConfiguration the ServiceMap made, so every service's section is empty;
        // the overriding class's constructor still reads the asset file first.
        map.register(TTPConfiguration.class, new TTPConfiguration(activity) {
            @Override
            public JSONObject getConfiguration(String serviceName) {
                return new JSONObject();
            }
        });
        // Only the registered configuration differs from the cases that show an ad, so the empty
        // one is what stops both loading and showing.
        new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        // No message at all, not even the close without an ad.
        assertEquals(List.of(), host.unityMessages);
        assertEquals(List.of(), host.events("adRequest"));
    }

    @Test
    public void thePopupManagerHearsTheLoadingScreenAndTheAd() {
        FakeHost host = new FakeHost();
        TTPServiceManager.ServiceMap map = host.serviceMap(activity, PopupMgr.class);
        // Only PopupMgr is registered, with no Analytics, so the popup calls are the whole record.
        new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        // onRequestShow never appears, and the loading screen closes before the ad does.
        assertEquals(List.of("onShow TTP_LOADING_SCREEN", "onShow TTP_OPENADS", "onClose TTP_LOADING_SCREEN",
                "onClose TTP_OPENADS"), host.popupCalls);
    }

    @Test
    public void aPopupVetoOrNoNetworkClosesWithoutALoadingScreen() {
        FakeHost vetoed = new FakeHost();
        vetoed.popupAllowed = false;
        TTPServiceManager.ServiceMap map = vetoed.serviceMap(activity, Analytics.class, PopupMgr.class);
        new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        // No idle() ran, so the veto's close arrives synchronously inside onResume.
        assertEquals(List.of(CLOSED_WITHOUT_AD), vetoed.unityMessages);
        assertTrue(vetoed.events("openAdsWillNotShow").get(0).contains("\"popUpMgrDidntAllow\":true"));

        FakeHost offline = new FakeHost();
        // A null active network reads as offline, and the shadow keeps it for the rest of this
        // test.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        map = offline.serviceMap(activity, Analytics.class);
        new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        assertEquals(List.of(CLOSED_WITHOUT_AD), offline.unityMessages);
        assertTrue(offline.events("openAdsWillNotShow").get(0).contains("\"notConnected\":true"));
        // Offline, no ad is even requested.
        assertEquals(List.of(), offline.events("adRequest"));
    }

    @Test
    public void remoteConfigDisableAdsClosesAndKeepsTheServiceOffOnTheNextLaunch() throws Exception {
        FakeHost host = new FakeHost();
        // FakeHost never delivers remote parameters, so the test hands them to onRemoteConfigReady
        // itself.
        host.remoteConfigEnabled = true;
        TTPServiceManager.ServiceMap map = host.serviceMap(activity, Analytics.class, RemoteConfig.class);
        TTPOpenAdsImpl openAds = new TTPOpenAdsImpl(map, null);
        openAds.onRemoteConfigReady(new JSONObject("{\"appOpenAdMobKey\":\"remote-key\",\"disableAds\":true}"));
        // disableAds closes at once, before any lifecycle call, even though a remote key was
        // given.
        assertEquals(List.of(CLOSED_WITHOUT_AD), host.unityMessages);
        lifeCycle(map).onResume();
        idle();
        // The first resume closes again without an ad.
        assertEquals(List.of(CLOSED_WITHOUT_AD, CLOSED_WITHOUT_AD), host.unityMessages);

        // A fresh host without RemoteConfig, so the disabling can only come from what the first
        // instance stored.
        FakeHost next = new FakeHost();
        map = next.serviceMap(activity, Analytics.class);
        new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        assertEquals(List.of(CLOSED_WITHOUT_AD), next.unityMessages);
        // No request went out in either launch, despite the key.
        assertEquals(List.of(), host.events("adRequest"));
        assertEquals(List.of(), next.events("adRequest"));
    }

    @Test
    public void remoteConfigWithoutAKeyKeepsTheConfiguredKeyOnTheNextLaunch() throws Exception {
        FakeHost host = new FakeHost();
        host.remoteConfigEnabled = true;
        // The parameters carry neither a key nor disableAds.
        new TTPOpenAdsImpl(host.serviceMap(activity, Analytics.class, RemoteConfig.class), null)
                .onRemoteConfigReady(new JSONObject());

        FakeHost next = new FakeHost();
        TTPServiceManager.ServiceMap map = next.serviceMap(activity, Analytics.class);
        new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        // The next launch still loads and shows, so the empty remote set changed nothing that was
        // kept.
        assertEquals(SHOWN_UNDER_LOADING_SCREEN, next.unityMessages);
    }

    @Test
    public void boughtNoAdsStopsShowingAndCachingUntilItIsUndone() {
        FakeHost host = new FakeHost();
        // isNoAdsItemPurchased answers true from the start.
        host.noAdsPurchased = true;
        TTPServiceManager.ServiceMap map = host.serviceMap(activity, Analytics.class, Billing.class);
        TTPOpenAdsImpl openAds = new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        assertEquals(List.of(CLOSED_WITHOUT_AD), host.unityMessages);
        assertEquals(List.of(), host.events("adRequest"));

        // Calls the listener method directly, since FakeHost drops registered listeners; exactly
        // one request follows, without idle().
        openAds.noAdsPurchased(false);
        assertEquals(1, host.events("adRequest").size());
    }

    @Test
    public void unknownConsentHoldsCachingAndAStoredConsentServesTheNextLaunch() {
        FakeHost host = new FakeHost();
        // With UNKNOWN consent at launch, the loading screen shows but no request goes out.
        host.consent = ConsentType.UNKNOWN;
        TTPServiceManager.ServiceMap map = host.serviceMap(activity, Analytics.class, PrivacySettings.class);
        TTPOpenAdsImpl openAds = new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        assertEquals(List.of("ShowLoadingScreen()"), host.unityMessages);
        assertEquals(List.of(), host.events("adRequest"));

        host.consent = ConsentType.PA;
        // Called by hand, because FakeHost drops TTID listeners. The list then matches the full
        // path with only one ShowLoadingScreen, so none is added.
        openAds.onConsentUpdate();
        idle();
        assertEquals(SHOWN_UNDER_LOADING_SCREEN, host.unityMessages);

        FakeHost next = new FakeHost();
        next.consent = ConsentType.UNKNOWN;
        map = next.serviceMap(activity, Analytics.class, PrivacySettings.class);
        new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        // With UNKNOWN again, the next launch shows anyway, so the PA given earlier was kept.
        assertEquals(SHOWN_UNDER_LOADING_SCREEN, next.unityMessages);
    }

    @Test
    public void anAdLoadedMoreThanFourHoursAgoIsNotShown() throws Exception {
        FakeHost host = new FakeHost();
        TTPServiceManager.ServiceMap map = host.serviceMap(activity, Analytics.class);
        TTPOpenAdsImpl openAds = new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        assertEquals(SHOWN_UNDER_LOADING_SCREEN, host.unityMessages);

        // Reflects on a private field by name; renaming loadTime makes getDeclaredField throw
        // NoSuchFieldException.
        Field loadTime = TTPOpenAdsImpl.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Five hours is 5 × 3,600,000 = 18,000,000 ms back, past the four hours the test's name
        // gives.
        loadTime.setLong(openAds, System.currentTimeMillis() - 5 * 3600000L);
        host.unityMessages.clear();
        lifeCycle(map).onPause();
        // onPause then onStart mimics a return to the foreground, since a resume already happened.
        lifeCycle(map).onStart();
        idle();
        // The whole launch path comes again, loading screen included, unlike the first test's
        // return, where only the shown and closed messages followed.
        assertEquals(SHOWN_UNDER_LOADING_SCREEN, host.unityMessages);
    }

    @Test
    public void aDismissalInTheBackgroundCachesOnTheNextResume() {
        FakeHost host = new FakeHost();
        // A veto keeps the ad from showing at launch.
        host.popupAllowed = false;
        TTPServiceManager.ServiceMap map = host.serviceMap(activity, Analytics.class, PopupMgr.class);
        TTPOpenAdsImpl openAds = new TTPOpenAdsImpl(map, null);
        lifeCycle(map).onResume();
        idle();
        lifeCycle(map).onPause();
        // Clears the launch events, so only those after the dismissal count.
        host.events.clear();
        openAds.dismissAds();
        // While the app is paused, dismissAds logs no handleCachingCalled.
        assertEquals(List.of(), host.events("handleCachingCalled"));

        lifeCycle(map).onResume();
        // The next resume logs exactly one, with onResume as the caller.
        assertEquals(List.of("handleCachingCalled {\"caller\":\"onResume\"}"), host.events("handleCachingCalled"));
    }
}
