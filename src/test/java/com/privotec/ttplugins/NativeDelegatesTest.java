/*
 * Runs the services on a plain activity with no Unity messenger. A receiver registered for each
 * event action checks which broadcasts arrive, and in what order, after a first resume and a
 * rewarded interstitial show.
 */
package com.privotec.ttplugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDelegatesTest {
    @Test
    public void withoutAUnityMessengerTheEventsArriveAsBroadcasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // Only these actions are heard, so a broadcast under any other action never reaches the
        // list.
        for (String action : new String[] {"showLoadingScreen", "closeLoadingScreen", "onClosed", "adIsReady", "adIsNotReady", "onShown", "onClosedWithResult"}) {
            filter.addAction(action);
        }
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Two actions are expected to carry a result extra; the others carry a message
                // extra equal to their own action name.
                String extra = intent.hasExtra("result") ? "result" : "message";
                heard.add(intent.getAction() + " " + extra + "=" + intent.getExtras().get(extra));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        // Null keeps TTPUnityMessenger out of the map, which is the case this test covers.
        TTPServiceManager manager = new TTPServiceManager(activity, null);
        ((TTPAppLifeCycleMgr) manager.getService(TTPAppLifeCycleMgr.class)).onResume();
        // Sticky, so the intent also reaches receivers registered after it was sent.
        activity.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the work queued on the main looper, including broadcast delivery, before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        ((RewardedInterstitials) manager.getService(RewardedInterstitials.class)).show("level_end", false);
        shadowOf(Looper.getMainLooper()).idle();

        // assertEquals on lists also checks order and count, so an extra, missing or reordered
        // broadcast fails the test.
        assertEquals(List.of("showLoadingScreen message=showLoadingScreen", "closeLoadingScreen result=true",
                "onClosed message=onClosed", "adIsReady message=adIsReady", "adIsNotReady message=adIsNotReady",
                "onShown message=onShown", "onClosedWithResult result=true"), heard);
    }
}
