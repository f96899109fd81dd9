/*
 * Robolectric tests of the app's start. They check the manifest's application class and launcher
 * activity, the plugin services that TTPUnityMainActivity's service manager serves, and their
 * versions. They also check the lifecycle and session events passed to a registered listener. The
 * HeroAdsApi and UnityPlayer stubs only log their calls, so ShadowLog is where the tests read what
 * the start sent out.
 */
package com.valvoria.DroneAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.privotec.ttplugins.FakeHost;
import com.privotec.ttplugins.crossdevicepersistency.TTPCrossDevicePersistencyImpl;
import com.privotec.ttplugins.tt_plugins_native_campaign.NativeCampaignImpl;
import com.privotec.ttplugins.tt_plugins_openads.TTPOpenAdsImpl;
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsImpl;
import com.privotec.ttplugins.tt_plugins_social.TTPSocial;
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.TTPSessionMgr;
import com.privotec.ttplugins.ttpcore.interfaces.CrossDevicePersistency;
import com.privotec.ttplugins.ttpcore.interfaces.NativeCampaign;
import com.privotec.ttplugins.ttpcore.interfaces.OpenAds;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;
import com.privotec.ttplugins.ttpcore.interfaces.Social;
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService;
import com.privotec.ttplugins.ttpunity.TTPUnityMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchCreatesTheAppTheGameActivityAndThePluginServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest before the test body
        // runs.
        assertTrue(app instanceof GameApplication);
        // Creating the application has already called HeroAdsApi.applicationInit, whose stub logs
        // its settings under this tag; the first entry must carry partner=yy.
        assertTrue(ShadowLog.getLogsForTag("HeroAdsApi").get(0).msg.contains("partner=yy"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher is TTPUnityMainActivity, the class that GameLauncher ends up
        // starting.
        assertEquals(TTPUnityMainActivity.class.getName(), launch.getComponent().getClassName());

        // setup runs create, start, resume and visible, and the launch intent becomes the
        // activity's intent.
        TTPServiceManager manager = Robolectric.buildActivity(TTPUnityMainActivity.class, launch).setup().get().getServiceManager();
        assertTrue(manager.getService(OpenAds.class) instanceof TTPOpenAdsImpl);
        assertTrue(manager.getService(RewardedInterstitials.class) instanceof TTPRewardedInterstitialsImpl);
        assertTrue(manager.getService(Social.class) instanceof TTPSocial);
        assertTrue(manager.getService(NativeCampaign.class) instanceof NativeCampaignImpl);
        assertTrue(manager.getService(CrossDevicePersistency.class) instanceof TTPCrossDevicePersistencyImpl);
        // The first message to the game is ShowLoadingScreen on TTPluginsGameObject with an empty
        // argument, in the object.method(message) form that the UnityPlayer stub logs.
        assertEquals("TTPluginsGameObject.ShowLoadingScreen()", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void everyServiceReportsItsParsedVersion() {
        // create alone is enough for the services and their versions to exist.
        TTPServiceManager manager = Robolectric.buildActivity(TTPUnityMainActivity.class).create().get().getServiceManager();
        assertEquals("3.3.0.5", ((TTPService) manager.getService(OpenAds.class)).getServiceVersion());
        assertEquals("3.3.0.5", ((TTPService) manager.getService(RewardedInterstitials.class)).getServiceVersion());
        assertEquals("2.9.0.79", ((TTPService) manager.getService(Social.class)).getServiceVersion());
        assertEquals("2.9.0.79", ((TTPService) manager.getService(NativeCampaign.class)).getServiceVersion());
        assertEquals("2.9.0.79", ((TTPService) manager.getService(CrossDevicePersistency.class)).getServiceVersion());
    }

    @Test
    public void lifecycleStartsOnlyOnReturnAndResumesWithTheSessionState() {
        // Only create has run, so the listener registered below is in place before the first start
        // and resume.
        ActivityController<TTPUnityMainActivity> controller = Robolectric.buildActivity(TTPUnityMainActivity.class).create();
        TTPServiceManager manager = controller.get().getServiceManager();
        List<String> heard = new ArrayList<>();
        ((TTPAppLifeCycleMgr) manager.getService(TTPAppLifeCycleMgr.class)).register(new AppLifeCycleOptionalListener() {
            @Override
            public void onStart() {
                heard.add("onStart");
            }

            @Override
            public void onResume(TTPSessionMgr.SessionState sessionState) {
                heard.add("onResume " + sessionState);
            }

            @Override
            public void onPaused() {
                heard.add("onPaused");
            }
        });

        controller.start().resume();
        // The first start is not passed on as onStart; only the resume is, with state APP_START.
        assertEquals(List.of("onResume APP_START"), heard);
        controller.pause().stop().restart().resume();
        // A return through pause, stop, restart and resume gives onPaused, onStart and onResume
        // RESUME; stop gives nothing this listener hears.
        assertEquals(List.of("onResume APP_START", "onPaused", "onStart", "onResume RESUME"), heard);

        // This manager counts session 1 and a second activity built in the same test counts 2, so
        // the count is kept beyond one manager.
        assertEquals(1, ((TTPSessionMgr) manager.getService(TTPSessionMgr.class)).getSessionNumber());
        TTPServiceManager next = Robolectric.buildActivity(TTPUnityMainActivity.class).create().get().getServiceManager();
        assertEquals(2, ((TTPSessionMgr) next.getService(TTPSessionMgr.class)).getSessionNumber());
    }
}
