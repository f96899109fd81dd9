/*
 * Builds one ServiceMap per manager. The constructor first fills it with the core services, then
 * creates each plugin with the map itself and its own section of the configuration file, and
 * registers that plugin under its public interface. Every lookup, from the activity or from a
 * plugin, goes to that one map keyed by exact Class, so a later register under the same key
 * replaces the earlier entry. Creating a manager also counts a session, because the map builds a
 * TTPSessionMgr.
 */
package com.privotec.ttplugins.ttpcore;

import android.app.Activity;
import android.util.Log;

import com.privotec.ttplugins.crossdevicepersistency.TTPCrossDevicePersistencyImpl;
import com.privotec.ttplugins.tt_plugins_native_campaign.NativeCampaignImpl;
import com.privotec.ttplugins.tt_plugins_openads.TTPOpenAdsImpl;
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsImpl;
import com.privotec.ttplugins.tt_plugins_social.TTPSocial;
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration;
import com.privotec.ttplugins.ttpcore.common.TTPLocalStorage;
import com.privotec.ttplugins.ttpcore.interfaces.CrossDevicePersistency;
import com.privotec.ttplugins.ttpcore.interfaces.NativeCampaign;
import com.privotec.ttplugins.ttpcore.interfaces.OpenAds;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;
import com.privotec.ttplugins.ttpcore.interfaces.Social;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the core services and the plugin services on an activity, each plugin with its
 * configuration, and gives them out by class or interface.
 */
public class TTPServiceManager {
    private static final String TAG = "TTPServiceManager";

    /**
     * The services by the class or interface they are registered under, starting with the core
     * services on an activity. The program that hosts the plugins hands in its own services, such
     * as Analytics or Billing, through register.
     */
    public static class ServiceMap {
        /**
         * Keys are matched by Class equality, so a service registered under OpenAds.class is not
         * found under its implementation's class.
         */
        private final Map<Class<?>, Object> mServices = new HashMap<>();

        public ServiceMap(Activity activity, TTPUnityMessenger unityMessenger) {
            // The same storage object goes into the map and into TTPSessionMgr, which reads and
            // bumps the session number right here.
            TTPLocalStorage localStorage = new TTPLocalStorage(activity);
            register(TTPAppInfo.class, new TTPAppInfo(activity));
            register(TTPConfiguration.class, new TTPConfiguration(activity));
            register(TTPLocalStorage.class, localStorage);
            register(TTPSessionMgr.class, new TTPSessionMgr(localStorage));
            register(TTPAppLifeCycleMgr.class, new TTPAppLifeCycleMgr());
            // With null nothing is registered, so getService(TTPUnityMessenger.class) answers
            // null; NativeDelegatesTest covers that case.
            if (unityMessenger != null) {
                register(TTPUnityMessenger.class, unityMessenger);
            }
        }

        /**
         * Null when none is registered under that class.
         */
        public Object getService(Class<?> serviceClass) {
            return mServices.get(serviceClass);
        }

        /**
         * Overwrites any service already under that class; the tests use this to swap in their own
         * TTPConfiguration.
         */
        public void register(Class<?> serviceClass, Object service) {
            mServices.put(serviceClass, service);
        }
    }

    private final ServiceMap mServiceMap;

    public TTPServiceManager(Activity activity, TTPUnityMessenger unityMessenger) {
        mServiceMap = new ServiceMap(activity, unityMessenger);
        // Never null here, because the ServiceMap constructor always registers a TTPConfiguration.
        TTPConfiguration configuration = (TTPConfiguration) mServiceMap.getService(TTPConfiguration.class);
        // Each plugin gets the map itself, not a copy, so services registered on it later sit in
        // the same map.
        register(OpenAds.class, new TTPOpenAdsImpl(mServiceMap, configuration.getConfiguration("openads")));
        register(RewardedInterstitials.class, new TTPRewardedInterstitialsImpl(mServiceMap, configuration.getConfiguration("rewardedInterstitials")));
        register(Social.class, new TTPSocial(mServiceMap, configuration.getConfiguration("social")));
        register(NativeCampaign.class, new NativeCampaignImpl(mServiceMap, configuration.getConfiguration("nativeCampaign")));
        register(CrossDevicePersistency.class, new TTPCrossDevicePersistencyImpl(mServiceMap, configuration.getConfiguration("crossDevicePersistency")));
    }

    /**
     * Taking a TTPService makes every plugin expose a version, which is logged with the
     * interface's simple name.
     */
    private void register(Class<?> serviceInterface, TTPService service) {
        Log.i(TAG, serviceInterface.getSimpleName() + " " + service.getServiceVersion());
        mServiceMap.register(serviceInterface, service);
    }

    public Object getService(Class<?> serviceClass) {
        return mServiceMap.getService(serviceClass);
    }
}
