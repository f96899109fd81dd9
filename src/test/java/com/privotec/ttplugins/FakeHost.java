/*
 * One object stands in for every host service, so a test registers it under whichever interfaces a
 * case needs and leaves the rest out. What it hears is kept as strings in public lists, and its
 * answers come from public fields that the test sets before the plugin asks. Listener
 * registrations are dropped, so tests call the plugin's listener methods themselves.
 */
package com.privotec.ttplugins;

import android.app.Activity;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.Billing;
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig;
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The optional services of the program that hosts the plugins, as a test hands them in through the
 * ServiceMap: each records what the plugins tell it and answers as the test sets it.
 */
public class FakeHost implements Analytics, Billing, PopupMgr, PrivacySettings, RemoteConfig, TTIDProvider, TTPUnityMessenger {
    /**
     * Each entry is the event name, a space and the parameters' JSON text, as in
     * handleCachingCalled {"caller":"onResume"}.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Entries read as the method name followed by the source, such as onShow TTP_OPENADS.
     */
    public final List<String> popupCalls = new ArrayList<>();
    /**
     * Entries read as Method(message), such as OnOpenAdClosed({}).
     */
    public final List<String> unityMessages = new ArrayList<>();
    /**
     * The defaults let an ad show: popups allowed, nothing bought, remote config off, no CCPA and
     * consent PA.
     */
    public boolean popupAllowed = true;
    public boolean noAdsPurchased = false;
    public boolean remoteConfigEnabled = false;
    public boolean ccpa = false;
    public ConsentType consent = ConsentType.PA;

    /**
     * A ServiceMap with the core services on the activity, this host as the Unity messenger, and
     * this host under each of the given interfaces.
     */
    public TTPServiceManager.ServiceMap serviceMap(Activity activity, Class<?>... services) {
        // Passing this host as the messenger makes plugin messages land in unityMessages instead
        // of reaching UnityPlayer.
        TTPServiceManager.ServiceMap map = new TTPServiceManager.ServiceMap(activity, this);
        for (Class<?> service : services) {
            // Nothing checks that this class implements the given interface; the map keeps any
            // object.
            map.register(service, this);
        }
        return map;
    }

    /**
     * What reached Unity through UnityPlayer.UnitySendMessage, without the game object's name, for
     * the methods that start with the prefix.
     */
    public static List<String> unityLog(String methodPrefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Cuts at the first dot. A message with no dot has indexOf -1, so the whole text is
            // kept, and an empty prefix keeps every message.
            String message = item.msg.substring(item.msg.indexOf('.') + 1);
            if (message.startsWith(methodPrefix)) {
                messages.add(message);
            }
        }
        return messages;
    }

    public List<String> events(String eventName) {
        List<String> found = new ArrayList<>();
        for (String event : events) {
            // The added space stops a name from matching a longer one: "adRequest" does not match
            // an entry starting "adRequestFailed ".
            if (event.startsWith(eventName + " ")) {
                found.add(event);
            }
        }
        return found;
    }

    @Override
    public void logEvent(long priority, String eventName, JSONObject params, boolean timed) {
        events.add(eventName + " " + params);
    }

    @Override
    public void logEvent(long priority, String eventName, JSONObject params, boolean timed, boolean sendToServer) {
        events.add(eventName + " " + params);
    }

    @Override
    public void endLogEvent(String eventName, JSONObject params) {
    }

    @Override
    public boolean isNoAdsItemPurchased() {
        return noAdsPurchased;
    }

    @Override
    public void registerNoAdsItemPurchasedListener(TTPNoAdsItemPurchased listener) {
    }

    @Override
    public boolean shouldShow(TTPsourceType source) {
        return popupAllowed;
    }

    @Override
    public void onRequestShow(TTPsourceType source) {
        popupCalls.add("onRequestShow " + source);
    }

    @Override
    public void onShow(TTPsourceType source) {
        popupCalls.add("onShow " + source);
    }

    @Override
    public void onShowFailed(TTPsourceType source) {
        popupCalls.add("onShowFailed " + source);
    }

    @Override
    public void onClose(TTPsourceType source) {
        popupCalls.add("onClose " + source);
    }

    @Override
    public ConsentType getConsent() {
        return consent;
    }

    @Override
    public String getConsentStr() {
        return consent.name();
    }

    @Override
    public String getVersion() {
        // A fixed version, the same in every test.
        return "1";
    }

    @Override
    public boolean isCcpaJurisdiction() {
        return ccpa;
    }

    @Override
    public boolean isEnabled() {
        return remoteConfigEnabled;
    }

    @Override
    public void registerToTTID(TTIDProvider.Listener listener) {
    }

    @Override
    public void unitySendMessage(String method, String message) {
        unityMessages.add(method + "(" + message + ")");
    }
}
