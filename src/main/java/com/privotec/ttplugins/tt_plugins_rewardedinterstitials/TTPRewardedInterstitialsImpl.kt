/*
 * Loads and shows AdMob rewarded interstitial ads as a plugin service, taking its collaborators
 * from the service map and reporting state to a list of delegates. Caching is driven by
 * handleCaching, which runs on resume, on each network change, when remote config arrives and one
 * second after each close. It starts a load only when consent is known, the app is in the
 * foreground, the network is up, remote config is no longer awaited, ads are enabled and the
 * status is NotCached. The status moves from NotCached through Caching and Cached to Showing, and
 * dismissAds sets it back to NotCached. When an ad closes, every listener gets the reward flag and
 * the ILRD data, and each step along the way is sent as JSON parameters to the optional Analytics
 * service.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android.TTPNativeRewardedInterstitialsDelegate
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity.TTPUnityRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.enums.TTPMonetizationType
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.AppsFlyer
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.ECPMService
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger
import java.util.Timer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts both as the service and as one of its own delegates. It is added to mListeners after the
 * external listener, so every broadcast reaches the Unity or native delegate first and then the
 * popup-manager hooks at the end of this class. It also gets the reward callback, because show
 * passes this object as the OnUserEarnedRewardListener.
 */
class TTPRewardedInterstitialsImpl(map: TTPServiceManager.ServiceMap, config: JSONObject?)
    : TTPService, RewardedInterstitials, TTIDProvider.Listener, RemoteConfig.Listener, TTPNoAdsItemPurchased,
        OnUserEarnedRewardListener, TTPRewardedInterstitialsDelegate {

    /**
     * Holds the last loaded ad and is not cleared on close, so readiness is judged by mStatus
     * together with this field.
     */
    private var mRewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Set by every show call, even one that then returns false, and reported as location in
     * analytics, or "NA" while null.
     */
    private var mLocation: String? = null
    /**
     * Cancelled and cleared when the app pauses.
     */
    private var mTimer: Timer? = null
    /**
     * Starts false and is set only by the connectivity receiver, so no load starts and isReady
     * stays false until that receiver has run at least once.
     */
    private var mConnected: Boolean = false
    /**
     * Set by onUserEarnedReward and cleared when an ad starts showing and after each close;
     * dismissAds reports it as shouldReward.
     */
    private var mRewarded: Boolean = false
    /**
     * Ad network name for analytics; every analytics parameter built from it falls back to
     * "admob-unknown" while it is null.
     */
    private var mAdNetwork: String? = null
    private var mAdId: String? = null

    // Analytics data counters
    private var rewardCounter = 0
    /**
     * Per-instance counts used by logAnalyticsForProvider; they only grow and are reported as
     * "10+" once they reach ten.
     */
    private var viewCounter = 0

    /**
     * On success the ad is stored, given the full-screen callback and marked Cached before
     * listeners hear adIsReady, so a show started from adIsReady sees a ready state. On failure
     * the status goes back to NotCached, so the next handleCaching can retry.
     */
    private var rewardedInterstitialAdLoadCallback: RewardedInterstitialAdLoadCallback? = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            mRewardedInterstitialAd = ad
            ad.fullScreenContentCallback = fullScreenContentCallback
            mStatus = CachingAdStatus.Cached
            logAdIsReady(true)
            for (listener in mListeners)
                listener.adIsReady()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Log.d(TAG, "onAdFailedToLoad: ${error.message}")
            mStatus = CachingAdStatus.NotCached
            logAdIsReady(false)
            for (listener in mListeners)
                listener.adIsNotReady()
        }
    }

    /**
     * Filled in init from the testDevices array of the constructor config.
     */
    private var mTestDevices = ArrayList<String>()
    /**
     * Impression-level revenue fields gathered by createILRDParametersFor. dismissAds copies them
     * into the close result and then starts a fresh object, so one ad's data does not reach the
     * next ad's result.
     */
    private var mIlrdData = JSONObject()
    private val mAppInfo: TTPAppInfo
    /**
     * The optional services below are nullable, and each use goes through a null check or a safe
     * call, so a missing service just skips that step.
     */
    private val mPopupMgr: PopupMgr?
    private val mPopupNotifier: PopupNotifier?
    private val mEcpm: ECPMService?
    private val mAnalytics: Analytics?
    private val mAppsFlyer: AppsFlyer?
    private val mSessionMgr: TTPSessionMgr?
    private var mWaitForRemote: Boolean = false
    /**
     * When present, its consent gates caching: while consent is UNKNOWN, handleCaching does
     * nothing.
     */
    private val mPrivacySettings: PrivacySettings?
    private val mListeners: MutableList<TTPRewardedInterstitialsDelegate> = mutableListOf()
    /**
     * Blocks isReady unless the caller passes ignorePopup; kept current by the billing listener.
     */
    private var mNoAdsPurchased: Boolean

    /**
     * AdMob unit id from the shared configuration, possibly replaced by remote config; cacheAd
     * does nothing while it is null or empty.
     */
    private var mKey: String? = null
    /**
     * Cleared by remote config when disableAds is true or the key is empty; handleCaching skips
     * loading while it is false.
     */
    private var mEnabled: Boolean = true
    /**
     * Only one ad is tracked at a time; see CachingAdStatus for the transitions.
     */
    private var mStatus = CachingAdStatus.NotCached
    /**
     * Unity delegate when a Unity messenger service exists, otherwise the native one. Of all
     * listeners, only this one gets onShown from the full-screen callback.
     */
    private var externalListener: TTPRewardedInterstitialsDelegate
    /**
     * True between onPaused and onResume; handleCaching will not load while it is set.
     */
    private var mApplicationInBG = false

    /**
     * Assigned at the end of init; onAdLoaded attaches whatever this field holds at load time to
     * the new ad.
     */
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Services are fetched first, then listeners and billing state are set up, then the key, the
     * connectivity receiver and the consent flags, and the full-screen callback is built last.
     */
    init {
        Log.d(TAG, "RewardedInterstitials starts.")

        // TTPAppInfo, TTPAppLifeCycleMgr and TTPConfiguration are cast to non-null types, so init
        // needs all three in the map; the other services may be absent.
        mAppInfo = map.getService(TTPAppInfo::class.java) as TTPAppInfo
        mPopupMgr = map.getService(PopupMgr::class.java) as PopupMgr?
        mPopupNotifier = map.getService(PopupNotifier::class.java) as PopupNotifier?
        mEcpm = map.getService(ECPMService::class.java) as ECPMService?
        mAnalytics = map.getService(Analytics::class.java) as Analytics?
        mAppsFlyer = map.getService(AppsFlyer::class.java) as AppsFlyer?
        mSessionMgr = map.getService(TTPSessionMgr::class.java) as TTPSessionMgr?

        //register for app life cycle
        (map.getService(TTPAppLifeCycleMgr::class.java) as TTPAppLifeCycleMgr).register(object : AppLifeCycleOptionalListener {
            // Coming back to the foreground is one of the points where a load is tried.
            override fun onResume(state: TTPSessionMgr.SessionState) {
                mApplicationInBG = false
                Log.d(TAG, "onResume")
                handleCaching()
            }

            // While the app is in the background no load starts, and any pending timer is dropped.
            override fun onPaused() {
                mApplicationInBG = true
                mTimer?.cancel()
                mTimer = null
            }
        })

        // wait for the remote config when it is enabled
        val remoteConfigService = map.getService(RemoteConfig::class.java) as RemoteConfig?
        if (remoteConfigService != null && remoteConfigService.isEnabled) {
            // Holds caching off until onRemoteConfigReady, so the first load can use a remote key
            // or disable flag.
            mWaitForRemote = true
        }

        // register to ttid
        mPrivacySettings = map.getService(PrivacySettings::class.java) as PrivacySettings?
        if (mPrivacySettings != null) {
            (mPrivacySettings as TTIDProvider).registerToTTID(this)
        }

        // In Unity builds, delegate calls go through the messenger; otherwise the native delegate
        // bound to the activity is used.
        val unityMessenger = map.getService(TTPUnityMessenger::class.java) as TTPUnityMessenger?
        externalListener = if (unityMessenger != null) {
            TTPUnityRewardedInterstitialsDelegate(unityMessenger)
        } else {
            TTPNativeRewardedInterstitialsDelegate(mAppInfo.activity)
        }
        mListeners.add(externalListener)
        // Added second, so the plugin's own popup-manager hooks run after the external delegate
        // for each broadcast.
        mListeners.add(this)
        val billing = map.getService(Billing::class.java) as Billing?
        if (billing != null) {
            // Registers for later purchase changes and also reads the current state once, so the
            // flag is correct before any change arrives.
            billing.registerNoAdsItemPurchasedListener(this)
            mNoAdsPurchased = billing.isNoAdsItemPurchased
        } else
            mNoAdsPurchased = false

        //get the rewarded interstitial key from the configuration
        val sharedConfig = map.getService(TTPConfiguration::class.java) as TTPConfiguration
        // optString gives an empty string when the field is missing, which cacheAd treats as
        // having no key.
        mKey = sharedConfig.getConfiguration("rewardedInterstitials").optString("rewardedInterAdMobKey")
        Log.v(TAG, "initRewardedInterstitialsService:key=${mKey}")

        //get test devices
        val testDevices: JSONArray? = config?.optJSONArray("testDevices")
        if (testDevices != null) {
            for (i in 0 until testDevices.length()) {
                // optString with a null fallback yields null for missing or JSON-null entries, and
                // those are skipped.
                val deviceId = testDevices.optString(i, null)
                if (deviceId != null) {
                    mTestDevices.add(deviceId)
                }
            }
        }

        mStatus = CachingAdStatus.NotCached
        mApplicationInBG = false

        // Start network reachability monitoring
        mAppInfo.activity.registerReceiver(object : BroadcastReceiver() {
            // Runs on each connectivity broadcast and re-reads network state. Offline tells
            // listeners the ad is not ready, online with a cached ad announces ready again, and
            // online without one tries a load.
            override fun onReceive(context: Context?, intent: Intent?) {
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                Log.d(TAG, "reachabilityChangedRV")
                if (!mConnected) {
                    for (listener in mListeners)
                        listener.adIsNotReady()
                } else if (mRewardedInterstitialAd != null && mStatus == CachingAdStatus.Cached) {
                    for (listener in mListeners)
                        listener.adIsReady()
                } else {
                    handleCaching()
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // Applies consent flags once consent is known; onConsentUpdate runs this again.
        initAdmob()

        this.fullScreenContentCallback = object : FullScreenContentCallback() {
            // A failed show is handled like a close, so listeners still get onClosedWithResult and
            // caching restarts.
            override fun onAdFailedToShowFullScreenContent(e: AdError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork  code=${e.message}")
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork error=${e.message}")
                dismissAds()
            }

            // Clears the reward flag so that only a reward earned during this showing counts,
            // marks the status Showing, logs a view and notifies only the external listener.
            override fun onAdShowedFullScreenContent() {
                mRewarded = false
                Log.d(TAG, "onAdShowedFullScreenContent")
                Log.v(TAG, "local log - adShow , params - ${getAdShowEventParams()}")
                Log.v(TAG, "local log - custom_ad_impression params - ${createFirebaseAdImpressionEvent(null)}")
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdShowedFullScreenContent:adNetwork=$mAdNetwork")
                synchronized(this) {
                    mStatus = CachingAdStatus.Showing
                }
                logAnalyticsForProvider(false)
                externalListener.onShown()
            }

            // Normal close path; the reward flag set during playback decides shouldReward.
            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "onAdDismissedFullScreenContent: mRewarded=$mRewarded")
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdDismissedFullScreenContent:adNetwork=$mAdNetwork mRewarded=$mRewarded")
                dismissAds()
            }
        }
    }

    /**
     * Returns the embedded version string as parsed by TTPUtils.
     */
    override fun getServiceVersion(): String {
        return TTPUtils.parseServiceVersion("3.3.0.5.1")
    }


    /**
     * Maps the current consent to flags for TTPForwardConsentRewardedInter: the second argument is
     * true for PA or NE, the third for UA and the fifth for anything but NE. With no privacy
     * service nothing is sent.
     */
    private fun setGlobalConsentFlags() {
        if (mPrivacySettings != null) {
            val consent = mPrivacySettings.consent
            TTPForwardConsentRewardedInter.getInstance().setConsent(mAppInfo.activity,
                    consent == ConsentType.PA || consent == ConsentType.NE, consent == ConsentType.UA,
                    mPrivacySettings.consentStr, consent != ConsentType.NE, mAnalytics, mPrivacySettings.isCcpaJurisdiction)
        }
    }

    fun setFyberConsent() {
        if (mPrivacySettings != null && mPrivacySettings.consent == ConsentType.UA) {
            Log.v(TAG, "addExtrasToRequest tag_for_under_age_of_consent - YES")
        }
        if (mPrivacySettings != null && mPrivacySettings.consent != ConsentType.NE) {
            mPrivacySettings.consent
        }
        mPrivacySettings?.version
        mPrivacySettings?.consent
        mPrivacySettings?.isCcpaJurisdiction
    }

    /**
     * When mPrivacySettings is null, the safe call yields null, which differs from UNKNOWN, so
     * this branch runs and setGlobalConsentFlags then returns without acting.
     */
    private fun initAdmob() {
        if (mPrivacySettings?.consent != ConsentType.UNKNOWN) {
            Log.d(TAG, "initAdmob")
            setGlobalConsentFlags()
        }
    }


    /**
     * Picks at most one AdMob extra and sets it to "1". With no privacy service there is none; in
     * a CCPA jurisdiction it is "rdp"; otherwise it is "npa", unless consent is NE or PA, which
     * adds none. For example, consent UA outside CCPA gives npa=1.
     */
    private fun addExtrasToRequest(): AdRequest {
        val adReqBuilder = AdRequest.Builder()
        val key: String
        var skipAdding = false

        if (mPrivacySettings != null) {
            if (mPrivacySettings.isCcpaJurisdiction) {
                key = "rdp"
            } else {
                if (mPrivacySettings.consent == ConsentType.NE || mPrivacySettings.consent == ConsentType.PA) {
                    skipAdding = true
                }
                key = "npa"
            }
        } else {
            key = ""
            skipAdding = true
        }

        if (!skipAdding) {
            Log.v(TAG, "addExtrasToRequest $key - 1")
            val params = Bundle()
            params.putString(key, "1")
            adReqBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, params)
        }

        return adReqBuilder.build()
    }

    /**
     * Can be called any number of times: it loads only when the locked status snapshot is
     * NotCached, so calls during Caching, Cached or Showing do nothing.
     */
    fun handleCaching() {
        Log.d(TAG, "handleCaching")
        val status = synchronized(this) { mStatus }

        if (mPrivacySettings != null && mPrivacySettings.consent == ConsentType.UNKNOWN) {
            Log.d(TAG, "handleCaching - no consent yet, delaying caching.")
        } else if (!mApplicationInBG && mConnected && (mRewardedInterstitialAd == null || mStatus != CachingAdStatus.Cached)
                && status == CachingAdStatus.NotCached && !mWaitForRemote && mEnabled) {
            cacheAd()
        }
    }

    /**
     * The status becomes Caching before the asynchronous load, so overlapping handleCaching calls
     * do not send a second request. A missing key leaves the status at NotCached.
     */
    private fun cacheAd() {
        Log.d(TAG, "cacheAd")
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl::cacheAd")
        if (mKey.isNullOrEmpty()) {
            Log.d(TAG, "Missing rewardedInterstitials key - ad will not load")
            return
        }
        mStatus = CachingAdStatus.Caching
        sendAdRequestEvent()
        RewardedInterstitialAd.load(mAppInfo.activity, mKey, addExtrasToRequest(), rewardedInterstitialAdLoadCallback)
    }

    /**
     * Shared by failed shows and normal closes. The status goes back to NotCached first and a
     * reward event is logged only if a reward was earned. Listeners then get shouldReward plus the
     * ILRD fields, and the reward and ILRD state are reset before a reload is scheduled.
     */
    fun dismissAds() {
        synchronized(this) {
            mStatus = CachingAdStatus.NotCached
        }
        if (mRewarded) {
            logAnalyticsForProvider(true)
        }
        val callbackParams = JSONObject()
        try {
            callbackParams.put("shouldReward", mRewarded)
            for (key in mIlrdData.keys()) {
                callbackParams.put(key, mIlrdData.get(key))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        for (listener in mListeners) {
            listener.onClosedWithResult(callbackParams)
        }
        mIlrdData = JSONObject()
        logAdEvent("Rewarded Interstitials Complete View")
        mRewarded = false
        // Handler() posts to the calling thread's looper; the reload attempt runs 1000 ms after
        // the close.
        Handler().postDelayed({ handleCaching() }, 1000)
    }

    /**
     * Only sets the flag; the reward reaches listeners when the ad closes, through dismissAds.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        Log.d(TAG, "onRewarded: rewardItem=${rewardItem.type} amount=${rewardItem.amount}")
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onRewarded:adNetwork=$mAdNetwork rewardItem=${rewardItem.type} amount=${rewardItem.amount}")
        mRewarded = true
    }

    /**
     * Revenue is valueMicros divided by one million, so 2500000 becomes 2.5. Without an AdValue,
     * both value and currency are "NA".
     */
    fun createFirebaseAdImpressionEvent(adValue: AdValue?): JSONObject {
        val firebaseEventParams = JSONObject()
        val revenue: Any = if (adValue != null) (adValue.valueMicros / 1.0E6) else "NA"
        try {
            firebaseEventParams.put("value", revenue)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val currency: String = if (adValue != null) adValue.currencyCode else "NA"
        try {
            firebaseEventParams.put("currency", currency)
            firebaseEventParams.put("ad_format", "rewardedinter")
            firebaseEventParams.put("ad_platform", "admob")
            firebaseEventParams.put("ad_source", mAdNetwork ?: "admob-unknown")
            firebaseEventParams.put("ad_unit_name", "NA")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return firebaseEventParams
    }

    /**
     * Besides building the returned parameters, it records the network into mIlrdData, which the
     * next close result includes; includeAdNetwork affects only the returned object.
     */
    fun createILRDParametersFor(adValue: AdValue, includeAdNetwork: Boolean): JSONObject {
        val jsonParameters = JSONObject()
        try {
            if (includeAdNetwork) {
                jsonParameters.put("network", mAdNetwork ?: "admob-unknown")
            }
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create ILRD params. exception - $e")
            e.printStackTrace()
        }

        try {
            mIlrdData.put("network", mAdNetwork ?: "admob-unknown")
            jsonParameters.put("ilrd_publisher_revenue", adValue.valueMicros / 1.0E6)
            jsonParameters.put("ilrd_precision", TTPUtils.convertPrecisionType(adValue.precisionType))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonParameters
    }

    /**
     * Returns null if any put throws. The shown counters mark only rewardedInterShown as 1.
     * sessionIndex is left out when the session manager is absent, because JSONObject.put with a
     * null value removes the key.
     */
    fun getAdShowEventParams(): JSONObject? {
        try {
            val jsonParameters = JSONObject()
            jsonParameters.put("adProvider", mAdNetwork ?: "admob-unknown")
            jsonParameters.put("adType", "REWARDED_INTERSTITIAL")
            jsonParameters.put("adStatus", "SHOWN")

            jsonParameters.put("rvShown", 0)
            jsonParameters.put("interShown", 0)
            jsonParameters.put("bannerShown", 0)
            jsonParameters.put("openAdShown", 0)
            jsonParameters.put("rewardedInterShown", 1)

            jsonParameters.put("location", mLocation ?: "NA")
            jsonParameters.put("incentivizedAd", true)
            jsonParameters.put("ecpm", mEcpm?.getECPM(TTPMonetizationType.TTP_REWARDED_INTER) ?: 0.0)

            // sessionIndex
            jsonParameters.put("sessionIndex", mSessionMgr?.sessionNumber)

            return jsonParameters
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create params for adShow event. exception - $e")
            return null
        }
    }

    /**
     * Builds the impression parameters via createFirebaseAdImpressionEvent and sends them as
     * custom_ad_impression.
     */
    fun sendFirebaseAdImpressionEvent(adValue: AdValue?) {
        mAnalytics?.logEvent(4, "custom_ad_impression",
                createFirebaseAdImpressionEvent(adValue), false, true)
    }

    /**
     * Sent from cacheAd just before each load request.
     */
    fun sendAdRequestEvent() {
        try {
            val jsonParameters = JSONObject()
            jsonParameters.put("adType", "REWARDED_INTERSTITIAL")
            mAnalytics?.logEvent(4, "adRequest", jsonParameters, false, true)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to sendAdRequestEvent to log rewarded interstitial. exception -$e")
            e.printStackTrace()
        }
    }

    /**
     * The value sent is the new count as text, switched to "10+" from the tenth event on; for
     * example, the 3rd view sends "3" and the 12th sends "10+". Called with false when an ad shows
     * and with true on a rewarded close.
     */
    fun logAnalyticsForProvider(rewarded: Boolean) {
        val name: String
        val guiName: String
        var timesPerSession: String
        if (rewarded) {
            rewardCounter++
            timesPerSession = rewardCounter.toString()
            name = "Reward Achieved"
            guiName = "Rewarded Interstitials $name"
            if (rewardCounter >= 10)
                timesPerSession = "10+"
        } else {
            viewCounter++
            timesPerSession = viewCounter.toString()
            name = "View"
            guiName = "Rewarded Interstitials $name"
            if (viewCounter >= 10)
                timesPerSession = "10+"
        }

        try {
            val jsonParameters = JSONObject()
            jsonParameters.put("adProvider", mAdNetwork ?: "admob-unknown")
            jsonParameters.put("Times Per Session", timesPerSession)
            jsonParameters.put("Unique Ad ID", mAdId ?: "NA")
            jsonParameters.put("location", mLocation ?: "NA")

            mAnalytics?.logEvent(1, guiName, jsonParameters, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d(TAG, "Log Analytics Event :: $guiName adProvider=$mAdNetwork Times Per Session=$timesPerSession")
    }

    /**
     * Sends two events on every close: the named event, and an adClosed event whose fields are
     * fixed except for the provider.
     */
    private fun logAdEvent(guiEventName: String) {
        // send the given ad event
        try {
            val jsonParameters = JSONObject()
            jsonParameters.put("adProvider", mAdNetwork ?: "admob-unknown")
            jsonParameters.put("Unique Ad ID", mAdId ?: "NA")
            jsonParameters.put("location", mLocation ?: "NA")

            mAnalytics?.logEvent(1, guiEventName, jsonParameters, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // send adClosed event
        try {
            val jsonParameters = JSONObject()
            jsonParameters.put("adClicked", false)
            jsonParameters.put("adEcpm", 0)
            jsonParameters.put("adLeftApplication", false)
            jsonParameters.put("adProvider", mAdNetwork ?: "admob-unknown")
            jsonParameters.put("adProviderVersion", "NA")
            jsonParameters.put("adSdkVersion", "NA")
            jsonParameters.put("adType", "REWARDED_INTERSTITIAL")
            jsonParameters.put("adStatus", "NA")
            jsonParameters.put("platform", "ANDROID")

            mAnalytics?.logEvent(6, "adClosed", jsonParameters, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Merges additionalParams over the base adShow parameters, overwriting keys with the same
     * name. If the base could not be built, the extras are dropped and null is passed on.
     */
    fun sendAdShowEvent(priority: Long, additionalParams: JSONObject?) {
        val jsonParameters = getAdShowEventParams()

        if (additionalParams != null) {
            for (key in additionalParams.keys()) {
                if (jsonParameters != null) {
                    try {
                        jsonParameters.put(key, additionalParams.get(key))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        mAnalytics?.logEvent(priority, "adShow", jsonParameters, false, true)
    }

    /**
     * Logs readiness twice: once under its own event name and once as the generic adIsReady event.
     */
    fun logAdIsReady(isReady: Boolean) {
        try {
            val jsonParameters = JSONObject()
            jsonParameters.put("adProvider", mAdNetwork ?: "admob-unknown")
            jsonParameters.put("Ad Is Ready", isReady)

            mAnalytics?.logEvent(1, "Rewarded Interstitials Ad Is Ready", jsonParameters, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAdReadyEvent(isReady)
    }


    private fun sendAdReadyEvent(isReady: Boolean) {
        try {
            val jsonParameters = JSONObject()
            jsonParameters.put("adProvider", mAdNetwork ?: "admob-unknown")
            jsonParameters.put("adType", "REWARDED_INTERSTITIAL")
            jsonParameters.put("isReady", isReady)


            mAnalytics?.logEvent(4, "adIsReady", jsonParameters, false, true)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to sendAdReadyEvent to log rewarded video. exception -$e")
            e.printStackTrace()
        }
    }

    /**
     * Starts a timed event that endPopupEvent closes under the same name.
     */
    private fun startPopupEvent() {
        mAnalytics?.logEvent(4, "rvInterPopupShown", null, true, true)
    }

    private fun endPopupEvent(cancelled: Boolean) {
        try {
            val jsonParams = JSONObject()
            jsonParams.put("cancelled", cancelled)

            mAnalytics?.endLogEvent("rvInterPopupShown", jsonParams)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to endPopupEvent. exception -$e")
            e.printStackTrace()
        }
    }

    // RewardedInterstitials interface
    override fun isReady(ignorePopup: Boolean): Boolean {
        // Ready needs a Cached ad, a network, approval from the popup manager when one exists, and
        // either ignorePopup or no no-ads purchase, so ignorePopup also overrides the no-ads flag.
        return (mStatus == CachingAdStatus.Cached
                && mConnected
                && (mPopupMgr == null || mPopupMgr.shouldShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL))
                && (ignorePopup || !mNoAdsPurchased)
                )
    }

    /**
     * Records the location and ends the popup timer before the readiness check, so both happen
     * even when false is returned. After the popup manager is told, the status is read again; if
     * it is no longer Cached, listeners get onShowFailed and adIsNotReady, and true is still
     * returned.
     */
    override fun show(location: String?, ignorePopup: Boolean): Boolean {
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl:show:adNetwork=$mAdNetwork location=$location")
        Log.d(TAG, "show: $location")
        mLocation = location
        endPopupEvent(false)
        if (!isReady(ignorePopup)) {
            return false
        }
        mPopupMgr?.onRequestShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        if (mStatus != CachingAdStatus.Cached) {
            Log.e(TAG, "show:: isLoaded returned false")
            for (listener in mListeners) {
                listener.onShowFailed()
            }
            for (listener in mListeners) {
                listener.adIsNotReady()
            }
            return true
        }

        // The ad is shown on the UI thread with this object as the reward listener, and then this
        // object's onShown informs the popup manager.
        mAppInfo.activity.runOnUiThread(object : Runnable {
            override fun run() {
                mRewardedInterstitialAd?.show(mAppInfo.activity, this@TTPRewardedInterstitialsImpl)
                onShown()
            }
        })
        // The status becomes Showing right away, before the posted runnable runs, so a repeated
        // show call fails isReady.
        synchronized(this) {
            mStatus = CachingAdStatus.Showing
        }
        for (listener in mListeners) {
            listener.adIsNotReady()
        }
        return true
    }

    override fun popupShown() {
        Log.d(TAG, "popupShown: ")
        mPopupMgr?.onShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP)
    }

    override fun popupCancelled() {
        Log.d(TAG, "popupCancelled: ")
        mPopupMgr?.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP)
    }


    /**
     * Reapplies the consent flags; this method does not start a load by itself.
     */
    override fun onConsentUpdate() {
        Log.d(TAG, "onConsentUpdate")
        initAdmob()
    }

    // RemoteConfig.Listener interface
    override fun onRemoteConfigReady(parameters: JSONObject?) {
        // With a null config, the key and the enabled flag stay as they are.
        Log.d(TAG, "onRemoteConfigReady:parameters=$parameters")
        if (parameters != null) {
            val key = parameters.optString("rewardedInterAdMobKey", null)
            // A config without rewardedInterAdMobKey keeps the configured key; an empty one
            // disables ads through the empty-key check.
            if (key != null)
                mKey = key

            // optBoolean falls back to !mEnabled, so a config without disableAds leaves mEnabled
            // unchanged, while disableAds true makes it false and disableAds false makes it true.
            mEnabled = !parameters.optBoolean("disableAds", !mEnabled)
            if (mKey?.isEmpty() == true){
                mEnabled = false
            }
            if (!mEnabled) {
                Log.v(TAG, "disabling due to remote configuration")
            }
        }
        Log.v(TAG, "onRemoteConfigUpdate: key = $mKey")
        // Clears the wait even when the config is null, then tries a load.
        mWaitForRemote = false
        handleCaching()
    }


    // TTPNoAdsItemPurchased interface
    override fun noAdsPurchased(value: Boolean) {
        // Affects only later isReady calls; a load that is already cached or in progress is kept.
        Log.d(TAG, "noAdsPurchased:value=$value")
        mNoAdsPurchased = value
    }

    // TTPRewardedInterstitialsDelegate
    override fun adIsReady() {

    }

    override fun adIsNotReady() {

    }

    /**
     * This object's share of listener broadcasts: show, show failure and close are forwarded to
     * the popup manager under the rewarded interstitial source.
     */
    override fun onShown() {
        mPopupMgr?.onShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
    }

    override fun onShowFailed() {
        mPopupMgr?.onShowFailed(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
    }

    override fun onClosedWithResult(result: JSONObject) {
        mPopupMgr?.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
    }

    override fun onReceivedTTID(ttid: String) {
    }

    companion object {
        private const val TAG = "TTPRewardedInterImpl"

        /**
         * Lifecycle of the single ad slot: cacheAd sets Caching, the load callback sets Cached or
         * NotCached, show or the showed callback sets Showing, and dismissAds sets NotCached.
         */
        private enum class CachingAdStatus {
            NotCached,
            Caching,
            Cached,
            Showing
        }
    }
}
